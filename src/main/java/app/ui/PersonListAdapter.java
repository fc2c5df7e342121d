/*
 * Shows a list of people followed by one add-child button row, using two view types that ListView
 * keeps apart when recycling. getCount and getItemViewType decide which positions are people and
 * which is the button. getView builds a row, or reuses one through its tag holder, before filling
 * it. A person who is a User is labelled You, and others show their full name.
 */
package app.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import app.data.ImageLoader;
import app.data.ImageManager;
import app.locale.ClickListener;

import com.bumptech.glide.Glide;
import app.util.FieldErrors;

import org.galtafen.app.R;
import org.galtafen.app.GaltafenApp;
import org.galtafen.model.Person;
import org.galtafen.model.User;

public final class PersonListAdapter extends ArrayAdapter {
    public final androidx.fragment.app.Fragment fragment;
    /**
     * The list passed to the constructor and to ArrayAdapter; getView reads people from it
     * directly by position.
     */
    public final ArrayList people;
    public final Context context;

    public final GaltafenApp app;

    public PersonListAdapter(androidx.fragment.app.Fragment fragment, ArrayList people) {
        super(fragment.requireContext(), 0, people);
        this.context = fragment.requireContext();
        this.fragment = fragment;
        this.people = people;
        this.app = (GaltafenApp) this.context.getApplicationContext();
    }

    @Override
    public final int getCount() {
        // With exactly 8 people the add row is left off; otherwise there is one extra row, so 3
        // people give a count of 4.
        if (this.people.size() == 8) {
            return 8;
        }
        return this.people.size() + 1;
    }

    @Override
    public final int getItemViewType(int position) {
        // Any position past the last person, which is the trailing add row, is type 1.
        if (position < this.people.size()) {
            return 0;
        }
        return 1;
    }

    @Override
    public final View getView(int position, View view, ViewGroup viewGroup) {
        int itemViewType = getItemViewType(position);
        // A recycled view from ListView already carries the holder for its type as its tag, so
        // only new rows are inflated and looked up.
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
            if (itemViewType == 0) {
                PersonViewHolder personViewHolder = new PersonViewHolder();
                View personView = inflater.inflate(R.layout.list_row_person, viewGroup, false);
                personViewHolder.imageContainer = (RelativeLayout) personView.findViewById(R.id.rlImage);
                personViewHolder.image = (ImageView) personView.findViewById(R.id.ivImage);
                personViewHolder.fullName = (TextView) personView.findViewById(R.id.tvFullName);
                personView.setTag(personViewHolder);
                view = personView;
            } else if (itemViewType == 1) {
                AddChildHolder addChildHolder = new AddChildHolder();
                View addChildView = inflater.inflate(R.layout.list_row_add_child_solid, viewGroup, false);
                addChildHolder.button = (Button) addChildView.findViewById(R.id.btnAddChild);
                addChildView.setTag(addChildHolder);
                view = addChildView;
            }
        }
        if (itemViewType == 0) {
            PersonViewHolder personViewHolder = (PersonViewHolder) view.getTag();
            Person person = (Person) this.people.get(position);
            int placeholder;
            // User entries get the user placeholder; all other people get the second placeholder.
            if (person instanceof User) {
                personViewHolder.fullName.setText("You");

                placeholder = R.drawable.icon_user_150;
            } else {
                personViewHolder.fullName.setText(person.fullName);

                placeholder = R.drawable.icon_dep_150;
            }
            ImageManager imageManager = (ImageManager) Glide.with(fragment);
            ImageLoader.loadImage(context, imageManager, person.getProfileUrl(context), placeholder).into(personViewHolder.image);
            // The image container's background and the person are passed to
            // FieldErrors.applyPersonColour on every bind.
            FieldErrors.applyPersonColour(context, personViewHolder.imageContainer.getBackground(), person);
        } else if (itemViewType == 1) {
            AddChildHolder addChildHolder = (AddChildHolder) view.getTag();
            // A new ClickListener is attached on every bind of the add row.
            addChildHolder.button.setOnClickListener(new ClickListener(this, 8));
        }
        return view;
    }

    @Override
    public final int getViewTypeCount() {
        // Must stay 2 to match the two values getItemViewType returns.
        return 2;
    }
}
