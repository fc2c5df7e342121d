/*
 * Caches a person row's image, container and name views; PersonListAdapter stores it as the row's
 * tag.
 */
package app.ui;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public final class PersonViewHolder {
    public ImageView image;
    public RelativeLayout imageContainer;

    public TextView fullName;
}
