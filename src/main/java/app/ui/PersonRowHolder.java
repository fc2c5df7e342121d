/*
 * Plain holder for a row's image, its container layout and full-name text.
 */
package app.ui;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public final class PersonRowHolder {
    public ImageView rowImage;
    public RelativeLayout rowImageContainer;
    public TextView rowFullName;
}
