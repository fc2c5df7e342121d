package app.locale;

import android.content.DialogInterface;

/**
 * The list settings of an alert dialog that RowAdapter, CheckedItemClickListener and
 * DialogItemClickListener read (AppCompat's AlertController.AlertParams is not public).
 */
public class DialogParams {
    public boolean[] checkedItems;
    public DialogInterface.OnMultiChoiceClickListener onCheckboxClickListener;
    public DialogInterface.OnClickListener onClickListener;
    public boolean isSingleChoice;
}
