/*
 * Shows the signed-in user's inbox as a RecyclerView list and lets the user start an absence
 * report or a new message from a compose sheet. The list is backed by inboxItems, a single list
 * shared with InboxAdapter. mergeInboxItems fills it from saved app state on resume, from paged
 * server loads (loadInbox) and from change feeds (fetchChanges), keying items by id and keeping
 * the newer copy. onPause writes the items and the last poll time back to galtafen.state, and
 * onResume reads them back before refreshing. The host must be an InboxActivity implementing both
 * listener interfaces, which onAttach checks. propertyChange re-resolves items when the dependents
 * change and fetches changes when "messagesSendingUpdate" changes.
 */
package org.galtafen.fragments;

import loaders.RegisterDeviceTask;

import app.ui.InboxAdapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.tasks.ResultHandlerTask;
import app.tasks.ValueCallback;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import app.inbox.GaltafenFragment;
import app.inbox.InboxItemClickListener;
import app.inbox.InboxDelayedAction;
import app.inbox.InboxLoadTask;
import app.inbox.PagingScrollListener;
import app.inbox.InboxClickListener;
import inbox.OnSelectedThreadChangedListener;
import inbox.CreateNewMessageListener;
import app.inbox.InboxPane;
import app.inbox.NewMessageFragment;

import app.reveal.FabRevealController;

import app.data.ApiTask;
import app.data.ApiRequest;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tooltip.TooltipBuilder;
import tooltip.TooltipPosition;
import tooltip.TooltipView;

import org.galtafen.activities.InboxActivity;
import org.galtafen.activities.NewMessageActivity;
import org.galtafen.activities.ReportSickActivity;
import org.galtafen.activities.WhoReportForActivity;
import org.galtafen.app.R;
import org.galtafen.app.GaltafenApp;
import org.galtafen.model.Dependent;
import org.galtafen.model.Person;
import org.galtafen.model.School;
import org.galtafen.model.messages.Category;
import org.galtafen.model.messages.Changes;
import org.galtafen.model.messages.GetCategories;
import org.galtafen.model.messages.InboxItem;
import org.galtafen.model.messages.InboxItems;
import org.galtafen.model.messages.RelatesTo;
import org.galtafen.widgets.Fab;

import app.activity.ApiResultTask;

import util.Utils;

import app.dialogs.Alerts;

