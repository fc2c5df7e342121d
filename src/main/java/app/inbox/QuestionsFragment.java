/*
 * Shows one question from the shared questions prompt, found by the id passed in the arguments,
 * and builds its content by type: consent text with partner logos, a two-option segment, a
 * tickable list, or a number picker. The selectedIds list is the shared answer state: the click
 * listeners write to it, it is saved and restored through the instance-state bundle, and for every
 * type but consent Next stays disabled until a selection is made or restored. nextQuestionId
 * records where the flow goes next, taken from the chosen option or the question's default. The
 * host activity must implement QuestionsCallback.
 */
package app.inbox;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;

import app.activity.GaltafenActivityBase;
import tasks.ImageLoadTask;
import app.util.FieldErrors;
import org.galtafen.app.R;
import org.galtafen.model.questions.AnswerOption;
import org.galtafen.model.questions.ChoiceQuestion;
import org.galtafen.model.questions.ConsentQuestion;
import org.galtafen.model.questions.Question;
import org.galtafen.model.questions.RangeQuestion;

public class QuestionsFragment extends GaltafenFragment {
    public static final int DEFAULT_STATE = 0;
    public LinearLayout consentHeader;
    public ViewStub contentStub;
    public LinearLayout imagesContainer;
    public QuestionsCallback callbacks;
    public TextView headerText;
    /**
     * Null once onCreateView ends means no question follows, so the buttons are relabelled as
     * Finish.
     */
    public String nextQuestionId;
    public Button nextButton;
    public TextView questionText;
    public Question question;
    public Button skipButton;
    /**
     * Option ids as strings; range answers store the chosen value's text. Saved to and restored
     * from the bundle under BUNDLE_SELECTED_IDS.
     */
    public ArrayList selectedIds = new ArrayList();

    public QuestionsFragment() {
        GaltafenFragment.checkTag("QuestionsFragment");
    }

