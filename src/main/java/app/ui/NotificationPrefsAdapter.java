/*
 * ListView adapter for the notification preferences screen. Position 0 is a fixed text header, and
 * each later position maps to items[position - 1], either a SchoolHeaderItem section title or a
 * NotificationPref. Rows are inflated once per view type, tagged with a holder and reused;
 * preference rows get a PrefClickListener on the row and a PrefCheckListener on the switch, which
 * pass changes to the fragment's saveChange.
 */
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

public final class NotificationPrefsAdapter extends ArrayAdapter {
    public final Context context;
    public final GaltafenApp app;
    public final NotificationPrefsFragment fragment;
    /**
     * The same list handed to ArrayAdapter; it holds section headers and preferences but no entry
     * for the top header.
     */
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
        // An empty list still yields one row, the header.
        return this.items.size() + 1;
    }

    @Override
    public final int getItemViewType(int position) {
        if(position == 0) {
            return 0;
        }
        // Example: position 3 reads items[2]; a SchoolHeaderItem gives type 1 and any other object
        // type 2, which getView then casts to NotificationPref.
        return this.items.get(position - 1) instanceof SchoolHeaderItem ? 1 : 2;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        int itemViewType = this.getItemViewType(position);
        View view = convertView;
        // Inflation happens only without a recycled view; ListView hands back views of the same
        // type, which is why getViewTypeCount must report all three.
        if(view == null) {
            // The cast holds because context is the activity given to the constructor.
            LayoutInflater inflater = ((Activity)this.context).getLayoutInflater();
            switch(itemViewType) {
                case 0:
                    view = inflater.inflate(R.layout.list_row_np_list_header, parent, false);
                    HeaderHolder headerHolder = new HeaderHolder();
                    headerHolder.header = view.findViewById(R.id.tvHeader);
                    view.setTag(headerHolder);
                    break;
                case 1:
                    view = inflater.inflate(R.layout.list_row_np_section_header, parent, false);
                    SectionHolder sectionHolder = new SectionHolder();
                    sectionHolder.header = view.findViewById(R.id.tvHeader);
                    view.setTag(sectionHolder);
                    break;
                case 2:
                    view = inflater.inflate(R.layout.list_row_np_preference, parent, false);
                    PrefHolder prefHolder = new PrefHolder();
                    prefHolder.row = view.findViewById(R.id.llRow);
                    prefHolder.colourBar = view.findViewById(R.id.vCategoryColour);
                    prefHolder.categoryName = view.findViewById(R.id.tvCategoryName);
                    prefHolder.toggle = view.findViewById(R.id.switchWidget);
                    view.setTag(prefHolder);
                    break;
            }
        }
        switch(itemViewType) {
            case 0:
                HeaderHolder headerHolder = (HeaderHolder)view.getTag();
                // Wording follows the logged-in user's dependent count: zero gives the
                // add-your-children text, any other count the instructions.
                if(this.app.state.getLoginResponse().userInfo.getDependentCount() == 0) {
                    headerHolder.header.setText("When you add your children to Pupilnet, you’ll be able to adjust your notification preferences here.");
                }
                else {
                    headerHolder.header.setText("Use the following options to enable or disable notifications of messages for each of your children’s schools.");
                }
                break;
            case 1:
                SectionHolder sectionHolder = (SectionHolder)view.getTag();
                // The title comes from the same items entry that getItemViewType classed as type
                // 1.
                sectionHolder.header.setText(((SchoolHeaderItem)this.items.get(position - 1)).title);
                break;
            case 2:
                NotificationPrefs.NotificationPref notificationPref = (NotificationPrefs.NotificationPref)this.items.get(position - 1);
                PrefHolder prefHolder = (PrefHolder)view.getTag();
                // Listeners are rebuilt on every bind so a recycled row acts on the preference it
                // now shows, not the one it held before.
                prefHolder.row.setOnClickListener(new PrefClickListener(notificationPref, prefHolder));
                prefHolder.colourBar.setBackgroundColor(notificationPref.category.getColour());
                prefHolder.categoryName.setText(notificationPref.category.name);
                // The new check listener is set before setChecked, so if the reused switch changes
                // state it fires for this row's preference; PrefCheckListener acts only when the
                // switch is shown.
                prefHolder.toggle.setOnCheckedChangeListener(new PrefCheckListener(this, notificationPref));
                prefHolder.toggle.setChecked(notificationPref.getEnabled());
                break;
        }
        return view;
    }

    @Override
    public final int getViewTypeCount() {
        // Must match the three types 0 to 2 returned by getItemViewType.
        return 3;
    }
}
