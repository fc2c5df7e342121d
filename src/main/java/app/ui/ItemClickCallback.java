/*
 * Receives a tapped row's position, its data object and the tapped view.
 */
package app.ui;

import android.view.View;

public interface ItemClickCallback {
    public abstract void onItemClick(Integer position, Object item, View v);
}