    /**
     * An option's own target wins; when option.nextQuestionId is null, the question's default next
     * id is used instead.
     */
    public static void applyNextQuestionId(QuestionsFragment fragment, AnswerOption option) {
        if (option.nextQuestionId != null) {
            fragment.nextQuestionId = option.nextQuestionId;
        } else {
            fragment.nextQuestionId = fragment.question.nextQuestionId;
        }
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host must implement QuestionsCallback. Otherwise the cast failure is rethrown with a
            // message naming the context.
            this.callbacks = (QuestionsCallback) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement QuestionsCallbacks");
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a loaded prompt or a question id argument, the host activity is finished and
        // question stays null.
        if (galtafen.questionsPrompt == null) {
            this.host.finish();
            return;
        }
        String questionId = getArguments() != null ? getArguments().getString("ARG_QUESTION_ID") : null;
        if (questionId == null) {
            this.host.finish();
            return;
        }
        // The scan has no break, so when ids repeat the last match wins.
        Iterator it = galtafen.questionsPrompt.questions.iterator();
        while (it.hasNext()) {
            Question q = (Question) it.next();
            if (q.id.equals(questionId)) {
                this.question = q;
            }
        }
        // An unknown id leaves question null, which onCreateView checks before building anything.
        if (this.question == null) {
            this.host.finish();
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without its question the host is finishing (see onCreate), and there is nothing to show.
        if (this.question == null) {
            return null;
        }
        View rootView = inflater.inflate(R.layout.fragment_questions_base, container, false);
        // Restoring the saved ids before the views are built lets each branch below show the
        // earlier selection again.
        if (savedInstanceState != null) {
            ArrayList savedIds = savedInstanceState.getStringArrayList("BUNDLE_SELECTED_IDS");
            if (savedIds != null) {
                this.selectedIds = savedIds;
            }
        }
        this.consentHeader = rootView.findViewById(R.id.consentHeader);
        this.imagesContainer = rootView.findViewById(R.id.imagesContainer);
        this.headerText = rootView.findViewById(R.id.tvHeader);
        this.questionText = rootView.findViewById(R.id.tvQuestion);
        this.contentStub = rootView.findViewById(R.id.vsContent);
        this.nextButton = rootView.findViewById(R.id.btnNext);
        this.skipButton = rootView.findViewById(R.id.btnSkip);
        // Next starts disabled; the branches below enable it for consent or when a selection
        // exists.
        this.nextButton.setEnabled(false);
        // Next and Skip share one listener class, told apart by 0 and 1.
        this.nextButton.setOnClickListener(new ConsentClickListener(this, 0));
        this.skipButton.setOnClickListener(new ConsentClickListener(this, 1));
        this.host.getSupportActionBar().show();
        GaltafenActivityBase.applyTitleSpan(this.host, this.question.title);
        this.questionText.setText(this.question.prompt);
        // Consent reads options 0 and 1 as the Next and Skip labels, so it needs at least two
        // options, and it swaps the action bar for its own header.
        if (this.question instanceof ConsentQuestion) {
            ConsentQuestion consentQuestion = (ConsentQuestion) this.question;
            this.contentStub.setLayoutResource(R.layout.component_question_consent);
            TextView content = (TextView) this.contentStub.inflate();
            content.setText(FieldErrors.formatHtml(Html.fromHtml(consentQuestion.explanation)));
            content.setMovementMethod(LinkMovementMethod.getInstance());
            this.nextButton.setText(consentQuestion.options.get(0).prompt);
            this.skipButton.setText(consentQuestion.options.get(1).prompt);
            this.nextButton.setEnabled(true);
            // The flow's next id comes from the first option here; if that is null, the question's
            // default is used further down.
            this.nextQuestionId = consentQuestion.options.get(0).nextQuestionId;
            this.host.getSupportActionBar().hide();
            this.consentHeader.setVisibility(View.VISIBLE);
            this.headerText.setText(consentQuestion.title);
            Iterator it = consentQuestion.partnerLogos.iterator();
            while (it.hasNext()) {
                ConsentQuestion.Logo logo = (ConsentQuestion.Logo) it.next();
                ImageView imageView = new ImageView(this.host);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // An 8dp margin in pixels from the system display density, e.g. density 2.0 gives
                // 16px on each side.
                int marginPx = (int) (Resources.getSystem().getDisplayMetrics().density * 8.0F);
                params.setMargins(marginPx, marginPx, marginPx, marginPx);
                imageView.setLayoutParams(params);
                imageView.setAdjustViewBounds(true);
                // Each logo gets its own ImageView and its URL is handed to ImageLoadTask.
                new ImageLoadTask(imageView).execute(new String[]{logo.url});
                this.imagesContainer.addView(imageView);
            }
        } else if (this.question instanceof ChoiceQuestion) {
            ChoiceQuestion choiceQuestion = (ChoiceQuestion) this.question;
            // Only exactly two options with single selection become a segment; every other choice
            // question uses the tickable list.
            if (choiceQuestion.options.size() == 2 && choiceQuestion.isSingleSelection) {
                this.contentStub.setLayoutResource(R.layout.component_question_segment);
                View segmentView = this.contentStub.inflate();
                TextView leftOption = segmentView.findViewById(R.id.tvLeft);
                TextView rightOption = segmentView.findViewById(R.id.tvRight);
                leftOption.setText(choiceQuestion.options.get(0).prompt);
                rightOption.setText(choiceQuestion.options.get(1).prompt);
                leftOption.setClickable(true);
                rightOption.setClickable(true);
                leftOption.setOnClickListener(new OptionClickHandler(this, leftOption, rightOption, choiceQuestion, 0));
                rightOption.setOnClickListener(new OptionClickHandler(this, leftOption, rightOption, choiceQuestion, 1));
                // On restore, the left side is highlighted when the first saved id matches option
                // 0, otherwise the right; either way this enables Next.
                if (this.selectedIds.size() > 0) {
                    highlightSegment(choiceQuestion.options.get(0).id.equals(this.selectedIds.get(0)), leftOption, rightOption);
                }
            } else {
                this.contentStub.setLayoutResource(R.layout.component_question_multi);
                ViewGroup listContainer = (ViewGroup) this.contentStub.inflate();
                TextView noteText = listContainer.findViewById(R.id.tvNote);
                if (choiceQuestion.note == null) {
                    // GONE, so an absent note takes no space.
                    noteText.setVisibility(View.GONE);
                } else {
                    noteText.setText(choiceQuestion.note);
                }
                LayoutInflater layoutInflater = this.host.getLayoutInflater();
                // A divider goes before the first row and after each row, so every row is framed
                // on both sides.
                layoutInflater.inflate(R.layout.list_row_questions_divider, listContainer);
                Iterator it = choiceQuestion.options.iterator();
                while (it.hasNext()) {
                    AnswerOption option = (AnswerOption) it.next();
                    View row = layoutInflater.inflate(R.layout.list_row_question, listContainer, false);
                    TextView label = row.findViewById(R.id.tvQuestion);
                    ImageView tick = row.findViewById(R.id.ivTick);
                    label.setText(option.prompt);
                    row.setOnClickListener(new ChoiceRowClickListener(this, choiceQuestion, option, label, tick));
                    // Each row's first look comes from the restored selection, and this call also
                    // sets Next by whether anything is selected.
                    updateRowSelection(option.id, label, tick);
                    listContainer.addView(row);
                    layoutInflater.inflate(R.layout.list_row_questions_divider, listContainer);
                }
            }
        } else if (this.question instanceof RangeQuestion) {
            RangeQuestion rangeQuestion = (RangeQuestion) this.question;
            this.contentStub.setLayoutResource(R.layout.component_question_picker);
            View pickerView = this.contentStub.inflate();
            NumberPicker picker = pickerView.findViewById(R.id.picker);
            // Picker indices 0 to size-1 map onto options by position, e.g. options [1, 2, 5] give
            // indices 0 to 2.
            picker.setMinValue(0);
            picker.setMaxValue(rangeQuestion.options.size() - 1);
            picker.setWrapSelectorWheel(false);
            String[] displayedValues = new String[rangeQuestion.options.size()];
            for (int i = 0; i < rangeQuestion.options.size(); i++) {
                int value = rangeQuestion.options.get(i).intValue();
                // Only a value of exactly 1 takes the singular suffix, e.g. "1 " plus
                // suffixSingular but "2 " plus suffix.
                displayedValues[i] = value + " " + (value == 1 ? rangeQuestion.suffixSingular : rangeQuestion.suffix);
            }
            picker.setDisplayedValues(displayedValues);
            picker.setOnValueChangedListener(new RangePickerListener(this, rangeQuestion));
            // A restored selection beats initialSelection; the saved string is parsed back to an
            // Integer and matched by equals against each option.
            if (rangeQuestion.initialSelection != null || this.selectedIds.size() > 0) {
                Integer selected = this.selectedIds.size() > 0 ? Integer.valueOf((String) this.selectedIds.get(0)) : rangeQuestion.initialSelection;
                for (int i = 0; i < rangeQuestion.options.size(); i++) {
                    if (rangeQuestion.options.get(i).equals(selected)) {
                        picker.setValue(i);
                    }
                }
                // Only a restored answer enables Next; initialSelection alone places the picker
                // but Next stays disabled until the value changes.
                if (this.selectedIds.size() > 0) {
                    this.nextButton.setEnabled(true);
                }
            }
        } else {
            // Unknown question types finish the host, though the view is still returned below.
            this.host.finish();
        }
        if (this.nextQuestionId == null) {
            this.nextQuestionId = this.question.nextQuestionId;
        }
        if (this.nextQuestionId == null) {
            this.nextButton.setText("Finish");
            this.skipButton.setText("Skip this question and finish");
        }
        // A null isOptional counts as optional; only an explicit false hides Skip, and INVISIBLE
        // keeps its space in the layout.
        if (this.question.isOptional != null && !this.question.isOptional.booleanValue()) {
            this.skipButton.setVisibility(View.INVISIBLE);
        }
        return rootView;
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        // Stores the current selection so onCreateView can restore it after re-creation.
        outState.putStringArrayList("BUNDLE_SELECTED_IDS", this.selectedIds);
    }

    /**
     * Colours the chosen side with the header colour and the other black; any call enables Next,
     * since one side is then chosen.
     */
    public final void highlightSegment(boolean isLeft, TextView leftText, TextView rightText) {
        this.nextButton.setEnabled(true);
        if (isLeft) {
            leftText.setTextColor(getResources().getColor(R.color.sHeaderBackground));
            rightText.setTextColor(Color.BLACK);
            return;
        }
        leftText.setTextColor(Color.BLACK);
        rightText.setTextColor(getResources().getColor(R.color.sHeaderBackground));
    }

    /**
     * Restyles only this row from whether its id is selected, then enables Next only while at
     * least one id is selected.
     */
    public final void updateRowSelection(String optionId, TextView text, ImageView tick) {
        if (this.selectedIds.contains(optionId)) {
            text.setTextColor(getResources().getColor(R.color.sHeaderBackground));
            tick.setVisibility(View.VISIBLE);
        } else {
            text.setTextColor(Color.BLACK);
            tick.setVisibility(View.INVISIBLE);
        }
        if (this.selectedIds.size() > 0) {
            this.nextButton.setEnabled(true);
        } else {
            this.nextButton.setEnabled(false);
        }
    }
}
