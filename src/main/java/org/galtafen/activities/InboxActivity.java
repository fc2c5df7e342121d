/*
 * Shows the inbox inside a right-side sliding menu that holds a DrawerFragment. On layouts with a
 * second-pane root, a ThreadContentFragment tagged "tcf" is also placed there. The back key first
 * returns the sliding panel to its middle item, then collapses an open FAB sheet on the inbox
 * pane, and only after that uses the default behaviour. openConversation shows the chosen
 * InboxItem in the side pane when the layout has a two-pane spacer, and otherwise in a separate
 * ThreadContentActivity.
 */
package org.galtafen.activities;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.activity.PollRunnable;
import app.activity.GaltafenActivityBase;
import inbox.OnSelectedThreadChangedListener;
import app.inbox.DrawerFragment;
import inbox.CreateNewMessageListener;
import app.inbox.InboxPane;
import app.inbox.OnPersonSelectedListener;
import app.inbox.ThreadContentFragment;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.util.List;

import menu.AboveView;

import org.galtafen.app.R;
import org.galtafen.app.GaltafenApp;
import org.galtafen.fragments.InboxFragment;
import org.galtafen.model.messages.InboxItem;

public class InboxActivity extends GaltafenActivityBase implements OnPersonSelectedListener, OnSelectedThreadChangedListener, CreateNewMessageListener {
  public SlidingMenu slidingMenu;

  public InboxActivity() {
    super("ConversationsActivity");
  }

  @Override
  public final void onBackPressed() {
    boolean result = false;
    AboveView vp = slidingMenu.panel;
    // Panel items 0 and 2 sit on either side of item 1, so back moves the panel to item 1 instead
    // of leaving the screen.
    boolean menuOpen = vp.getCurrentItem() == 0 || vp.getCurrentItem() == 2;
    if (menuOpen) {
      slidingMenu.panel.moveToItem(1, 0, true, false);
    } else {
      List<Fragment> fragments = getSupportFragmentManager().getFragments();
      if (fragments != null) {
        for (Fragment f : fragments) {
          // Each fragment that is an InboxPane is treated as an InboxFragment. The result reflects
          // only the last matching fragment found.
          if (f instanceof InboxPane) {
            InboxFragment inboxFragment = (InboxFragment) f;
            boolean fabSheetOpen = inboxFragment.fabSheet.revealAnimator.view.getVisibility() == View.VISIBLE;
            if (fabSheetOpen) {
              inboxFragment.fabSheet.animateCollapse();
              result = true;
            } else {
              result = false;
            }
          }
        }
      }
      // Default back handling runs only when no FAB sheet was collapsed.
      if (!result) {
        super.onBackPressed();
      }
    }
  }

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_inbox);
    getSupportActionBar().show();

    slidingMenu = new SlidingMenu(this, null);
    slidingMenu.setMode(SlidingMenu.RIGHT);
    slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
    slidingMenu.setShadowWidthRes(R.dimen.sliding_menu_shadow_width);
    slidingMenu.setShadowDrawable(R.drawable.sliding_menu_shadow);
    slidingMenu.setBehindOffsetRes(R.dimen.sliding_menu_offset);
    slidingMenu.setFadeEnabled(true);
    slidingMenu.setFadeDegree(0.35f);
    slidingMenu.setBehindScrollScale(0.65f);

    // Put the sliding menu between the window's decor view and its content
    // Attaching twice would move the decor child a second time, so it is refused.
    // The theme's window background is copied onto the content view. The content moves inside the
    // menu and keeps its usual backdrop.
    slidingMenu.attachToActivity(this, SlidingMenu.SLIDING_WINDOW);
    slidingMenu.setMenu(R.layout.fragment_people_frame);

    FragmentManager manager = getSupportFragmentManager();
    FragmentTransaction transaction = manager.beginTransaction();
    Fragment fragment = new DrawerFragment();
    Bundle args = new Bundle();
    // The drawer starts with no selected person.
    args.putString("ARG_SELECTED_PERSON", null);
    fragment.setArguments(args);
    transaction.replace(R.id.people_frame, fragment, null);
    transaction.commit();

    // The second-pane root exists only in the wider layout, so phones get the drawer alone.
    if (findViewById(R.id.second_pane_root) != null) {
      ThreadContentFragment tcf = new ThreadContentFragment();

      transaction = manager.beginTransaction();
      transaction.replace(R.id.second_pane_root, tcf, "tcf");
      transaction.commit();
    }
  }

  @Override
  public final void onPostResume() {
    super.onPostResume();
    // The busy flag is cleared before posting, so each time it is set yields only one poll, run
    // 500 ms after resuming.
    if (app.busy) {
      app.busy = false;
      new Handler().postDelayed(new PollRunnable(this, 0), 500);
    }
  }

  @Override
  public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    // An empty result array goes straight to the superclass, so grantResults[0] is never read when
    // it does not exist.
    if (grantResults.length == 0) {
      super.onRequestPermissionsResult(requestCode, permissions, grantResults);
      return;
    }
    switch (requestCode) {
      // Request code 1 only logs when the first permission is granted. Every other code is passed
      // to the superclass.
      case 1: {
        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          // Permission is granted.
          Log.d("ConversationsActivity", "onRequestPermissionsResult: Permissions granted");
        }
        break;
      }
      default:
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
  }

  public final void openConversation(InboxItem inboxItem) {
    FragmentManager manager = getSupportFragmentManager();

    InboxFragment conversationsListFragment = (InboxFragment) manager.findFragmentById(R.id.frag_conversations);
    // Without the conversation list fragment, nothing is opened.
    if (conversationsListFragment == null) {
      return;
    }

    // Two-pane mode is detected by the spacer view being present, not by the second-pane root that
    // onCreate checks.
    View secondFrame = findViewById(R.id.two_pane_spacer);
    final boolean isTwoPane = secondFrame != null;

    if (isTwoPane) {
      ThreadContentFragment contentFragment;
      Fragment existingFrag = manager.findFragmentById(R.id.second_pane_root);
      if (existingFrag instanceof ThreadContentFragment) {
        contentFragment = (ThreadContentFragment) existingFrag;
        contentFragment.setInboxItem(inboxItem);
      } else {
        // Falls back to the fragment added under the "tcf" tag, then pops the back stack.
        contentFragment = (ThreadContentFragment) manager.findFragmentByTag("tcf");
        contentFragment.setInboxItem(inboxItem);
        manager.popBackStack();
      }
    } else {
      conversationsListFragment.resetSelection();
      Intent intent = new Intent(this, ThreadContentActivity.class);
      // The item travels as a Gson JSON string under "BUNDLE_NEW_ITEM", after the list selection
      // has been reset.
      String inboxItemString = GaltafenApp.gson.toJson(inboxItem);
      intent.putExtra("BUNDLE_NEW_ITEM", inboxItemString);
      startActivity(intent);
    }
  }
}
