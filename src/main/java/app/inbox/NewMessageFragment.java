/*
 * Builds a progressive new-message form: pick a school, then either tick dependents or tap the
 * trailing header to type a subject, then write the message. The listener classes in this package
 * hold the fragment and change its public fields (school, showingSubject, selectedRecipients,
 * inSelection). They then call loadRecipients, updateLayout and isFormValid to refill the lists,
 * reveal sections and tint the send icon. schoolItems and recipientItems are the live backing
 * lists of the two RecyclerView adapters, so each change to them is followed by a notify call.
 */
package app.inbox;

import android.app.ProgressDialog;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.ui.InputFocusListener;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.transition.AutoTransition;
import androidx.transition.Transition;
import androidx.transition.TransitionManager;

import java.util.ArrayList;
import java.util.Collections;

import org.galtafen.app.R;
import org.galtafen.fragments.InboxFragment;
import org.galtafen.model.Dependent;
import org.galtafen.model.School;
import org.galtafen.model.messages.Category;

import app.activity.GaltafenActivityBase;
import app.dialogs.Alerts;
import app.tasks.ValidationMessages;
import app.ui.SchoolOrDependentAdapter;
import app.util.FieldErrors;

/*

 Some terminology:
 	-	recipients are all the dependents you might want to send a message to
 	-	subject is the line of text underneath the recipients list - you get there
 		by tapping the last item of the list
 	-	to get back to recipients, tap the end-edit icon
 	
 Section visibility is controlled manually in updateLayout().
*/

public class NewMessageFragment extends GaltafenFragment
{
	public static final int REQUEST_ID = 0x00;

	/**
	 * True after the trailing header item is tapped. Sending then uses subjectInput, and
	 * updateLayout shows the subject panel.
	 */
	public boolean showingSubject;
	/**
	 * Written only by FormTransitionListener; RecipientSelector ignores school taps while it is
	 * true.
	 */
	public boolean transitioning;
	/**
	 * Both stay false until the field's first text change, so isFormValid computes validity but
	 * shows no error on an untouched field.
	 */
	public boolean subjectEdited = false;
	public boolean messageEdited = false;
	/**
	 * Set by setSelectionMode; while true, a tap on any recipient only leaves that mode.
	 */
	public boolean inSelection;
	public ProgressDialog progressDialog = null;
	
	public School school;
	public Category category;
	/**
	 * Backs the school adapter; once a school is chosen it holds only that school.
	 */
	public final ArrayList<School> schoolItems = new ArrayList<School>();
	/**
	 * Mixed list: Dependents of the chosen school sorted by name, then a single String header at
	 * the end, which is tapped to type a subject.
	 */
	public final ArrayList<Object> recipientItems = new ArrayList<Object>();
	/**
	 * Dependents the user ticked; kept in step with each Dependent's isSelected flag by
	 * RecipientSelector.
	 */
	public final ArrayList<Dependent> selectedRecipients = new ArrayList<Dependent>();
	
	public NewMessageFragment()
	{
		checkTag("NewMessageFragment");
	}

	@Override
	public void onCreate(Bundle state)
	{
		super.onCreate(state);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		galtafen.redirectIfLoggedOut(host);
	}

	public RelativeLayout rootLayout;
	public TextView toLabel;
	public TextView selectSchoolLabel;
	public RecyclerView schoolList;
	public LinearLayout anotherPanel;
	public RelativeLayout aboutAllPanel;
	public Button editButton;
	public RecyclerView subjectList;
	public ImageView endEditIcon;
	public EditText subjectInput;
	public RelativeLayout replyPanel;
	public RelativeLayout aboutTextPanel;
	public ImageView sendIcon;
	public EditText messageInput;
	
