/*
 * Feeds location updates into the report-sick activity, keeping a fix only when
 * ReportSickActivity.isBetterLocation prefers it over the stored lastLocation, then calling the
 * activity's updateLocation.
 */
package app.activity;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import org.galtafen.activities.ReportSickActivity;

/**
 * ActivityLocationListener - callbacks for location manager events.
 */
public final class ActivityLocationListener implements LocationListener {

    public final ReportSickActivity activity;

    public ActivityLocationListener(ReportSickActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLocationChanged(final Location location) {
        if (ReportSickActivity.isBetterLocation(location, this.activity.lastLocation)) {
            // The fix is stored before updateLocation runs, so that call sees the new location.
            this.activity.lastLocation = location;
            this.activity.updateLocation();
        }
    }

    /**
     * Provider and status changes are ignored; only new fixes matter here.
     */
    @Override
    public void onProviderDisabled(final String provider) {
    }

    @Override
    public void onProviderEnabled(final String provider) {
    }

    @Override
    public void onStatusChanged(final String provider, final int status, final Bundle extras) {
    }
}