public class InboxFragment extends GaltafenFragment
    implements ValueCallback, InboxPane {
  public static final int DEFAULT_PAGE = 0;

  /*
   * Reference to our local copy of all the inbox items.
   */
  public final ArrayList<InboxItem> inboxItems = new ArrayList<InboxItem>();

  /*
   * Fields
   */
  public final Handler handler = new Handler();
  /**
   * Set by showReportTooltip and reset to false on every resume; while true, showReportTooltip
   * returns without building a second tooltip.
   */
  public boolean tooltipShowing = false;
  /**
   * Stays null until onCreateOptionsMenu runs, so updateSendOtherVisibility and showReportTooltip
   * check it before calling findItem.
   */
  public Menu menu;
  /**
   * Starts true and is cleared only by mergeInboxItems, when a page flagged as the end adds or
   * replaces nothing.
   */
  public boolean canLoadMore = true;
  /**
   * resetSelection sets this to true, and onResume calls resetSelection again when it is true
   * before clearing it.
   */
  public boolean needsRefresh = false;
  /**
   * Set by loadInbox before its request is sent; it also stops loadInbox from opening the loading
   * dialog a second time.
   */
  public boolean isLoading = false;

  /*
   * UI Fields
   */
  public Fab composeFab;
  public RecyclerView inboxList;
  public LinearLayout noMessagesLayout;
  public LinearLayout addChildLayout;
  /**
   * Created in onCreateView, shown by loadInbox only while the list is empty, and dismissed in
   * onPause.
   */
  public ProgressDialog loadingDialog;
  public TextView noMessagesText;
  public TextView sendOtherButton;
  /**
   * Created in onCreate, called directly in onResume, and removed from handler in onPause in case
   * an instance is still queued.
   */
  public InboxDelayedAction refreshRunnable;
  /**
   * Null until the first tooltip is shown, which is why onPause checks it before removing
   * callbacks.
   */
  public InboxDelayedAction tooltipRunnable;
  public FabRevealController fabSheet;

  /**
   * Assigned from the host in onAttach and set back to null in onDetach; openPendingItem opens a
   * conversation only while it is set.
   */
  public OnSelectedThreadChangedListener threadChangeListener;
  /**
   * startSendOther casts this to InboxActivity to reach its fragment manager and views.
   */
  public CreateNewMessageListener newMessageListener;

  /**
   * Sent as the "after" parameter of fetchChanges and kept in galtafen.state between pause and
   * resume. Starting at 0 requests changes after time 0.
   */
  public long lastPollTime = 0l;
  public boolean hasPendingUpdate = false;

  public InboxFragment() {
    GaltafenFragment.checkTag("InboxFragment");
  }

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Pairs with the removal in onDestroy, so this fragment is registered for exactly its created
    // lifetime.
    galtafen.inboxChanges.listeners.add(this);

    // Without this, the framework would not call onCreateOptionsMenu or onOptionsItemSelected for
    // this fragment.
    setHasOptionsMenu(true);

    // The selected thread argument is read but not used.
    Bundle args = getArguments();
    if (args != null) {
      args.getString("ARG_SELECTED_THREAD_ID");
    }

    galtafen.sendNextQueuedMessage(host);

    GaltafenApp.executeAsync(new RegisterDeviceTask(this, 2), new Void[0]);

    // categoriesFetched is app-wide, so the category request is made at most until some result
    // sets it, not once per fragment.
    if (!galtafen.categoriesFetched) {
      Uri uri = Uri.parse("https://app.example/api/categories");
      ApiRequest req = new ApiRequest(uri, GetCategories.class);
      new ResultHandlerTask(galtafen, host, 1).execute(req);
    }

    galtafen.questionsPrompt = null;

    // Created here, not in onResume, so onPause and onResume always work on the same instance.
    refreshRunnable = new InboxDelayedAction(this, 2);
  }

  @Override
  public final void onCreateOptionsMenu(Menu optionsMenu, MenuInflater menuInflater) {
    // Kept so updateSendOtherVisibility can toggle menu_send_other. It is called after inflate so
    // that findItem can find the item.
    menu = optionsMenu;
    menuInflater.inflate(R.menu.inbox, optionsMenu);
    updateSendOtherVisibility();
  }

  @Override
  public final View onCreateView(
      LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View v = inflater.inflate(R.layout.fragment_inbox, container, false);
    inboxList = (RecyclerView) v.findViewById(R.id.rvInbox);
    noMessagesLayout = (LinearLayout) v.findViewById(R.id.llNoMessages);
    addChildLayout = (LinearLayout) v.findViewById(R.id.llAddChld);
    noMessagesText = (TextView) v.findViewById(R.id.tvNoMessages);

    Button addChildButton = (Button) v.findViewById(R.id.btnAddChild);

    composeFab = (Fab) v.findViewById(R.id.fab);
    View fabSheetView = v.findViewById(R.id.fab_sheet);
    TextView reportAbsenceButton = (TextView) v.findViewById(R.id.btnReportAbsence);
    sendOtherButton = (TextView) v.findViewById(R.id.btnSendOther);
    View overlay = v.findViewById(R.id.overlay);

    int sheetColor = getResources().getColor(android.R.color.white);
    int bgColor = getResources().getColor(R.color.sHeaderBackground);
    // The controller is given the compose button, the sheet, the overlay and the two colours;
    // startReportAbsence and startSendOther collapse it through animateCollapse.
    fabSheet = new FabRevealController(composeFab, fabSheetView, overlay, sheetColor, bgColor);
    fabSheet.listener = new InboxItemClickListener(InboxFragment.this);

    LinearLayoutManager layoutManager =
        new LinearLayoutManager(host, LinearLayoutManager.VERTICAL, false);

    DividerItemDecoration divider =
        new DividerItemDecoration(
            host, layoutManager.getOrientation());
    Drawable dividerDrawable = host.getResources().getDrawable(R.drawable.inbox_inset_divider);
    divider.setDrawable(dividerDrawable);

    inboxList.setLayoutManager(layoutManager);
    inboxList.addItemDecoration(divider);
    inboxList.addOnScrollListener(new PagingScrollListener(this, 0));
    InboxItemClickListener clickListener = new InboxItemClickListener(this, 0);
    // The adapter receives the inboxItems list itself rather than a copy, so changes made by
    // mergeInboxItems appear after notifyDataSetChanged.
    InboxAdapter inboxAdapter = new InboxAdapter(this, inboxItems, clickListener);
    inboxList.setAdapter(inboxAdapter);

    // User clicked on the report absence button..
    reportAbsenceButton.setOnClickListener(new InboxClickListener(this, 0));
    // .. or the send other message button.
    sendOtherButton.setOnClickListener(new InboxClickListener(this, 1));
    // .. or the add child button.
    addChildButton.setOnClickListener(new InboxClickListener(this, 2));

    // Needs host, so it is created here once the fragment is attached.
    loadingDialog = new ProgressDialog(host);
    return v;
  }

  @Override
  public final void onDestroy() {
    super.onDestroy();

    galtafen.inboxChanges.listeners.remove(this);
  }

  @Override
  public final void onDetach() {
    super.onDetach();
    // Clearing it stops openPendingItem from calling into an activity this fragment has left.
    threadChangeListener = null;
  }

  @Override
  public final boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case R.id.menu_report_absence:
        startReportAbsence();
        return true;

      case R.id.menu_send_other:
        startSendOther();
        return true;

      case R.id.menu_people:
        // Assumes host is an InboxActivity; onOptionsItemSelected, onResume and startSendOther all
        // make the same cast.
        SlidingMenu sm = ((InboxActivity) host).slidingMenu;
        sm.showMenu(true);
        return true;

      default:
        return super.onOptionsItemSelected(item);
    }
  }

  @Override
  public final void onPause() {
    super.onPause();

    // Any exception from dismiss is ignored so that the callbacks below are still removed and the
    // state is still saved.
    try {
      if (loadingDialog != null) {
        loadingDialog.dismiss();
      }
    } catch (Exception e) {
    }

    handler.removeCallbacks(refreshRunnable);
    if (tooltipRunnable != null) handler.removeCallbacks(tooltipRunnable);

    // These two values are what onResume restores, which lets the list reappear without waiting
    // for the server.
    galtafen.state.setInboxItems(inboxItems);
    galtafen.state.setConversationsLastPoll(lastPollTime);
  }

  @Override
  public final void onResume() {
    super.onResume();

    // When redirectIfLoggedOut returns false, none of the resume work below runs.
    if (!galtafen.redirectIfLoggedOut(host)) return;

    // Show the content if the sliding menu is open.
    SlidingMenu m = ((InboxActivity) host).slidingMenu;
    if (m.isMenuShowing()) {
      m.showContent(false);
    }

    // Restored before refreshRunnable.run() below, so that run sees the saved poll time rather
    // than 0.
    lastPollTime = galtafen.state.getConversationsLastPoll();

    // Merge the inbox items we remembered.
    mergeInboxItems(galtafen.state.getInboxItems(), false);
    // The empty-state layout is only ever hidden here, when the restored list is non-empty.
    if (inboxItems.size() > 0) {
      noMessagesLayout.setVisibility(View.GONE);
    }
    // Run synchronously on resume rather than posted, so it follows the merge above.
    refreshRunnable.run();

    galtafen.state.setActiveInboxItem(null);

    // If the user has children, show the compose button instead of the add child layout.
    if (galtafen.state.getLoginResponse().userInfo.getDependentCount() > 0) {
      addChildLayout.setVisibility(View.GONE);
      composeFab.setVisibility(View.VISIBLE);
    } else {
      addChildLayout.setVisibility(View.VISIBLE);
      composeFab.setVisibility(View.GONE);
    }
    // In two-pane layouts the compose button stays hidden even when there are dependents.
    if (host.findViewById(R.id.two_pane_spacer) != null) {
      composeFab.setVisibility(View.GONE);
    }

    updateSendOtherVisibility();

    // The wording depends on the dependent count: more than one uses "children's", and one or none
    // uses "child's".
    if (galtafen.state.getLoginResponse().userInfo.getDependentCount() > 1) {
      noMessagesText.setText(
          "Messages to and from your children\u2019s schools will appear here.");
    } else {
      noMessagesText.setText("Messages to and from your child\u2019s school will appear here.");
    }

    // resetSelection sets needsRefresh back to true, so the flag must be cleared after the call,
    // not before.
    if (needsRefresh) {
      resetSelection();
      needsRefresh = false;
    }
    tooltipShowing = false;
    // These two actions are posted with 1000 ms and 2000 ms delays.
    handler.postDelayed(new InboxDelayedAction(this, 3), 1000);
    handler.postDelayed(new app.runnable.PostedRunnable(this, 13), 2000);

    // The pending error is shown once and then cleared, so a later resume does not show it again.
    if (galtafen.pendingErrorMessage != null) {
      Alerts.show(host, "Oops!", galtafen.pendingErrorMessage);
      galtafen.pendingErrorMessage = null;
    }
  }

  @Override
  public final void onValue(String requestId) {
    // The request id is ignored; any value callback triggers a change fetch.
    fetchChanges();
  }

  /*
   * Takes a list of new inbox items and merges it into our exisiting set,
   * replacing anything that needs replacing. Optionally signifies we've
   * exausted the resultset by setting the 'canLoadMore' flag.
   */
  public final void mergeInboxItems(List<InboxItem> newItems, boolean end) {

    // A null list is treated as empty, so a null final page still clears canLoadMore.
    if (newItems == null) newItems = new ArrayList<InboxItem>();

    // We'll set this to true if there was something merged.
    boolean wasSomethingMerged = false;

    // Put our current items in a hash map.
    Map<String, InboxItem> itemMap = new HashMap<String, InboxItem>();
    // If inboxItems holds two items with the same id, only the later one survives in the map.
    for (InboxItem item : inboxItems) {
      itemMap.put(item.getItemId(), item);
    }

    for (InboxItem newItem : newItems) {
      // Resolve references to objects.
      resolveItemReferences(galtafen, newItem);

      String currId = newItem.getItemId();
      if (itemMap.containsKey(currId)) {
        InboxItem existing = itemMap.get(currId);
        // If the item we already have is newer than this one, stay with it.
        if (existing.sent >= newItem.sent && existing.read >= newItem.read) {
          continue;
        }

        // Otherwise replace the item.
        wasSomethingMerged = true;
        itemMap.remove(currId);
        itemMap.put(currId, newItem);

      } else {

        // If we don't have this one yet, add it.
        wasSomethingMerged = true;
        itemMap.put(currId, newItem);
      }
    }

    // The list is rebuilt from the map and sorted in reverse of InboxItem's natural order. If the
    // final page brings any new item, canLoadMore stays true, so one more load can follow before
    // paging stops.
    if (wasSomethingMerged) {
      // There was a change so we merge our items back, sort them, and notify our
      // adapter of the change.
      inboxItems.clear();
      inboxItems.addAll(itemMap.values());
      Collections.sort(inboxItems, Collections.reverseOrder());
      inboxList.getAdapter().notifyDataSetChanged();

    } else if (end) {
      // There was no change, but we've reached the end so stop paging.
      canLoadMore = false;
    }
  }

  /**
   * Clears the adapter's highlighted row and marks the fragment as needing a refresh on its next
   * resume.
   */
  public final void resetSelection() {
    needsRefresh = true;

    InboxAdapter adapter = ((InboxAdapter) inboxList.getAdapter());

    if (adapter != null) {
      int oldIdx = adapter.selectedPosition;
      // Only a real previous position is redrawn; with no selection, nothing is notified.
      if (oldIdx != RecyclerView.NO_POSITION) {
        adapter.selectedPosition = RecyclerView.NO_POSITION;
        adapter.notifyItemChanged(oldIdx);
      }
    }
  }

  /**
   * Shows the tooltip only when there is a login response, the "shownReportToolTip" preference is
   * not true, no tooltip is already showing, and the user has at least one dependent.
   */
  public static void showReportTooltip(InboxFragment fragment) {
    if (fragment.galtafen.state.getLoginResponse() == null) {
      return;
    }

    boolean shownReportToolTip = false;
    // A stored value of another type throws ClassCastException, and that case is treated as not
    // yet shown.
    try {
      shownReportToolTip =
          fragment.galtafen.prefsStore.prefs
              .getBoolean("shownReportToolTip", false);
    } catch (ClassCastException e) {
    }

    if (shownReportToolTip
        || fragment.tooltipShowing
        || fragment.galtafen.state.getLoginResponse().userInfo.getDependentCount() <= 0) {
      return;
    }

    TooltipBuilder builder = new TooltipBuilder();

    // Anchor to the compose button when it is visible, otherwise to an estimated point.
    if (fragment.composeFab.getVisibility() == View.VISIBLE) {
      builder.throwIfCompleted();
      builder.anchorPoint = null;
      builder.anchorView = fragment.composeFab;
      builder.position = TooltipPosition.TOP;
    } else {
      // Without the compose button, the point anchor is used only when the options menu contains
      // menu_add.
      if (fragment.menu == null
          || fragment.menu.findItem(R.id.menu_add) == null) {
        return;
      }

      // Estimate the anchor point from the screen size and the list position.
      Point size = new Point();
      Display display = fragment.host.getWindowManager().getDefaultDisplay();
      display.getSize(size);

      int padding =
          (int)
              TypedValue.applyDimension(
                  TypedValue.COMPLEX_UNIT_DIP,
                  85.0f,
                  fragment.getResources().getDisplayMetrics());

      int listLocation[] = {0, 0};
      fragment.inboxList.getLocationOnScreen(listLocation);

      // The point sits 85dp in from the right screen edge and 10px above the list's top. For
      // example, a 1080px-wide screen at density 3 gives x = 1080 - 255 = 825, and a list top at
      // y=300 gives y=290.
      size.set(size.x - padding, listLocation[1] - 10);

      // throwIfCompleted is called before each assignment, and completed is set only after the
      // last one at the end of the configuration.
      builder.throwIfCompleted();
      builder.anchorView = null;
      builder.anchorPoint = new Point(size);
      builder.position = TooltipPosition.BOTTOM;
    }

    // Configure the builder.
    builder.throwIfCompleted();
    builder.textSize = 14;
    builder.showDelay = 0L;
    int maxWidth =
        fragment.host.getResources().getDimensionPixelSize(R.dimen.tooltip_max_width);
    builder.throwIfCompleted();
    builder.maxWidth = maxWidth;
    builder.throwIfCompleted();
    builder.text = "Tap here to report an absence or send a message";
    builder.throwIfCompleted();
    builder.once = false;
    builder.throwIfCompleted();
    builder.showArrow = false;
    builder.throwIfCompleted();
    builder.styleAttr = 0;
    builder.styleRes = R.style.TTStyle;
    InboxItemClickListener onHide = new InboxItemClickListener(fragment, 0);
    builder.throwIfCompleted();
    builder.callback = onHide;
    builder.throwIfCompleted();
    builder.completed = true;
    // showArrow was set to false above, so this always stays false.
    builder.showArrow = builder.showArrow && builder.position != TooltipPosition.CENTER;

    // Create the tooltip view.
    TooltipView t = new TooltipView(fragment.host, builder);

    // Add the tooltip to our activity.
    if (t.getParent() == null) {
      Activity activity = Utils.findActivity(t.getContext());
      ViewGroup.LayoutParams params =
          new ViewGroup.LayoutParams(
              ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

      if (activity != null) {
        ViewGroup root = (ViewGroup) activity.getWindow().getDecorView();
        root.addView(t, params);
      }
    }

    // The stored runnable is what onPause removes from handler.
    fragment.tooltipShowing = true;
    fragment.tooltipRunnable = new InboxDelayedAction(fragment, 0);
  }

  public final void fetchChanges() {
    // Requests only the changes after lastPollTime. The result is not cached and goes to
    // ApiResultTask with kind 4.
    Uri.Builder b = Uri.parse("https://app.example/api/changes").buildUpon();
    b.appendQueryParameter("after", Long.toString(lastPollTime));
    ApiRequest req = new ApiRequest(b.build(), Changes.class);
    req.shouldCache = false;
    AsyncTask task = new ApiResultTask(this, host, 4);
    // noInternetWarned is static, so it applies to every ApiTask, not only this request.
    ApiTask.noInternetWarned = true;
    task.execute(req);
  }

  /**
   * Linear scan that returns the first item with the given id, or null when no item matches.
   */
  public final InboxItem findItemById(String id) {
    for (InboxItem item : inboxItems) {
      if (item.getItemId().equals(id)) {
        return item;
      }
    }
    return null;
  }

  /**
   * Links an item to this app's objects: its category by id, its sender to the logged-in user's
   * own userInfo, and each relatesTo entry to a known dependent. If two categories share an id,
   * the last one wins.
   */
  public static void resolveItemReferences(GaltafenApp galtafen, InboxItem item) {
    List<Category> categories = galtafen.state.getMessageCategories();
    if (item.categoryId != null && categories.size() > 0) {
      for (Category c : categories) {
        if (c.id.equals(item.categoryId)) {
          item.category = c;
        }
      }
    }

    // Messages sent by the current user point to the local user instance.
    if (item.sender.user != null
        && item.sender.user.id.equals(galtafen.state.getLoginResponse().userInfo.id)) {
      item.sender.user = galtafen.state.getLoginResponse().userInfo;
    }
    // Resolve dependents.
    for (RelatesTo r : item.relatesTo) {
      boolean resolved = false;
      for (Dependent d : galtafen.state.getDependents()) {
        if (d.id.equals(r.dependentId)) {
          resolved = true;
          r.dependent = d;
        }
      }

      // A dependent that was linked before but is no longer known keeps its full name and is
      // flagged removed. An entry that was never linked stays as it was.
      if (!resolved) {
        Person old = r.dependent;
        if (old != null) {
          // The dependent is no longer known: keep its name and mark it as removed.
          r.dependentId = null;
          r.name = r.dependent.fullName;
          r.isRemoved = true;
          r.dependent = null;
        }
      }
    }
  }

  /**
   * With one dependent, that dependent becomes the active person and the report screen opens
   * directly. With more than one, a chooser screen opens first. With none, nothing happens.
   */
  public final void startReportAbsence() {
    List<Dependent> reportDeps = galtafen.state.getDependents();
    // Shouldn't happen but just in case.
    if (reportDeps.size() == 0) return;

    Intent intent;
    if (reportDeps.size() > 1) {
      intent = new Intent(host, WhoReportForActivity.class);
    } else {
      Dependent p = reportDeps.get(0);
      galtafen.state.setActivePerson(p);
      galtafen.state.setActiveHealthReport(galtafen.findHealthReport(p.getId()));
      intent = new Intent(host, ReportSickActivity.class);
    }

    startActivity(intent);
    // The sheet collapses only when an activity was started; the early return above skips it.
    fabSheet.animateCollapse();
  }

  public final void startSendOther() {
    InboxActivity activity = (InboxActivity) newMessageListener;
    FragmentManager fm = activity.getSupportFragmentManager();
    // If no fragment is found under frag_conversations, nothing is opened, but the sheet still
    // collapses.
    InboxFragment convs =
        (InboxFragment) fm.findFragmentById(R.id.frag_conversations);

    if (convs != null) {
      View twoPane = activity.findViewById(R.id.two_pane_spacer);
      Fragment secondPaneFrag = fm.findFragmentById(R.id.second_pane_root);

      if (twoPane != null) {
        // Launch the new message fragment on the second pane.
        if(!(secondPaneFrag instanceof NewMessageFragment)) {
          FragmentTransaction transaction = fm.beginTransaction();

          NewMessageFragment newMessageFragment = new NewMessageFragment();

          transaction.setCustomAnimations(
              android.R.anim.fade_in,
              android.R.anim.fade_out,
              android.R.anim.fade_in,
              android.R.anim.fade_out);

          transaction.replace(R.id.second_pane_root, newMessageFragment);
          // Being on the back stack lets Back return the second pane to its previous fragment.
          transaction.addToBackStack(null);
          transaction.commit();
        }
      } else {
        // Launch the new message acticity.
        convs.resetSelection();
        Intent i = new Intent(activity, NewMessageActivity.class);
        activity.startActivity(i);
      }
    }

    fabSheet.animateCollapse();
  }

  /**
   * The button starts hidden and becomes visible for the first dependent whose school has an
   * external id and is not blocked. The menu item mirrors the same result.
   */
  public final void updateSendOtherVisibility() {
    sendOtherButton.setVisibility(View.GONE);

    boolean hasAnyPermittedSchools = false;
    for (Dependent dependent : galtafen.state.getDependents()) {
      School s = dependent.school;
      if (s != null && s.getExternalId() != null && !s.isBlocked) {
        hasAnyPermittedSchools = true;
        sendOtherButton.setVisibility(View.VISIBLE);
        break;
      }
    }

    // Hide and show the menu item too.
    if (menu != null) {
      MenuItem item = menu.findItem(R.id.menu_send_other);
      if (item != null) {
        item.setVisible(hasAnyPermittedSchools);
      }
    }
  }

  @Override
  public final void onAttach(Activity activity) {
    super.onAttach(activity);
    try {
      threadChangeListener = (OnSelectedThreadChangedListener) activity;
    } catch (ClassCastException e) {
      throw new ClassCastException(activity.toString() + " must implement OnSelectedThreadChangedListener");
    }

    try {
      newMessageListener = (CreateNewMessageListener) activity;
    } catch (ClassCastException e) {
      throw new ClassCastException(activity.toString() + " must implement CreateNewMessageListener");
    }
  }

  /*
   * Handle changes to application model.
   */
  @Override
  public final void propertyChange(PropertyChangeEvent evt) {
    // Only events whose source is galtafen.state are handled.
    if (!evt.getSource().equals(galtafen.state)) {
      return;
    }

    // When the dependents change, resolve the inbox items against them again.
    if (evt.getPropertyName().equals("dependents")) {
      for (InboxItem item : inboxItems) {
        resolveItemReferences(galtafen, item);
      }

      if (inboxList.getAdapter() != null) {
        inboxList.getAdapter().notifyDataSetChanged();
      }

      updateSendOtherVisibility();
      // After dependents change, InboxDelayedAction kind 1 is posted with a 1000 ms delay.
      handler.postDelayed(new InboxDelayedAction(this, 1), 1000);
    }

    // Fetch changes whenever this property changes.
    if (evt.getPropertyName().equals("messagesSendingUpdate")) {
      String oldValue = (String) evt.getOldValue();
      String newValue = (String) evt.getNewValue();

      // Calls equals on oldValue, so the old value is expected to be non-null. Fetching only on a
      // real change avoids a request per repeated value.
      if (!oldValue.equals(newValue)) {
        fetchChanges();
      }
    }
  }

  /**
   * pendingMessageId is consumed only once its item is in the loaded list; otherwise it is kept
   * for a later call.
   */
  public static void openPendingItem(InboxFragment f) {
    if (f.galtafen.pendingMessageId != null) {
      InboxItem item = f.findItemById(f.galtafen.pendingMessageId);
      if (item != null) {
        f.galtafen.pendingMessageId = null;
        f.galtafen.state.setActiveInboxItem(item);
        if (f.threadChangeListener != null) {
          ((InboxActivity) f.threadChangeListener).openConversation(item);
        }
        // Setting read to now makes the local copy win in mergeInboxItems unless a server copy has
        // a newer sent or read time.
        item.read = System.currentTimeMillis();
      }
    }
  }

  /**
   * Requests up to 15 items. When prepend is true, it asks for items sent before the last item in
   * the list, which requires the list to be non-empty.
   */
  public static void loadInbox(final InboxFragment f, final boolean prepend) {
    if (f.inboxItems.size() == 0 && !f.isLoading && !f.loadingDialog.isShowing() && !f.host.isFinishing()) {
      f.loadingDialog.setMessage("Loading…");
      f.loadingDialog.setCancelable(false);
      f.loadingDialog.setIndeterminate(true);
      f.loadingDialog.show();
    }
    // Cleared by InboxLoadTask when the load ends; until then paging starts no other load.
    f.isLoading = true;

    Uri.Builder builder = Uri.parse("https://app.example/api/inbox").buildUpon();
    builder.appendQueryParameter("n", Integer.toString(15));

    if (prepend) {
      builder.appendQueryParameter("before", Long.toString(f.inboxItems.get(f.inboxItems.size() - 1).sent));
    }

    ApiRequest req = new ApiRequest(builder.build(), InboxItems.class);

    new InboxLoadTask(f, f.host, prepend, 0).execute(req);
  }
}
