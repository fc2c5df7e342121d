package app.locale;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import org.galtafen.activities.AddChildActivity;

/**
 * Click listener of RowAdapter; kind 10 is the add-child row of the person list, which opens
 * AddChildActivity from the activity that shows the list.
 */
public final class ActionClickListener implements View.OnClickListener {

    public final Object owner;
    public final int kind;

    public ActionClickListener(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        switch (kind) {
            case 10: {
                Context context = (Context) ((RowAdapter) owner).host;
                context.startActivity(new Intent(context, AddChildActivity.class));
                break;
            }
        }
    }
}
