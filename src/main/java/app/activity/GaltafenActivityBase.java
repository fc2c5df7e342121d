/*
 * Base activity that, on creation, takes the GaltafenApp instance and lets it redirect if logged
 * out. It then subscribes to the app state's change events, registers a local receiver for the
 * logout broadcast and titles the action bar from its label; onDestroy undoes the subscription and
 * the receiver registration. Pause and resume toggle both this activity's resumed flag and the
 * shared static GaltafenApp.isActive, and pausing starts a cache task on a new thread unless a
 * logout is under way. Static helpers style the action bar title with a TitleSpan, and a theme
 * helper colors the action bar and a darker status bar.
 */
package app.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.Log;
import android.view.MenuItem;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import app.locale.ActionReceiver;
import androidx.appcompat.app.AppCompatActivity;
import app.tasks.CacheTask;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import text.TitleSpan;
import androidx.appcompat.app.ActionBar;
import app.util.FieldErrors;
import org.galtafen.activities.SettingsActivity;
import org.galtafen.app.R;
import org.galtafen.app.GaltafenApp;

public abstract class GaltafenActivityBase extends AppCompatActivity implements PropertyChangeListener {

    public ActionReceiver receiver;
    public boolean resumed;
    public GaltafenApp app;

    public GaltafenActivityBase(String tag) {

        this.resumed = false;

        // A tag over 23 characters only produces an error log; construction still goes on.
        if(tag.length() > 23)
        {
            Log.e("GaltafenActivityBase", "Tag too long. Can be at most 23 chars. " + tag);
        }
        tag = tag.substring(0, Math.min(tag.length(), 23));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // app must be set here first, since onPause, onDestroy and the listener registration below
        // all dereference it.
        app = (GaltafenApp) getApplication();
        app.redirectIfLoggedOut(this);
        app.state.addChangeListener(this);
        receiver = new ActionReceiver(this, 5);
        IntentFilter filter = new IntentFilter();
        filter.addAction("org.galtafen.app.ACTION_LOGOUT");
        // Only broadcasts sent through LocalBroadcastManager in this process with the logout
        // action reach this receiver.
        LocalBroadcastManager.getInstance(getApplicationContext())
                .registerReceiver(receiver, filter);
        applyLabelTitle(this);
    }

    @Override
    public void onDestroy() {
        // Must stay paired with the registrations in onCreate.
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(receiver);
        app.state.removeChangeListener(this);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();

        if(id == R.id.menu_settings)
        {
            Intent intent = new Intent(this, SettingsActivity.class);
            startActivity(intent);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();

        resumed = false;
        // isActive is static, so it reflects whichever activity paused or resumed most recently.
        GaltafenApp.isActive = false;

        // No cache task is started while app.loggingOut is set.
        if (!app.loggingOut)
            (new Thread(new CacheTask(app, 0))).start();

        FieldErrors.hideKeyboard(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        resumed = true;
        GaltafenApp.isActive = true;
    }

    @Override
    public final void onStop() {
        super.onStop();
    }

    /**
     * Ignores state changes here; subclasses can override this to react to them.
     */
    @Override
    public void propertyChange(PropertyChangeEvent event) {
    }

    public final void applyThemeColor(int color) {
        ActionBar ab = getSupportActionBar();
        ab.setBackgroundDrawable(new ColorDrawable(color));

        // the status bar uses a darker shade of the same color
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        // Scales the HSV value by 0.86 while keeping hue and saturation, e.g. value 1.0 becomes
        // 0.86 and 0.5 becomes 0.43.
        hsv[2] *= 0.86f;
        int statusColor = Color.HSVToColor(hsv);
        getWindow().setStatusBarColor(statusColor);
    }

    public static void applyLabelTitle(AppCompatActivity activity)
    {
        try {
            // If the component is not found, the exception is swallowed and the title stays as it
            // was.
            ActivityInfo ai = activity.getPackageManager().getActivityInfo(activity.getComponentName(), 0);
            String label = activity.getResources().getString(ai.labelRes);
            applyTitleSpan(activity, label);
        } catch (PackageManager.NameNotFoundException ignored) {}
    }

    public static void applyTitleSpan(AppCompatActivity activity, String title) {
        // A null title leaves the action bar title unchanged.
        if (title != null) {
            ActionBar ab = activity.getSupportActionBar();
            SpannableString span = new SpannableString(title);
            // The span covers the whole string, and EXCLUSIVE_EXCLUSIVE keeps it from extending
            // over text inserted at either end.
            span.setSpan(new TitleSpan(activity), 0, span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ab.setTitle(span);
        }
    }

}
