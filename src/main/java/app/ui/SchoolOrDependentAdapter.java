/*
 * RecyclerView adapter that works in one of two modes fixed by its constructor. Mode 0 shows
 * School objects in SchoolHolder rows; mode 1 shows Dependent objects with a selection icon, and
 * plain String rows, both in DependentHolder rows. Both modes use one items list for the count and
 * stable ids, and each bound row gets a RowClickListener carrying this adapter, its holder, its
 * item and a code of 1 or 2.
 */
package app.ui;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import app.data.ImageLoader;
import app.data.ImageManager;
import app.inbox.NewMessageFragment;
import com.bumptech.glide.Glide;
import org.galtafen.app.R;
import org.galtafen.model.Dependent;
import org.galtafen.model.School;

public final class SchoolOrDependentAdapter extends RecyclerView.Adapter {
    /**
     * 0 for schools, 1 for dependents; each method switches on it, and any value other than 0
     * takes the dependent path.
     */
    public final int mode;
    public final Fragment fragment;
    public final ArrayList items;
    public final ItemClickCallback clickCallback;

    public SchoolOrDependentAdapter(Fragment fragment, ArrayList currentSchools, ItemClickCallback clickCallback) {
        super();
        this.mode = 0;
        this.fragment = fragment;
        this.items = currentSchools;
        this.clickCallback = clickCallback;
        // Stable ids are turned on in the constructor, before the adapter is attached to a
        // RecyclerView, while setting them is still allowed.
        this.setHasStableIds(true);
    }

    /**
     * Mode 1 needs a NewMessageFragment, because onBindViewHolder casts the fragment to it when binding a
     * Dependent.
     */
    public SchoolOrDependentAdapter(NewMessageFragment fragment, ArrayList data, ItemClickCallback clickCallback) {
        super();
        this.mode = 1;
        this.items = data;
        this.clickCallback = clickCallback;
        this.fragment = fragment;
        this.setHasStableIds(true);
    }

    @Override
    public final int getItemCount() {
        // Both branches count every entry, including String rows in mode 1.
        switch (this.mode) {
            case 0: {
                return this.items.size();
            }
            default: {
                return this.items.size();
            }
        }
    }

    @Override
    public final long getItemId(int position) {
        Object data;
        switch (this.mode) {
            case 0: {
                data = this.items.get(position);
                // The int hash of the external id widens to a long; items whose keys hash alike
                // get the same id.
                return ((School)data).getExternalId().hashCode();
            }
            default: {
                data = this.items.get(position);
                // String rows take their id from the text itself.
                if (data instanceof String) {
                    return data.hashCode();
                }
                return ((Dependent)data).id.hashCode();
            }
        }
    }

    /**
     * The holder's type follows the mode and matches the one created: SchoolHolder in mode 0,
     * DependentHolder otherwise.
     */
    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder rawHolder, int position) {
        ImageView image;
        switch (this.mode) {
            case 0: {
                SchoolHolder holder = (SchoolHolder)rawHolder;
                School school = (School)items.get(position);
                String name = school.fullName;
                holder.text.setText(name);
                image = holder.image;
                image.setVisibility(View.VISIBLE);
                // Glide.with(fragment) ties the load to the fragment's lifecycle.
                ImageLoader.loadImage(fragment.requireContext(), (ImageManager) Glide.with(fragment), school.getLogoPicUrl(fragment.requireContext()), R.drawable.school_placeholder).into(image);
                // Code 1 marks a school row; dependent and String rows in mode 1 use code 2.
                holder.root.setOnClickListener(new RowClickListener(this, holder, school, 1));
                return;
            }
            default:
                DependentHolder dependentHolder = (DependentHolder)rawHolder;
                Object item = items.get(position);
                if (item instanceof Dependent){
                    Dependent dependent = (Dependent) item;
                    NewMessageFragment messageFragment = (NewMessageFragment) fragment;
                    String fullName = dependent.fullName;
                    Resources res = messageFragment.getResources();
                    Drawable deselected = res.getDrawable(R.drawable.ic_about_unselected);
                    Drawable selected = res.getDrawable(R.drawable.ic_about_selected);
                    TransitionDrawable fade = new TransitionDrawable(new Drawable[]{deselected, selected});
                    fade.setCrossFadeEnabled(true);
                    // startTransition(0) jumps straight to the second layer, so selected
                    // dependents show the selected icon with no animation and others show the
                    // unselected one.
                    if(dependent.isSelected){
                        fade.startTransition(0);
                    }
                    dependentHolder.selection.setImageDrawable(fade);
                    image = dependentHolder.image;
                    dependentHolder.text.setText(fullName);
                    // When the fragment's inSelection flag is set the icon is hidden; both
                    // branches set visibility because holders are reused.
                    if (messageFragment.inSelection) {
                        dependentHolder.selection.setVisibility(View.GONE);
                    } else {
                        dependentHolder.selection.setVisibility(View.VISIBLE);
                    }

                    // Made visible again because a holder last used for a String row had its image
                    // hidden.
                    image.setVisibility(View.VISIBLE);
                    ImageLoader.loadImage(messageFragment.requireContext(), (ImageManager) Glide.with(messageFragment), dependent.getProfileUrl(messageFragment.requireContext()), R.drawable.icon_dep_150).into(image);
                } else {
                    // String rows show only their text, without icon or picture.
                    dependentHolder.text.setText((String)item);
                    dependentHolder.selection.setVisibility(View.GONE);
                    dependentHolder.image.setVisibility(View.GONE);
                }

                dependentHolder.root.setOnClickListener(new RowClickListener(this, dependentHolder, item, 2));
        }
    }

    /**
     * viewType is ignored; the layout and holder class follow mode alone, matching the casts in
     * onBindViewHolder.
     */
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (this.mode) {
            case 0: {
                view = inflater.inflate(R.layout.list_row_image_with_text, parent, false);
                return new SchoolHolder(view);
            }
            default: {
                view = inflater.inflate(R.layout.list_row_image_text_and_selection, parent, false);
                return new DependentHolder(view);
            }
        }
    }
}