	@Override public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle state)
	{
		// load view resources
		View view = inflater.inflate(R.layout.fragment_new_message, container, false);
		rootLayout = view.findViewById(R.id.rlRoot);
		toLabel = view.findViewById(R.id.tvTo);
		selectSchoolLabel = view.findViewById(R.id.tvSelectSchool);
		schoolList = view.findViewById(R.id.rvSelectSchool);
		anotherPanel = view.findViewById(R.id.llAnother);
		aboutAllPanel = view.findViewById(R.id.rlAboutAll);
		aboutTextPanel = view.findViewById(R.id.rlAboutText);
		editButton = view.findViewById(R.id.btnEdit);
		subjectList = view.findViewById(R.id.rvSelectSubject);
		endEditIcon = view.findViewById(R.id.ivEndEdit);
		subjectInput = view.findViewById(R.id.etAbout);
		messageInput = view.findViewById(R.id.etMessage);
		replyPanel = view.findViewById(R.id.rlReply);
		sendIcon = view.findViewById(R.id.ivSend);
		// One dialog per view; MessageClickListener configures and reuses it for each send.
		progressDialog = new ProgressDialog(host);
		sendIcon.setOnClickListener(new MessageClickListener(this, 0));

		// init if not poss. in view XML
		schoolList.setLayoutManager(new LinearLayoutManager(host, LinearLayoutManager.VERTICAL, false));
		// With no item animator, range inserts and removals appear without the default item
		// animation.
		schoolList.setItemAnimator(null);
		subjectList.setLayoutManager(new LinearLayoutManager(host, LinearLayoutManager.VERTICAL, false));
		subjectList.setItemAnimator(null);
		
		// event handling
		editButton.setOnClickListener(new MessageClickListener(this, 1));
		endEditIcon.setOnClickListener(new MessageClickListener(this, 2));
		messageInput.setOnFocusChangeListener(new InputFocusListener(this, 2));
		messageInput.addTextChangedListener(new TextChangeWatcher(this, 0));
		subjectInput.addTextChangedListener(new TextChangeWatcher(this, 1));
		
		// use the last category marked as an option
		for (Category category : galtafen.state.getMessageCategories())
		{
			if (category.isOption)
			{
				this.category = category;
			}
		}

		// With no option category the form cannot be sent, so an alert is shown and the activity
		// finished. The remaining setup below still runs.
		if (category == null)
		{
			Alerts.show(host, "Oops!", "Sorry, something went wrong. We’ll be looking into it.");
			host.finish();
		}
		else
		{
			InboxFragment inboxFragment = (InboxFragment)host.getSupportFragmentManager().findFragmentById(R.id.frag_conversations);
			// The title and theme colour are set only when no conversations fragment exists in
			// this activity.
			if (inboxFragment == null)
			{
				String titleHtml = "New " + category.name;
				GaltafenActivityBase.applyTitleSpan(host, titleHtml);
				host.applyThemeColor(this.category.getColour());
			}
		}

		// School is still null here, so updateLayout shows only the school picker. loadSchools
		// fills it or finishes when empty, and isFormValid greys the send icon.
		updateLayout();
		loadSchools();
		isFormValid();
		
		return view;
	}
	
	/**
	 * When multi is true, narrows the recipient list to the ticked dependents, sorted by name,
	 * animating only replyPanel. When false, it drops focus and the keyboard and refills the list
	 * through loadRecipients.
	 */
	public static void setSelectionMode(NewMessageFragment fragment, boolean multi)
	{
		fragment.inSelection = multi;
		if (multi)
		{
			Transition fade = new AutoTransition();
			fade.addTarget(fragment.replyPanel);
			TransitionManager.beginDelayedTransition(fragment.rootLayout, fade);
			
			// show only the selected recipients
			fragment.recipientItems.clear();
			// selectedRecipients holds only Dependents, so the list has no header while in this
			// mode; loadRecipients adds it back on exit.
			fragment.recipientItems.addAll(fragment.selectedRecipients);
			Collections.sort(fragment.recipientItems, new NameComparator(0));
			if (fragment.subjectList.getAdapter() != null)
			{
				fragment.subjectList.getAdapter().notifyDataSetChanged();
			}
		}
		else
		{
			// A null transition makes TransitionManager use its default transition for the whole
			// root.
			TransitionManager.beginDelayedTransition(fragment.rootLayout, null);
			
			// don't leave a cursor hanging in the subject box
			fragment.rootLayout.requestFocus();
			FieldErrors.hideKeyboard(fragment.host);

			// restore the multi-choice into a single select
			fragment.loadRecipients();
		}
	}
		
	/**
	 * Adds each distinct school of the user's dependents, matched by external id, skipping
	 * dependents with no school, no external id or a blocked school. The adapter is created once
	 * and reused, and schools already listed are kept, so repeated calls only add what is missing.
	 */
	public void loadSchools()
	{
		if (schoolList.getAdapter() == null)
		{
			SchoolOrDependentAdapter adapter = new SchoolOrDependentAdapter((androidx.fragment.app.Fragment) this, schoolItems, new RecipientSelector(this, 1));
			schoolList.setAdapter(adapter);
		}
		
		for (Dependent dependent : galtafen.state.getDependents())
		{
			if (dependent.school == null || dependent.school.getExternalId() == null || dependent.school.isBlocked)
			{
				continue;
			}
			
			boolean exists = false;
			for (School existingSchool : schoolItems)
			{
				// Every listed school passed the null check above, so equals is never called on a
				// null id.
				if (existingSchool.getExternalId().equals(dependent.school.getExternalId()) == true)
				{
					exists = true;
					break;
				}
			}
			
			if (exists == false)
			{
				School noDuplicateSchool = dependent.school;
				schoolItems.add(noDuplicateSchool);
				// Sorting after each insert keeps the list ordered, so indexOf gives the position
				// to notify. For example, adding Beta to Alpha, Gamma sorts it to index 1 and
				// notifies one item at 1.
				Collections.sort(schoolItems, new NameComparator(1));
				int index = schoolItems.indexOf(noDuplicateSchool);
				schoolList.getAdapter().notifyItemRangeInserted(index, 1);
				schoolList.scrollBy(0, +1); // force refresh
				schoolList.scrollBy(0, -1);
			}
		}

		// No qualifying school leaves nothing to send to, so the activity is finished after the
		// toast attempt.
		if (schoolItems.size() == 0)
		{
			try
			{
				Toast.makeText(galtafen, "No schools available to send a message to", Toast.LENGTH_LONG).show();
			}
			catch (Exception exception)
			{
				// a failed toast is ignored
			}
			host.finish();
		}
	}
	
	/**
	 * Does nothing beyond setting up the adapter until a school is chosen. It then adds each
	 * dependent of that school not already listed, compared by id, sorts, and appends the header
	 * once. Listed items are never removed here; callers clear recipientItems before switching
	 * schools.
	 */
	public void loadRecipients()
	{
		if (subjectList.getAdapter() == null)
		{
			SchoolOrDependentAdapter adapter = new SchoolOrDependentAdapter(this, recipientItems, new RecipientSelector(this, 0));
			subjectList.setAdapter(adapter);
		}
		
		// limit recipient objects to the selected school
		if (school != null)
		{
			// check all sources of data and add if new
			for (Dependent dependent : galtafen.state.getDependents())
			{
				if (dependent.school == null || dependent.school.getExternalId() == null || dependent.school.getExternalId().equals(school.getExternalId()) == false)
				{
					continue;
				}
	
				boolean exists = false;
				for (Object existingRecipient : recipientItems)
				{
					if ((existingRecipient instanceof Dependent) && ((Dependent)existingRecipient).id.equals(dependent.id))
					{
						exists = true;
						break;
					}
				}
				
				if (exists == false)
				{
					// Only newly added dependents are reset, so dependents already in the list
					// keep their ticks when selection mode ends.
					dependent.isSelected = false;
					recipientItems.add(dependent);
				}
			}
			
			Collections.sort(recipientItems, new NameComparator(0));
			
			// After sorting, a String can only be last, so checking the last item stops a second
			// header being added.
			if ((recipientItems.get(recipientItems.size() - 1) instanceof String) == false)
			{
				String headerStr = "This is about something else";
				recipientItems.add(headerStr);
			}
	
			subjectList.getAdapter().notifyDataSetChanged();
			subjectList.scrollBy(0, +1); // force refresh
			subjectList.scrollBy(0, -1);
		}
	}
	
	/**
	 * Replaces toLabel's layout params with new ones that are 60dp wide, with a 12dp right margin
	 * and the given top margin in dp. For example, 13 at density 2.0 gives 26px. Any layout rules
	 * on the old params are dropped.
	 */
	public void setToMargin(int margin)
	{
		Resources res = host.getResources();
		int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, res.getDisplayMetrics());
		int height = ViewGroup.LayoutParams.WRAP_CONTENT;
		int rightMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, res.getDisplayMetrics());
		int topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, margin, res.getDisplayMetrics());
		ViewGroup.MarginLayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
	    layoutParams.setMargins(0, topMargin, rightMargin, 0);
	    toLabel.setLayoutParams(layoutParams);
	}

	// show progressively revealed sections as details are populated in the form
	public void updateLayout()
	{
		Transition fade = new AutoTransition();
		// A new listener on each transition keeps transitioning true for exactly this animation's
		// run.
		fade.addListener(new FormTransitionListener(this));
		TransitionManager.beginDelayedTransition(rootLayout, fade);
		
		if (school == null)
		{
			selectSchoolLabel.setVisibility(View.VISIBLE);
			anotherPanel.setVisibility(View.VISIBLE);
			replyPanel.setVisibility(View.GONE);
			aboutAllPanel.setVisibility(View.GONE);
			setToMargin(1);
		}
		else
		{
			selectSchoolLabel.setVisibility(View.GONE);
			anotherPanel.setVisibility(View.GONE);
			aboutAllPanel.setVisibility(View.VISIBLE);
			setToMargin(13);
			
			// The reply panel appears once a dependent is ticked or the subject path is taken; the
			// subject panel appears only on the subject path.
			if (selectedRecipients.size() <= 0 && !showingSubject)
			{
				replyPanel.setVisibility(View.GONE);
				aboutTextPanel.setVisibility(View.GONE);
			}
			else
			{
				replyPanel.setVisibility(View.VISIBLE);
				
				if (showingSubject)
				{
					aboutTextPanel.setVisibility(View.VISIBLE);
				}
				else
				{
					aboutTextPanel.setVisibility(View.GONE);
				}
			}
		}
	}
	
	/**
	 * Valid requires a school, a subject of 1 to 40 characters when no dependent is ticked, and a
	 * message of 1 to 2048 characters. It tints the send icon to match and returns the result,
	 * which the send tap checks before building a request.
	 */
	public boolean isFormValid()
	{
		boolean valid = false;
		if (school != null)
		{
			boolean allValid = true;
			boolean[] validationResults = new boolean[2];
			
			// is the recipient selected for multi or subject for single
			boolean subjectOrRecipientSet = true;
			if (selectedRecipients.size() <= 0)
			{
				String subject = subjectInput.getText().toString();
				String errorCode = null;
				if ((subject == null || subject.length() == 0))
				{
					errorCode = "subject:missing";
				}
				else if (subject.length() > 40)
				{
					errorCode = "subject:tooLong";
				}
				String errorMessage = ValidationMessages.messageFor(errorCode);
				if (subjectEdited)
				{
					FieldErrors.showError(subjectInput, errorMessage);
				}
				// The pass or fail result comes from errorMessage, not errorCode: the field passes
				// only when messageFor returns null.
				subjectOrRecipientSet = errorMessage == null;
				if (!subjectOrRecipientSet) allValid = false;
			}
			validationResults[0] = subjectOrRecipientSet;

			// is the message valid
			String message = messageInput.getText().toString();
			String errorCode = null;
			if ((message == null || message.length() == 0))
			{
				errorCode = "text:missing";
			}
			else if (message.length() > 2048)
			{
				errorCode = "text:tooLong";
			}
			String errorMessage = ValidationMessages.messageFor(errorCode);
			if (messageEdited)
			{
				FieldErrors.showError(messageInput, errorMessage);
			}
			boolean messageValid = errorMessage == null;
			if (!messageValid) allValid = false;
			validationResults[1] = messageValid;

			// update form state
			for (int i = 0; i < 2; i++)
			{
				if (validationResults[i] == false)
				{
					allValid = false;
					break;
				}
			}
			valid = allValid;
		}
		
		// visual state for the send button
		if (valid == false)
		{
			// An invalid form tints the icon with sLowlight; a null filter restores its normal
			// look.
			int inactiveColor = host.getResources().getColor(R.color.sLowlight);
			sendIcon.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_ATOP);
		}
		else
		{
			sendIcon.setColorFilter(null);
		}
		
		return valid;
	}
}
