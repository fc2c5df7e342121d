package app.inbox;

import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import app.activity.GaltafenActivityBase;
import org.galtafen.app.GaltafenApp;

/**
 * Base fragment that listens for changes of the app state.
 */
public abstract class GaltafenFragment extends androidx.fragment.app.Fragment implements PropertyChangeListener {
    public GaltafenApp galtafen;
    public GaltafenActivityBase host;

    /**
     * Logs an error if the tag is longer than 23 characters.
     * @param tag the tag to check
     */
    public static void checkTag(final String tag) {
        // Tags longer than 23 characters are logged as errors but not rejected.
        if (tag.length() > 23) {
            Log.e("GaltafenFragmentBase", "Tag too long. Can be at most 23 chars. " + tag);
        }
        tag.substring(0, Math.min(tag.length(), 23));
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host activity must be a GaltafenActivityBase, otherwise this cast throws.
        this.host = (GaltafenActivityBase)this.getActivity();

        this.galtafen = (GaltafenApp)this.host.getApplication();

        // Registering here routes state changes to propertyChange, which does nothing unless a
        // subclass overrides it.
        this.galtafen.state.addChangeListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.galtafen.state.removeChangeListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        return this.host.onOptionsItemSelected(item);
    }

// -------------------------- OTHER METHODS --------------------------

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Nothing is written to outState.
     */
    @Override
    public void onSaveInstanceState(final Bundle outState) {
    }

    @Override
    public final void onStart() {
        super.onStart();
    }

    @Override
    public final void onViewStateRestored(final Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

// --------------------- Interface PropertyChangeListener ---------------------

    @Override
    public void propertyChange(final PropertyChangeEvent evt) {
    }
}
