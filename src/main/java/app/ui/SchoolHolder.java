/*
 * Caches the root, logo image and name text of a school row so SchoolOrDependentAdapter's mode 0
 * binds it without repeated lookups.
 */
package app.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.galtafen.app.R;

public final class SchoolHolder extends RecyclerView.ViewHolder {
    public final ImageView image;
    public final View root;
    public final TextView text;

    public SchoolHolder(View view) {
        super(view);
        this.root = view;
        this.image = view.findViewById(R.id.ivImage);
        this.text = view.findViewById(R.id.tvText);
    }
}
