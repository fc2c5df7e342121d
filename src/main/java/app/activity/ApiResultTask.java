/*
 * Finishes API calls for several screens; mode picks both the type that target is cast to and how
 * the result is applied. The modes are 0 add-child, 1 school search, 2 sign-up, 3 upgrade dialog
 * listener, 4 inbox, 5 new message, and any other value a message thread. Only mode 2 changes the
 * background side: it registers the device and stamps its id into the sign-up body before sending.
 * Each onPostExecute branch updates the target's app state, list or badge, then closes the
 * progress UI the caller opened. A target of the wrong type for its mode fails with
 * ClassCastException.
 */
package app.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.List;

import app.dialogs.Alerts;
import me.leolin.shortcutbadger.ShortcutBadger;
import app.data.ApiRequest;
import app.data.ApiTask;
import app.util.FieldErrors;
import app.inbox.NewMessageFragment;
import app.inbox.ThreadContentFragment;
import app.tasks.ValidationMessages;
import app.ui.DialogClickListener;
import app.ui.SchoolSearchAdapter;
import org.galtafen.activities.AddChildActivity;
import org.galtafen.activities.SchoolSearchActivity;
import org.galtafen.activities.SignUpActivity;
import org.galtafen.app.R;
import org.galtafen.fragments.InboxFragment;
import org.galtafen.model.ChangeEvent;
import org.galtafen.model.DeviceUpgradeResponse;
import org.galtafen.model.ServerResponse;
import org.galtafen.model.SignUpRequest;
import org.galtafen.model.User;
import org.galtafen.model.ValidationFailure;
import org.galtafen.model.messages.Changes;
import org.galtafen.model.messages.InboxItem;
import org.galtafen.model.messages.InboxItems;
import org.galtafen.model.messages.SendSuccess;

public final class ApiResultTask extends ApiTask {

    /**
     * Read in runRequest, doInBackground and onPostExecute, so one value must match target in all
     * three.
     */
    public final int mode;
    public final Object target;

    public ApiResultTask(Object target, Context context, int mode) {
        super(context);
        this.mode = mode;
        this.target = target;
    }

    @Override
    public Object runRequest(ApiRequest... requests) {
        switch (mode) {
            case 2:
                // If device registration fails no request is sent. The null result reaches
                // onPostExecute, where mode 2 shows the account-creation error alert. Requires
                // requests[0].body to be a SignUpRequest.
                if (!((SignUpActivity) target).app.registerDevice()) {
                    return null;
                }
                ((SignUpRequest) requests[0].body).deviceRegId = ((SignUpActivity) target).app.prefsStore.getDeviceRegId();
                // falls through to send the request
            default:
                return super.runRequest(requests);
        }
    }

    @Override
    public Object doInBackground(Object[] params) {
        switch (mode) {
            case 2:
                // Only the first request is passed on in mode 2; the sign-up click sends exactly
                // one.
                return runRequest((ApiRequest) params[0]);
            default:
                return super.doInBackground(params);
        }
    }

