/*
 * Records a number-picker answer: on each change, the fragment's selection is replaced by the
 * value at index newVal, stored as text, and Next is enabled.
 */
package app.inbox;

import android.widget.NumberPicker;

import org.galtafen.model.questions.RangeQuestion;

public final class RangePickerListener implements NumberPicker.OnValueChangeListener {
    public final QuestionsFragment fragment;
    public final RangeQuestion question;

    public RangePickerListener(QuestionsFragment fragment, RangeQuestion question) {
        this.fragment = fragment;
        this.question = question;
    }

    @Override
    public final void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        this.fragment.nextButton.setEnabled(true);
        this.fragment.selectedIds.clear();
        this.fragment.selectedIds.add(this.question.options.get(newVal).toString());
    }
}
