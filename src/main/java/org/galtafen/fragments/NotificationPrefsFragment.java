/*
 * Loads a user's notification preferences from the server on every resume and saves single changes
 * back. PrefsLoadTask handles both requests, with kind 0 for loading and kind 1 for saving. The
 * layout holds a progress area, an error area with a try-again button, and the settings list.
 */
package org.galtafen.fragments;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import app.inbox.GaltafenFragment;
import app.inbox.PrefsLoadTask;

import app.locale.ClickListener;

import app.data.ApiRequest;

import java.util.ArrayList;

import org.galtafen.app.R;
import org.galtafen.model.ServerResponse;
import org.galtafen.model.messages.NotificationPrefChange;
import org.galtafen.model.messages.NotificationPrefs;

public class NotificationPrefsFragment extends GaltafenFragment {
  public NotificationPrefs prefs;
  /**
   * Set to the change being saved before its request is sent; nothing in this class clears it.
   */
  public NotificationPrefChange pendingChange;
  public ArrayList<Object> listItems;
  public LinearLayout progressLayout;
  public LinearLayout errorLayout;
  public ListView settingsList;

  public NotificationPrefsFragment() {
    GaltafenFragment.checkTag("NPrefsFrag");
  }

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setHasOptionsMenu(true);
  }

  @Override
  public final View onCreateView(
      LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View v = inflater.inflate(R.layout.fragment_notification_prefs, container, false);
    progressLayout = (LinearLayout) v.findViewById(R.id.llProgress);
    errorLayout = (LinearLayout) v.findViewById(R.id.llWrong);
    settingsList = (ListView) v.findViewById(R.id.lvSettings);

    Button tryAgain = (Button) v.findViewById(R.id.btnTryAgain);
    // The try-again button's listener uses kind 12.
    tryAgain.setOnClickListener(new ClickListener(this, 12));

    return v;
  }

  @Override
  public final void onPause() {
    super.onPause();
  }

  @Override
  public final void onResume() {
    super.onResume();

    // Nothing is loaded when redirectIfLoggedOut returns false.
    if (!galtafen.redirectIfLoggedOut(host)) return;

    Uri uri = Uri.parse("https://app.example/api/nprefs");
    ApiRequest req = new ApiRequest(uri, NotificationPrefs.class);

    // The preferences are fetched again on every resume.
    new PrefsLoadTask(this, host, 0).execute(req);
  }

  /*
   * Send a request to persist the change to the server.
   */
  public final void saveChange(NotificationPrefChange change) {
    pendingChange = change;

    // Built through the change instance, as the inner-class syntax requires, and filled with just
    // this one change.
    NotificationPrefChange.NotificationPrefChanges changeSet = change.new NotificationPrefChanges();
    changeSet.changes.add(change);

    Uri uri = Uri.parse("https://app.example/api/nprefs");

    // The change set is the request body, and the reply is read as a ServerResponse.
    ApiRequest req = new ApiRequest(uri, ServerResponse.class, changeSet);

    new PrefsLoadTask(this, host, 1).execute(req);
  }
}