    @Override
    public void onPostExecute(Object result) {
        switch (mode) {
            case 0: {
                super.onPostExecute(result);
                if (result instanceof ServerResponse) {
                    final ServerResponse serverResponse = (ServerResponse) result;

                    final AddChildActivity activity = (AddChildActivity) target;

                    // Child mode 1 marks the response successful whatever the server returned, and
                    // adds one to the stored user's dependent count (for example 2 becomes 3)
                    // before the success check below.
                    if (activity.childMode == 1) {
                        serverResponse.success = true;
                        activity.app.state.getLoginResponse().userInfo.setDependentCount(
                                activity.app.state.getLoginResponse().userInfo.getDependentCount() + 1);
                    }

                    if (serverResponse.success) {
                        activity.app.state.setActiveSchool(null);

                        activity.app.loggedIn = true;
                        // In child mode 3 the pending person replaces the stored user, first
                        // taking over the old user's dependent count so that value is kept.
                        if (activity.childMode == 3) {
                            ((User) activity.pendingPerson).setDependentCount(activity.app.state.getLoginResponse().userInfo.getDependentCount());
                            activity.app.state.getLoginResponse().userInfo = (User) activity.pendingPerson;
                        }

                        // Modes 2 and 3 make the pending person the active one; in mode 3 it has
                        // just become the stored user too.
                        if (activity.childMode == 2 ||
                                activity.childMode == 3) {
                            activity.app.state.setActivePerson(activity.pendingPerson);
                        }

                        // Mode 1 stays on the screen and offers to add another child; every other
                        // child mode finishes the activity.
                        if (activity.childMode == 1) {
                            activity.showAddAnotherDialog();
                        } else {
                            activity.app.loggedIn = true;
                            activity.finish();
                        }
                    }
                }
                // Reached for every result, including failures and non-ServerResponse values, so
                // the dialog and bar are cleared either way. Dismiss errors are swallowed.
                final AddChildActivity activity = (AddChildActivity) target;
                try {
                    if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
                        activity.progressDialog.dismiss();
                    }
                } catch (Exception ignored) {
                }
                activity.progressBar.setVisibility(View.INVISIBLE);
                break;
            }
            case 1: {
                super.onPostExecute(result);
                final SchoolSearchActivity activity = (SchoolSearchActivity) target;
                // The old list is emptied, then replaced only when the result is a List. The
                // default school is appended last in both cases, so an empty or failed search
                // still lists it.
                activity.schools.clear();

                if (result instanceof List) {
                    activity.schools = (ArrayList) result;
                }

                activity.schools.add(activity.defaultSchool);

                // A fresh adapter is built for each result instead of updating the previous one.
                final SchoolSearchAdapter adapter = new SchoolSearchAdapter(activity, activity.schools);

                activity.resultsList.setAdapter(adapter);
                adapter.notifyDataSetChanged();

                int pending;
                // The counter is shared by overlapping searches and decremented under its own
                // lock, so the bar hides only when the last search ends. For example, with two in
                // flight, 2 to 1 keeps the bar and 1 to 0 hides it.
                synchronized (activity.pendingSearches) {
                    pending = --activity.pendingSearches.count;
                }

                if (pending < 1) {
                    activity.progressBar.setVisibility(View.GONE);
                }
                break;
            }
            case 2: {
                final SignUpActivity activity = (SignUpActivity) target;
                super.onPostExecute(result);
                if (result instanceof ServerResponse) {
                    // A successCode of signedUpAgain picks the already-registered wording; any
                    // other code picks the account-created wording.
                    String successCode = ((ServerResponse) result).successCode;
                    final String title, message;
                    if (successCode.compareTo("signedUpAgain") == 0) {
                        title = "Email Already Exists";
                        message = "It appears you registered previously with the same email address but never activated your account. We’ve sent you another activation email - please tap the link to activate your account!";
                    } else {
                        title = "Account Created";
                        message = "We’ve just sent you an email - please tap the link to activate your account.";
                    }
                    activity.app.showErrorDialog(activity.activity, title, message);
                    // Login type 3 is saved with the email and password exactly as typed, the same
                    // values the request sent.
                    activity.app.prefsStore.setLoginType(3);
                    activity.app.prefsStore.setEmail(activity.emailField.getText().toString());
                    activity.app.prefsStore.setPassword(activity.passwordField.getText().toString());
                } else if (result instanceof ValidationFailure) {
                    final ValidationFailure validationFailure = (ValidationFailure) result;

                    final List<ValidationFailure.Failure> failures = validationFailure.failures;

                    // Only failures for fullName, emailAddress and password are shown, each under
                    // its own field; failures naming other fields are dropped. Every matching
                    // failure is shown, unlike mode 5, which stops at the first.
                    if (failures != null) {
                        for (ValidationFailure.Failure failure : failures) {
                            String message = ValidationMessages.messageFor(failure.getCode());
                            EditText field = null;
                            if (failure.field.equals("fullName")) {
                                field = activity.fullNameField;
                            } else if (failure.field.equals("emailAddress")) {
                                field = activity.emailField;
                            } else if (failure.field.equals("password")) {
                                field = activity.passwordField;
                            }
                            if (field != null) {
                                FieldErrors.showError(field, message);
                            }
                        }
                    }
                } else if (result == null) {
                    // Null arrives here, for example, when device registration failed in
                    // runRequest.
                    Alerts.show(activity.activity, "Error", "Something went wrong when creating your account. Please try again.");
                }
                // Closes the dialog for every result type, including ones that match none of the
                // branches above.
                if (activity.progressDialog.isShowing()) {
                    try {
                        activity.progressDialog.dismiss();
                    } catch (Exception ignored) {
                    }
                }
                break;
            }
            case 3: {
                // Unlike the other modes this one does not call super.onPostExecute. The
                // listener's button field must be a Context that can start an activity.
                final DialogClickListener listener = (DialogClickListener) target;
                final Context context = (Context) listener.button;
                final String upgradeLink;
                if (result instanceof DeviceUpgradeResponse) {
                    upgradeLink = ((DeviceUpgradeResponse) result).upgradeLink;
                } else {
                    upgradeLink = null;
                }
                // Falls back to the store listing when the link is missing or invalid.
                Uri uri;
                try {
                    // Any result other than DeviceUpgradeResponse leaves the link null, and
                    // Uri.parse throws on null, so the catch supplies the store address.
                    uri = Uri.parse(upgradeLink);
                } catch (Exception e) {
                    uri = Uri.parse("market://details?id=org.galtafen.app");
                }
                // The VIEW action lets the system pick an app for either the returned link or the
                // store address.
                final Intent intent = new Intent("android.intent.action.VIEW");
                intent.setData(uri);
                context.startActivity(intent);
                break;
            }
            case 4: {
                super.onPostExecute(result);
                if (result instanceof Changes) {
                    Changes changes = (Changes) result;
                    // A zero timestamp is replaced by the device clock, so lastPollTime is never
                    // left at 0.
                    if (changes.timestamp == 0) {
                        ((InboxFragment) target).lastPollTime = System.currentTimeMillis();
                    } else {
                        ((InboxFragment) target).lastPollTime = changes.timestamp;
                    }
                    final InboxFragment fragment = (InboxFragment) target;
                    final ArrayList<ChangeEvent> events = new ArrayList<>(changes.events);
                    final ArrayList changedItems = new ArrayList();
                    for (ChangeEvent event : events) {
                        // Event types other than 201, 211 and 250 are ignored.
                        final int typeId = event.typeId;
                        if (typeId == 201) {
                            // New item.
                            changedItems.add(event.item);
                        } else if (typeId == 211) {
                            // Item marked as read.
                            final InboxItem item = fragment.findItemById(event.itemId);
                            // A read event for an item not in the fragment's list is skipped.
                            if (item != null) {
                                item.read = event.time;
                                changedItems.add(item);
                            }
                        } else if (typeId == 250) {
                            // Unread count.
                            if (event.unread > 0) {
                                ShortcutBadger.applyCount(fragment.host, event.unread);
                            } else {
                                // Reached for zero and negative counts alike, both of which set
                                // the badge to 0.
                                ShortcutBadger.applyCount(fragment.host, 0);
                            }
                        }
                    }
                    if (changedItems.size() > 0) {
                        fragment.mergeInboxItems(changedItems, false);
                        // A read time (211) changes the listed item itself, which the merge takes
                        // as nothing new, so the rows are redrawn here.
                        fragment.inboxList.getAdapter().notifyDataSetChanged();
                    }
                    // Runs after every Changes result, even one with no events, so a pending item
                    // is opened once it appears in the list.
                    InboxFragment.openPendingItem(fragment);
                }
                // The loading dialog is closed for every result, including errors, and dismiss
                // failures are ignored.
                try {
                    if (((InboxFragment) target).loadingDialog != null) {
                        ((InboxFragment) target).loadingDialog.dismiss();
                    }
                } catch (Exception ignored) {
                }
                break;
            }
            case 5:
                super.onPostExecute(result);
                if (result instanceof SendSuccess) {
                    final NewMessageFragment fragment = (NewMessageFragment) target;
                    String msgId = ((SendSuccess) result).inboxItemId;
                    // A present conversations fragment selects the in-place path. The id is queued
                    // for the inbox and the back stack is popped to return to it. Otherwise five
                    // inbox items are fetched fresh and ConsentOrInboxTask mode 1 receives the new
                    // message id.
                    if (fragment.host.getSupportFragmentManager().findFragmentById(R.id.frag_conversations) != null) {
                        fragment.progressDialog.dismiss();
                        fragment.galtafen.pendingMessageId = msgId;
                        // The inbox fetches its changes, gets the new thread and opens it in the
                        // second pane as a pending item.
                        fragment.galtafen.inboxChanges.add(msgId);
                        final FragmentManager fragmentManager = fragment.getActivity().getSupportFragmentManager();
                        fragmentManager.popBackStack();
                    } else {
                        final Uri.Builder builder = Uri.parse("https://service.example/api/inbox").buildUpon();
                        builder.appendQueryParameter("n", Integer.toString(5));
                        final ApiRequest apiRequest = new ApiRequest(builder.build(), InboxItems.class);
                        new ConsentOrInboxTask(fragment, fragment.host, msgId, 1).execute(new ApiRequest[]{apiRequest});
                    }
                } else if (result instanceof ValidationFailure) {
                    // Validation failed.
                    final NewMessageFragment fragment = (NewMessageFragment) target;
                    fragment.progressDialog.dismiss();
                    List<ValidationFailure.Failure> failures = ((ValidationFailure) result).failures;
                    // Only the first failure that has a message and maps to text or subject is
                    // shown. If none qualifies, handled stays false and the generic alert follows.
                    // For example, failures [subject with no message, text with a message] show
                    // just the text error.
                    boolean handled = false;
                    if (failures != null) {
                        for (ValidationFailure.Failure failure : failures) {
                            String message = ValidationMessages.messageFor(failure.getCode());
                            if (message != null) {
                                EditText field = null;
                                if (failure.field.equals("text")) {
                                    field = fragment.messageInput;
                                } else if (failure.field.equals("subject")) {
                                    field = fragment.subjectInput;
                                }
                                if (field != null) {
                                    handled = true;
                                    FieldErrors.showError(field, message);
                                    break;
                                }
                            }
                        }
                    }
                    if (!handled) {
                        Alerts.show(fragment.host, "Oops!", "Sorry, something went wrong. We’ll be looking into it.");
                    }
                } else {
                    ((NewMessageFragment) target).progressDialog.dismiss();
                }
                break;
            default:
                super.onPostExecute(result);
                // Same flow as mode 4 but for a thread: new messages are collected and passed to
                // updateMessages with false, and unread counts drive the badge. Unlike mode 4, no
                // dialog is closed.
                if (result instanceof Changes) {
                    Changes changes = (Changes) result;
                    if (changes.timestamp == 0) {
                        ((ThreadContentFragment) target).lastPollTime = System.currentTimeMillis();
                    } else {
                        ((ThreadContentFragment) target).lastPollTime = changes.timestamp;
                    }
                    final ThreadContentFragment fragment = (ThreadContentFragment) target;
                    final ArrayList<ChangeEvent> events = new ArrayList(changes.events);
                    final ArrayList messages = new ArrayList();
                    for (ChangeEvent event : events) {
                        final int typeId = event.typeId;
                        if (typeId == 100) {
                            // New message.
                            messages.add(event.msg);
                        } else if (typeId == 250) {
                            // Unread count.
                            if (event.unread > 0) {
                                ShortcutBadger.applyCount(fragment.host, event.unread);
                            } else {
                                ShortcutBadger.applyCount(fragment.host, 0);
                            }
                        }
                    }
                    if (messages.size() > 0) {
                        fragment.updateMessages(messages, false);
                    }
                }
                break;
        }
    }
}
