/*
 * Handles the three buttons of the new-message form, chosen by kind: 0 sends, 1 leaves the form,
 * and any other value returns from the subject line to the recipient list. Sending runs only when
 * isFormValid passes. It builds SendParams from the form, shows the progress dialog and hands the
 * request to an ApiResultTask with the fragment and code 5.
 */
package app.inbox;

import android.net.Uri;
import android.view.View;

import java.util.ArrayList;

import org.galtafen.activities.InboxActivity;
import org.galtafen.app.R;
import org.galtafen.fragments.InboxFragment;
import org.galtafen.model.Person;
import org.galtafen.model.messages.MessageContent;
import org.galtafen.model.messages.SendParams;
import org.galtafen.model.messages.SendSuccess;

import app.activity.ApiResultTask;
import app.data.ApiRequest;
import app.util.FieldErrors;

public final class MessageClickListener implements View.OnClickListener
{
	public final int kind;
	public final NewMessageFragment fragment;

	public MessageClickListener(NewMessageFragment fragment, int kind)
	{
		this.kind = kind;
		this.fragment = fragment;
	}

	@Override
	public void onClick(View clickedView)
	{
		switch (kind)
		{
			case 0:
			{
				if (fragment.isFormValid())
				{
					FieldErrors.hideKeyboard(fragment.host);

					SendParams params = new SendParams();
					params.categoryId = fragment.category.id;
					
					// A message carries either the trimmed subject or the ids of the ticked
					// dependents in relatesTo, never both, depending on showingSubject.
					if (fragment.showingSubject)
					{
						params.subject = fragment.subjectInput.getText().toString().trim();
					}
					else
					{
						params.relatesTo = new ArrayList<>();
						for (Person recipient : fragment.selectedRecipients)
						{
							params.relatesTo.add(recipient.getId());
						}
					}
					
					params.toSchoolId = fragment.school.getExternalId();
	
					params.content = new MessageContent();
					params.content.text = fragment.messageInput.getText().toString().trim();
					params.content.typeId = MessageContent.Type.SIMPLE_TEXT;
					
					Uri endpoint = Uri.parse("https://messaging.example/api/message");
					ApiRequest request = new ApiRequest(endpoint, SendSuccess.class, params);

					// The dialog is only set up and shown when it is not already visible, so a
					// second send reuses the one on screen.
					if (fragment.progressDialog.isShowing() == false)
					{
						fragment.progressDialog.setMessage("Sending message");
						fragment.progressDialog.setCancelable(false);
						fragment.progressDialog.setIndeterminate(true);
						fragment.progressDialog.show();
					}
	
					new ApiResultTask(fragment, fragment.host, 5).execute(request);
				}
				break;
			}
			
			case 1:
			{
				InboxFragment conversationsFragment = (InboxFragment)fragment.host.getSupportFragmentManager()
				.findFragmentById(R.id.frag_conversations);
			
				// When the conversations fragment is in the same activity, the sliding panel moves
				// to its first item instead of the activity finishing.
				if (conversationsFragment != null)
				{
					((InboxActivity)conversationsFragment.host).slidingMenu.panel.moveToItem(0, 0, true, false);
				}
				else
				{
					fragment.galtafen.finishAfterSaving = true;
					fragment.host.finish();
				}
				break;
			}

			default:
			{
				// showingSubject is cleared before setSelectionMode and loadRecipients so the
				// recipient list is refilled, and updateLayout then hides the subject panel.
				fragment.showingSubject = false;
				NewMessageFragment.setSelectionMode(fragment, false);
				fragment.loadRecipients();
				FieldErrors.hideKeyboard(fragment.host);
				fragment.updateLayout();
			}
		}
	}
}
