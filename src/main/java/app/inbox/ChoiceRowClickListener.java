/*
 * Handles a tap on one row of a choice list by toggling that option's id in the fragment's shared
 * selectedIds list, then having the fragment restyle the row and set the Next button from the new
 * selection.
 */
package app.inbox;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.galtafen.model.questions.AnswerOption;
import org.galtafen.model.questions.ChoiceQuestion;

public final class ChoiceRowClickListener implements View.OnClickListener {
    public final AnswerOption option;
    public final QuestionsFragment fragment;
    public final ChoiceQuestion question;
    public final TextView label;
    public final ImageView tick;

    public ChoiceRowClickListener(QuestionsFragment fragment, ChoiceQuestion question,
                                 AnswerOption option, TextView label, ImageView tick) {
        this.fragment = fragment;
        this.question = question;
        this.option = option;
        this.label = label;
        this.tick = tick;
    }

    @Override
    public final void onClick(View v) {
        // For single-selection questions the list is cleared first and the option's branch target
        // is applied. Because the id is then absent, the toggle below always adds it, leaving
        // exactly this one id selected.
        if (this.question.isSingleSelection) {
            this.fragment.selectedIds.clear();
            QuestionsFragment.applyNextQuestionId(this.fragment, this.option);
        }
        if (this.fragment.selectedIds.contains(this.option.id)) {
            this.fragment.selectedIds.remove(this.option.id);
        } else {
            this.fragment.selectedIds.add(this.option.id);
        }
        this.fragment.updateRowSelection(this.option.id, this.label, this.tick);
    }
}
