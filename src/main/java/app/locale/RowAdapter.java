/*
 * List adapter with three modes fixed at construction. Mode 0 backs a multi-choice dialog list and
 * restores its checked rows. Mode 1 shows guidance rows mixed with plain text rows. Mode 2 shows
 * people with an add-child button row appended. Modes 1 and 2 use two view types and recycle rows
 * through holder objects stored as view tags, so getItemViewType, getViewTypeCount and the
 * inflated layouts must agree. The data and host fields change type by mode: dialog params and the
 * list view for mode 0, the item list and the context otherwise.
 */
package app.locale;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import android.widget.ListView;

import app.data.ImageLoader;
import app.data.ImageManager;
import app.ui.ButtonHolder;
import app.ui.DetailHolder;
import app.ui.PersonRowHolder;
import app.ui.TextHolder;

import java.util.ArrayList;

import org.galtafen.activities.ViewGuidanceActivity;
import org.galtafen.app.R;
import org.galtafen.model.AbsenceGuidance;
import org.galtafen.model.Person;

import app.util.FieldErrors;

public final class RowAdapter extends ArrayAdapter {
    /**
     * DialogParams in mode 0; the item list in modes 1 and 2.
     */
    public final Object data;
    /**
     * The ListView in mode 0; the context passed in for the other modes.
     */
    public final Object host;
    public final int mode;

    public RowAdapter(DialogParams params, Context context, int resource, CharSequence[] items, ListView listView) {
        // android.R.id.text1 names the text view inside each row layout that shows the item.
        super(context, resource, android.R.id.text1, items);
        this.mode = 0;
        this.data = params;
        this.host = listView;
    }

    public RowAdapter(Context context, int resource, ArrayList items, int mode) {
        super(context, resource, items);
        this.mode = mode;
        // getView casts this context to ViewGuidanceActivity for mode 1 and to FragmentActivity
        // for mode 2, so it must be of that type.
        this.host = context;
        this.data = items;
    }

    @Override
    public final int getCount() {
        switch (this.mode) {
            case 2:
                // one extra row for the "add child" button
                return ((ArrayList) this.data).size() + 1;
            default:
                // Modes 0 and 1 have exactly one row per item.
                return super.getCount();
        }
    }

    @Override
    public final int getItemViewType(int position) {
        switch (this.mode) {
            case 1:
                boolean isGuidance = true;
                Object item = ((ArrayList) this.data).get(position);
                // Anything that is not an AbsenceGuidance, such as a String disclaimer, gets type
                // 0 and is later shown as plain text.
                if (item == null || (item instanceof String) || !(item instanceof AbsenceGuidance)) {
                    isGuidance = false;
                }
                return isGuidance ? 1 : 0;
            case 2:
                // Example: with 3 people, positions 0 to 2 are type 0 and position 3 is the button
                // row.
                return position >= ((ArrayList) this.data).size() ? 1 : 0;
            default:
                return super.getItemViewType(position);
        }
    }

