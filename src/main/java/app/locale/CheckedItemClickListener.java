package app.locale;

import android.view.View;
import android.widget.AdapterView;

import android.widget.ListView;

public final class CheckedItemClickListener implements AdapterView.OnItemClickListener {
    public final DialogParams params;
    public final DialogController controller;
    public final ListView listView;

    public CheckedItemClickListener(DialogParams dialogParams, ListView recycleListView, DialogController dialogController) {
        this.params = dialogParams;
        this.listView = recycleListView;
        this.controller = dialogController;
    }

    @Override
    public final void onItemClick(AdapterView adapterView, View view, int i, long j) {
        // The list view's checked state is copied into params before the callback runs, so both
        // agree. When the array is null, the callback still fires.
        boolean[] checked = this.params.checkedItems;
        if (checked != null) {
            checked[i] = this.listView.isItemChecked(i);
        }
        this.params.onCheckboxClickListener.onClick(this.controller.dialog, i, this.listView.isItemChecked(i));
    }
}
