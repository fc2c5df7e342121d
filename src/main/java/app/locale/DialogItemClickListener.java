/*
 * Handles row clicks for two owners, chosen by kind. Kind 0 forwards the position to a dialog's
 * click listener and dismisses the dialog unless it is single-choice. Any other kind selects the
 * row in a spinner, re-fires the spinner's own item-click listener if one is set, and closes the
 * popup.
 */
package app.locale;

import android.view.View;
import android.widget.AdapterView;

public final class DialogItemClickListener implements AdapterView.OnItemClickListener {
    public final Object extra;
    public final int kind;
    public final Object owner;

    public DialogItemClickListener(Object owner, int kind, Object extra) {
        this.kind = kind;
        this.owner = owner;
        this.extra = extra;
    }

    @Override
    public final void onItemClick(AdapterView adapterView, View view, int position, long id) {
        switch (this.kind) {
            case 0:
                DialogParams dialogParams = (DialogParams) this.owner;
                dialogParams.onClickListener.onClick(((DialogController) this.extra).dialog, position);
                // Single-choice dialogs stay open after a pick; other lists close on the first
                // click.
                if (!dialogParams.isSingleChoice) {
                    ((DialogController) this.extra).dialog.dismiss();
                    return;
                }
                return;
            default:
                SpinnerPopup popup = (SpinnerPopup) this.owner;
                popup.spinner.setSelection(position);
                // The click is re-fired only when a listener exists, passing the adapter's id for
                // that position.
                if (popup.spinner.getOnItemClickListener() != null) {
                    popup.spinner.performItemClick(view, position, popup.adapter.getItemId(position));
                }
                popup.dismiss();
                return;
        }
    }
}
