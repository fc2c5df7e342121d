package app.ui;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.List;

import app.activity.GaltafenActivityBase;
import app.items.SchoolHeaderItem;
import org.galtafen.app.R;
import org.galtafen.app.GaltafenApp;
import org.galtafen.fragments.NotificationPrefsFragment;
import org.galtafen.model.messages.NotificationPrefs;

/**
 * Rows are a header at position 0, followed by items, which mix SchoolHeaderItem sections and
 * NotificationPref rows. Position p shows items.get(p - 1), so 5 items give 6 rows.
 */
public final class NotificationPrefsAdapter extends ArrayAdapter {
    public final Context context;
    public final GaltafenApp app;
    public final NotificationPrefsFragment fragment;
    public final List items;

    public NotificationPrefsAdapter(GaltafenActivityBase activity, ArrayList prefs, NotificationPrefsFragment fragment) {
        super(activity, 0, prefs);
        this.context = activity;
        this.items = prefs;
        this.fragment = fragment;
        Context applicationContext = activity.getApplicationContext();
        // The application object must be a GaltafenApp, or this cast throws.
        this.app = (GaltafenApp) applicationContext;
    }

    // One extra row for the list header
    @Override
    public final int getCount() {
        return this.items.size() + 1;
    }

    /**
     * 0 is the header and 1 a SchoolHeaderItem. 2 is anything else, which getView casts to
     * NotificationPref.
     */
    @Override
    public final int getItemViewType(int position) {
        if(position == 0) {
            return 0;
        }
        return this.items.get(position - 1) instanceof SchoolHeaderItem ? 1 : 2;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        int itemViewType = this.getItemViewType(position);
        View view = convertView;
        // Inflates only when no recycled view is given. ListView recycles by view type, so a
        // reused view's tag already holds the matching holder.
        if(view == null) {
            LayoutInflater inflater = ((Activity)this.context).getLayoutInflater();
            switch(itemViewType) {
                case 0:
                    view = inflater.inflate(R.layout.list_row_np_list_header, parent, false);
                    HeaderHolder holder = new HeaderHolder();
                    holder.header = view.findViewById(R.id.tvHeader);
                    view.setTag(holder);
                    break;
                case 1:
                    view = inflater.inflate(R.layout.list_row_np_section_header, parent, false);
                    SectionHolder holder1 = new SectionHolder();
                    holder1.header = view.findViewById(R.id.tvHeader);
                    view.setTag(holder1);
                    break;
                case 2:
                    view = inflater.inflate(R.layout.list_row_np_preference, parent, false);
                    PrefHolder holder2 = new PrefHolder();
                    holder2.row = view.findViewById(R.id.llRow);
                    holder2.colourBar = view.findViewById(R.id.vCategoryColour);
                    holder2.categoryName = view.findViewById(R.id.tvCategoryName);
                    holder2.toggle = view.findViewById(R.id.switchWidget);
                    view.setTag(holder2);
                    break;
            }
        }
        switch(itemViewType) {
            case 0:
                HeaderHolder holder3 = (HeaderHolder)view.getTag();
                // With no dependents, the header explains that preferences appear once children
                // are added.
                if(this.app.state.getLoginResponse().userInfo.getDependentCount() == 0) {
                    holder3.header.setText("When you add your children to Pupilnet, you’ll be able to adjust your notification preferences here.");
                }
                else {
                    holder3.header.setText("Use the following options to enable or disable notifications of messages for each of your children’s schools.");
                }
                break;
            case 1:
                SectionHolder holder4 = (SectionHolder)view.getTag();
                holder4.header.setText(((SchoolHeaderItem)this.items.get(position - 1)).title);
                break;
            case 2:
                NotificationPrefs.NotificationPref notificationPref = (NotificationPrefs.NotificationPref)this.items.get(position - 1);
                PrefHolder holder5 = (PrefHolder)view.getTag();
                // Listeners are replaced on every bind, because a recycled row may have shown a
                // different preference.
                holder5.row.setOnClickListener(new PrefClickListener(notificationPref, holder5));
                holder5.colourBar.setBackgroundColor(notificationPref.category.getColour());
                holder5.categoryName.setText(notificationPref.category.name);
                // Attached before setChecked so that the call reaches this row's listener rather
                // than the previous preference's.
                holder5.toggle.setOnCheckedChangeListener(new PrefCheckListener(this, notificationPref));
                holder5.toggle.setChecked(notificationPref.getEnabled());
                break;
        }
        return view;
    }

    /**
     * Must equal the number of distinct values getItemViewType returns.
     */
    @Override
    public final int getViewTypeCount() {
        return 3;
    }
}
