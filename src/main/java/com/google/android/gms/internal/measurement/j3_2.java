package com.google.android.gms.internal.measurement;

/**
 * A pair of values as the library fragments in app.locale use it: a queued broadcast (p the
 * intent, q its receiver records) or a connectivity listener (p the request tracker, q the
 * request manager that guards it).
 */
public class j3_2 {
    public final Object p;
    public final Object q;

    public j3_2(Object p, Object q) {
        this.p = p;
        this.q = q;
    }
}
