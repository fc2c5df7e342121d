/*
 * FloatingActionButton subclass whose only constructor passes the context and XML attributes
 * straight to the superclass.
 */
package org.galtafen.widgets;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

/**
 * A custom implementation of FloatingActionButton
 */
public class Fab extends FloatingActionButton {

    public Fab(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
