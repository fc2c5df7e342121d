package org.galtafen.activities;

import android.os.Bundle;

import org.galtafen.app.R;

import app.activity.GaltafenActivityBase;

/**
 * Only sets the notification preferences layout. It adds no views, listeners or menu of its own.
 */
public class NotificationPrefsActivity extends GaltafenActivityBase
{
    public NotificationPrefsActivity()
    {
        // Call the constructor of the super class
        super("NotifPrefsAct");
    }

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        // Call onCreate in GaltafenActivityBase
        super.onCreate(savedInstanceState);

        // Set activity layout
        setContentView(R.layout.activity_notification_prefs);
    }
}
