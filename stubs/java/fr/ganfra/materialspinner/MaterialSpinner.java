/*
 * Imitates the library's spinner only as far as a grey hint row at position 0 ahead of the wrapped
 * adapter's rows; unlike the library's widget, it draws no floating label, underline or error
 * text.
 */
package fr.ganfra.materialspinner;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

/**
 * Stand-in for the MaterialSpinner widget (fr.ganfra.materialspinner), which is not served: a
 * Spinner whose first row (position 0) is a hint taken from android:hint. The adapter's items
 * follow from position 1, and getSelectedItem() is null while the hint is selected.
 */
public class MaterialSpinner extends Spinner {

    private CharSequence hint;

    public MaterialSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.hint});
        hint = a.getText(0);
        a.recycle();
    }

    @Override
    public void setAdapter(SpinnerAdapter adapter) {
        super.setAdapter(new HintAdapter(adapter));
    }

    /**
     * Puts the hint row before the wrapped adapter's rows.
     */
    private final class HintAdapter extends BaseAdapter {

        private final SpinnerAdapter items;

        HintAdapter(SpinnerAdapter items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.getCount() + 1;
        }

        @Override
        public Object getItem(int position) {
            return position == 0 ? null : items.getItem(position - 1);
        }

        @Override
        public long getItemId(int position) {
            return position == 0 ? -1 : items.getItemId(position - 1);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return position == 0 ? hintView(parent, false) : items.getView(position - 1, null, parent);
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            return position == 0 ? hintView(parent, true) : items.getDropDownView(position - 1, null, parent);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            super.registerDataSetObserver(observer);
            items.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            super.unregisterDataSetObserver(observer);
            items.unregisterDataSetObserver(observer);
        }

        private View hintView(ViewGroup parent, boolean dropDown) {
            View view = items.getCount() > 0
                    ? (dropDown ? items.getDropDownView(0, null, parent) : items.getView(0, null, parent))
                    : null;
            TextView text = view instanceof TextView ? (TextView) view : new TextView(getContext());
            text.setText(hint);
            text.setTextColor(Color.GRAY);
            return text;
        }
    }
}
