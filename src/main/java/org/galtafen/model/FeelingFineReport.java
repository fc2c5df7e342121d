/*
 * Health report that reads as fine, always counts as fine or better, and dates its last update by
 * its creation time.
 */
package org.galtafen.model;

public class FeelingFineReport extends HealthReport {
    public String adjective() {
        return "fine";
    }

    public long lastUpdated() {
        return getTimeCreated();
    }

    public boolean isFineOrBetter() {
        return true;
    }
}