    @Override
    public final View getView(int position, View view, ViewGroup viewGroup) {
        switch (this.mode) {
            case 0: {
                // The base adapter builds the text row, and the list's checked state is then set
                // from the params array. Only true entries are applied; unchecked rows are left as
                // the list has them.
                View itemView = super.getView(position, view, viewGroup);
                boolean[] checked = ((DialogParams) this.data).checkedItems;
                if (checked != null && checked[position]) {
                    ((ListView) this.host).setItemChecked(position, true);
                }
                return itemView;
            }
            case 1: {
                int itemViewType = getItemViewType(position);
                // Rows are inflated only when no view is offered for reuse. The view-type contract
                // makes sure a reused view carries the holder matching its type.
                if (view == null) {
                    LayoutInflater layoutInflater = ((Activity) this.host).getLayoutInflater();
                    if (itemViewType == 0) {
                        view = layoutInflater.inflate(R.layout.list_row_guidance_disclaimer, viewGroup, false);
                        TextHolder textHolder = new TextHolder();
                        textHolder.text = (TextView) view.findViewById(R.id.tvText);
                        view.setTag(textHolder);
                    } else if (itemViewType == 1) {
                        view = layoutInflater.inflate(R.layout.list_row_guidance, viewGroup, false);
                        DetailHolder detailHolder = new DetailHolder();
                        detailHolder.illness = (TextView) view.findViewById(R.id.tvGuidanceIllness);
                        detailHolder.relevance = (TextView) view.findViewById(R.id.tvGuidanceRelevance);
                        detailHolder.fullText = (TextView) view.findViewById(R.id.tvGuidanceFullText);
                        detailHolder.otherNotes = (TextView) view.findViewById(R.id.tvOtherNotes);
                        detailHolder.source = (TextView) view.findViewById(R.id.tvGuidanceSource);
                        view.setTag(detailHolder);
                    }
                }
                if (itemViewType == 0) {
                    ((TextHolder) view.getTag()).text.setText((String) ((ArrayList) this.data).get(position));
                } else if (itemViewType == 1) {
                    DetailHolder detailHolder = (DetailHolder) view.getTag();
                    AbsenceGuidance absenceGuidance = (AbsenceGuidance) ((ArrayList) this.data).get(position);
                    Person activePerson = ((ViewGuidanceActivity) this.host).activePerson;
                    // With no active person, the guidance text uses "Your child" in place of a
                    // first name.
                    String name = activePerson == null ? "Your child" : activePerson.firstName;
                    detailHolder.illness.setText(absenceGuidance.matchedComplaint.mostCommonNounPhrase);
                    detailHolder.relevance.setText(absenceGuidance.getRelevanceText());
                    detailHolder.fullText.setText(absenceGuidance.getFullGuidanceText(name));
                    // The notes row is hidden for null or empty notes and shown again otherwise.
                    // Both branches are needed because reused rows keep the visibility last set.
                    if (absenceGuidance.notes == null || absenceGuidance.notes.isEmpty()) {
                        detailHolder.otherNotes.setVisibility(View.GONE);
                    } else {
                        detailHolder.otherNotes.setText("Other notes: " + absenceGuidance.notes);
                        detailHolder.otherNotes.setVisibility(View.VISIBLE);
                    }
                    detailHolder.source.setText("Source: " + absenceGuidance.source.shortName);
                }
                return view;
            }
            default: {
                int itemViewType = getItemViewType(position);
                if (view == null) {
                    // Inflates from the parent's context, since this branch does not use the host
                    // as an Activity.
                    LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
                    if (itemViewType == 0) {
                        view = inflater.inflate(R.layout.list_row_who_person, viewGroup, false);
                        PersonRowHolder personRowHolder = new PersonRowHolder();
                        personRowHolder.rowImageContainer = (RelativeLayout) view.findViewById(R.id.rlImage);
                        personRowHolder.rowImage = (ImageView) view.findViewById(R.id.ivImage);
                        personRowHolder.rowFullName = (TextView) view.findViewById(R.id.tvFullName);
                        view.setTag(personRowHolder);
                    } else if (itemViewType == 1) {
                        view = inflater.inflate(R.layout.list_row_add_child_clear, viewGroup, false);
                        ButtonHolder buttonHolder = new ButtonHolder();
                        buttonHolder.button = (Button) view.findViewById(R.id.btnAddChild);
                        view.setTag(buttonHolder);
                    }
                }
                if (itemViewType == 0) {
                    PersonRowHolder personRowHolder = (PersonRowHolder) view.getTag();
                    Person rowPerson = (Person) ((ArrayList) this.data).get(position);
                    personRowHolder.rowFullName.setText(rowPerson.fullName);
                    androidx.fragment.app.FragmentActivity activity = (androidx.fragment.app.FragmentActivity) this.host;
                    // The image load is started on every bind, so a reused row is given this
                    // person's image.
                    ImageLoader.loadImage(activity, (ImageManager) com.bumptech.glide.Glide.with(activity), rowPerson.getProfileUrl(activity), R.drawable.icon_dep_150).into(personRowHolder.rowImage);
                    FieldErrors.applyPersonColour(activity, personRowHolder.rowImageContainer.getBackground(), rowPerson);
                } else if (itemViewType == 1) {
                    ((ButtonHolder) view.getTag()).button.setOnClickListener(new ClickListener(this, 10));
                }
                return view;
            }
        }
    }

    @Override
    public final int getViewTypeCount() {
        switch (this.mode) {
            case 1:
            case 2:
                // Two types, matching the 0 and 1 that getItemViewType returns; the mode-0 list
                // keeps the base count.
                return 2;
            default:
                return super.getViewTypeCount();
        }
    }
}
