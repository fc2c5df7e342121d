/*
 * Shows one inbox thread. The item's JSON comes from saved state or from the launching intent, and
 * is parsed into an InboxItem; if that fails, the active item in app.state is used. The screen
 * then hosts a ThreadContentFragment built from the same JSON string. The parsed item is saved
 * back under BUNDLE_SAVED_THREAD, which is where a recreated activity looks for it.
 */
package org.galtafen.activities;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.gson.JsonSyntaxException;

import app.inbox.ThreadContentFragment;

import org.galtafen.app.R;
import org.galtafen.app.GaltafenApp;
import org.galtafen.model.messages.InboxItem;

import app.activity.GaltafenActivityBase;

public class ThreadContentActivity extends GaltafenActivityBase {
    public static final int DEFAULT_RESULT = RESULT_CANCELED;
    public InboxItem inboxItem;

    public ThreadContentActivity() {
        super("ThreadContentActivity");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.settings_only, menu);
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_thread_content);

        if (savedInstanceState == null) {
            // On first creation the intent extras stand in for saved state, so the launching
            // intent has to carry extras.
            savedInstanceState = getIntent().getExtras();
        }
        // Get passed item for this page
        String itemJson = "";
        // BUNDLE_NEW_ITEM takes priority; if it is absent, the item saved by onSaveInstanceState
        // is used.
        if (savedInstanceState.containsKey("BUNDLE_NEW_ITEM")) {
            itemJson = savedInstanceState.getString("BUNDLE_NEW_ITEM");
        } else {
            itemJson = savedInstanceState.getString("BUNDLE_SAVED_THREAD");
        }

        try {
            // Malformed JSON is caught, and a missing key gives a null string, which Gson turns
            // into null; both leave inboxItem null for the fallback below.
            inboxItem = GaltafenApp.gson.fromJson(itemJson, InboxItem.class);
        } catch (JsonSyntaxException e) {
            // Do nothing
        }
        if (inboxItem == null) {
            inboxItem = app.state.getActiveInboxItem();
        }

        // With no item from either source, the error text is left in app.pendingErrorMessage and
        // the screen closes without a fragment.
        if (inboxItem == null) {
            app.pendingErrorMessage = "Sorry, something went wrong loading this item. Please try again or contact support.";
            finish();
        } else {
            Fragment fragment = new ThreadContentFragment();
            Bundle arguments = new Bundle();
            // The fragment receives the JSON string rather than the parsed object and reads the
            // item from it.
            arguments.putString("ARG_ITEM_JSON", itemJson);
            fragment.setArguments(arguments);

            FragmentManager fm = getSupportFragmentManager();
            androidx.fragment.app.FragmentTransaction createTransaction = fm.beginTransaction();
            createTransaction.replace(R.id.activity_thread_root, fragment, null);
            createTransaction.commit();

            // The title and theme colour both come from the item's category.
            GaltafenActivityBase.applyTitleSpan(this, inboxItem.category.name);
            applyThemeColor(inboxItem.category.getColour());
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under the key that onCreate falls back to, so the thread survives recreation.
        outState.putString("BUNDLE_SAVED_THREAD", GaltafenApp.gson.toJson(inboxItem));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
