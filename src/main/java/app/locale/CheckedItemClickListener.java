/*
 * Keeps a multi-choice dialog's checked-state array in step with the list view on each row click,
 * then reports the click and the row's new checked state to the dialog's checkbox listener.
 */
package app.locale;

import android.view.View;
import android.widget.AdapterView;

import android.widget.ListView;

public final class CheckedItemClickListener implements AdapterView.OnItemClickListener {
    public final DialogParams params;
    public final DialogController controller;
    public final ListView listView;

    public CheckedItemClickListener(DialogParams params, ListView listView, DialogController controller) {
        this.params = params;
        this.listView = listView;
        this.controller = controller;
    }

    @Override
    public final void onItemClick(AdapterView adapterView, View view, int position, long id) {
        boolean[] checked = this.params.checkedItems;
        if (checked != null) {
            // The list view has already toggled the row's choice state before calling this
            // listener, so that state is copied. With no array, only the listener is told.
            checked[position] = this.listView.isItemChecked(position);
        }
        this.params.onCheckboxClickListener.onClick(this.controller.dialog, position, this.listView.isItemChecked(position));
    }
}
