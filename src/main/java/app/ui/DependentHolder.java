/*
 * Caches the views of one row for SchoolOrDependentAdapter in its mode 1, so binding skips
 * repeated lookups: the root takes clicks, plus the selection icon, picture and text.
 */
package app.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.galtafen.app.R;

public final class DependentHolder extends RecyclerView.ViewHolder {
    public final ImageView image;
    public final ImageView selection;
    public final TextView text;
    public final View root;

    public DependentHolder(View view) {
        super(view);
        this.root = view;
        this.selection = view.findViewById(R.id.ivSelection);
        this.image = view.findViewById(R.id.ivImage);
        this.text = view.findViewById(R.id.tvText);
    }
}
