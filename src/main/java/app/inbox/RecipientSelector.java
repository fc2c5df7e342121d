/*
 * Tap callback for the two lists of the new-message form: kind 0 for recipients, other kinds for
 * schools. Both branches change the fragment's state, then call updateLayout and isFormValid so
 * the sections and the send icon follow.
 */
package app.inbox;

import android.content.Context;
import android.graphics.drawable.TransitionDrawable;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import org.galtafen.app.R;
import org.galtafen.model.Dependent;
import org.galtafen.model.School;

import app.ui.ItemClickCallback;
import app.util.FieldErrors;

public final class RecipientSelector implements ItemClickCallback
{
	public final int kind;
	public final NewMessageFragment fragment;

	public RecipientSelector(NewMessageFragment fragment, int kind)
	{
		this.kind = kind;
		this.fragment = fragment;
	}
	
	@Override
	public void onItemClick(Integer indexClicked, Object clicked, View viewClicked)
	{
		switch (kind)
		{
			case 0:
			{
				// In selection mode a tap only exits that mode; the tapped item is not toggled.
				if (fragment.inSelection)
				{
					NewMessageFragment.setSelectionMode(fragment, false);
					return;
				}
				if (clicked instanceof String)
				{
					// Tapping the header switches to the subject path and clears every item and
					// tick. The removal notify uses the size taken before clear.
					fragment.showingSubject = true;
					int itemCount = fragment.recipientItems.size();
					fragment.recipientItems.clear();
					fragment.selectedRecipients.clear();
					fragment.subjectList.getAdapter().notifyItemRangeRemoved(0, itemCount);
				}
				else
				{
					TransitionDrawable checkBox = (TransitionDrawable)((ImageView)(viewClicked.findViewById(R.id.ivSelection))).getDrawable();
					// The assignment flips isSelected and branches on its new value: true adds the
					// dependent and animates the checkbox on over 300 ms, and false removes it and
					// reverses.
					if (((Dependent)clicked).isSelected = !((Dependent)clicked).isSelected)
					{
						fragment.selectedRecipients.add((Dependent)clicked);
						checkBox.startTransition(300);
					}
					else
					{
						fragment.selectedRecipients.remove(((Dependent)clicked));
						checkBox.reverseTransition(300);
					}
				}
				
				fragment.updateLayout();
				fragment.isFormValid();
				
				if (fragment.showingSubject)
				{
					fragment.subjectInput.requestFocus();
					InputMethodManager manager = (InputMethodManager)fragment.host.getSystemService
					(
						Context.INPUT_METHOD_SERVICE
					);
					if (manager != null)
					{
						manager.showSoftInput(fragment.subjectInput, 0);
					}
				}
				
				return;
			}
			
			default:
			{
				School clickedSchool = (School)clicked;
				
				if (fragment.transitioning) // ignore taps while sections are animating
				{
					return;
				}
				
				// A tap while a school is set collapses the form: recipients, ticks and both modes
				// reset, and loadSchools adds back the schools missing beside the chosen one.
				if (fragment.school != null)
				{
					fragment.school = null; // collapsed and reset form
	
					// clear old recipients
					int itemCount = fragment.recipientItems.size();
					fragment.recipientItems.clear();
					fragment.selectedRecipients.clear();
					fragment.subjectList.getAdapter().notifyItemRangeRemoved(0, itemCount);
	
					// unset previous selection
					fragment.selectedRecipients.clear();
					fragment.showingSubject = false;
					fragment.inSelection = false;
					fragment.loadSchools();

					FieldErrors.hideKeyboard(fragment.host);
				}
				else
				{
					// Choosing a school shrinks the school list to that one item; loadRecipients
					// below then fills its dependents.
					fragment.school = clickedSchool; // expanded form
					fragment.schoolItems.clear();
					fragment.schoolItems.add(clickedSchool);
					fragment.schoolList.getAdapter().notifyDataSetChanged();
				}
				
				fragment.loadRecipients();
				fragment.updateLayout();
				fragment.isFormValid();

				return;
			}
		}
	}
}
