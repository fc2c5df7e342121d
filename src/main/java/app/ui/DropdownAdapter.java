/*
 * Lists strings in a dropdown with an optional header row. When header is set it takes position 0,
 * and every item shifts down one place and uses the item layout. For example, a header and 3 items
 * give a count of 4, and position 2 shows item 1.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import org.galtafen.app.R;

public final class DropdownAdapter extends ArrayAdapter {
    public int headerLayout;
    public String header = null;
    public int itemLayout = 0;
    /**
     * getView casts this to Activity to get its inflater, so it must be an Activity.
     */
    public Context context = null;

    public DropdownAdapter(Context context) {
        super(context, R.layout.list_row_dropdown);
        this.context = context;
        itemLayout = R.layout.list_row_dropdown;
        headerLayout = R.layout.list_row_dropdown_header;
    }

    @Override
    public final int getCount() {
        return this.header == null ? super.getCount() : super.getCount() + 1;
    }

    @Override
    public final int getItemViewType(int position) {
        return this.header != null && position == 0 ? 1 : 0;
    }

    @Override
    public final View getView(int position, View view, ViewGroup viewGroup) {
        int itemViewType = getItemViewType(position);
        TextView textView;
        String text;
        if (header == null) {
            text = (String) getItem(position);
        } else {
            text = position == 0 ? header : (String) getItem(position - 1);
        }
        // A new row is inflated on every call, and the passed-in view is not reused.
        LayoutInflater layoutInflater = ((Activity) this.context).getLayoutInflater();
        if (itemViewType == 0) {
            textView = (TextView) layoutInflater.inflate(this.itemLayout, viewGroup, false).findViewById(R.id.tvDropdown);
        } else {
            textView = (TextView) layoutInflater.inflate(this.headerLayout, viewGroup, false).findViewById(R.id.tvDropdown);
        }
        textView.setText(text);
        return textView;
    }

    @Override
    public final int getViewTypeCount() {
        // Matches the two types getItemViewType returns: 0 for items and 1 for the header.
        return 2;
    }
}
