package app.locale;

import android.view.View;
import android.widget.AdapterView;

public final class DialogItemClickListener implements AdapterView.OnItemClickListener {
    public final Object extra;
    public final int kind;
    public final Object owner;

    public DialogItemClickListener(Object obj, int i, Object obj2) {
        this.kind = i;
        this.owner = obj;
        this.extra = obj2;
    }

    @Override
    public final void onItemClick(AdapterView adapterView, View view, int i, long j) {
        switch (this.kind) {
            case 0:
                DialogParams dialogParams = (DialogParams) this.owner;
                dialogParams.onClickListener.onClick(((DialogController) this.extra).dialog, i);
                DialogParams dialogParams2 = (DialogParams) this.owner;
                // Single-choice dialogs stay open after a click. Every other list dismisses the
                // dialog.
                if (!dialogParams2.isSingleChoice) {
                    ((DialogController) this.extra).dialog.dismiss();
                    return;
                }
                return;
            default:
                SpinnerPopup popup = (SpinnerPopup) this.owner;
                popup.spinner.setSelection(i);
                // The selection is always set and the popup is always dismissed. The click is
                // forwarded only when a listener is attached.
                if (popup.spinner.getOnItemClickListener() != null) {
                    AdapterView spinner = popup.spinner;
                    spinner.performItemClick(view, i, popup.adapter.getItemId(i));
                }
                popup.dismiss();
                return;
        }
    }
}
