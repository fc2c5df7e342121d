package app.widget;

import android.view.View;

/**
 * The app's merged click listener; kind picks the owner and what a click does.
 */
public final class ToggleDetailListener implements View.OnClickListener {

    public final Object owner;
    public final int kind;

    public ToggleDetailListener(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public void onClick(View v) {
        switch (kind) {
            case 4: {
                // Shows or hides the detail text under the clicked row.
                View detail = (View) owner;
                detail.setVisibility(detail.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                break;
            }
            default:
                break;
        }
    }
}
