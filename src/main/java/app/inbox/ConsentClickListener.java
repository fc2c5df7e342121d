/*
 * Handles taps on a question screen: kind 0 picks the consent question's first option and moves
 * on, and any other kind picks its second option and submits at once with false. When the current
 * question is not a consent question, both kinds do the same thing. They show nextQuestionId or,
 * on the last question, disable the next button and submit with true.
 */
package app.inbox;

import android.view.View;

import org.galtafen.activities.QuestionsActivity;
import org.galtafen.model.questions.ConsentQuestion;

public final class ConsentClickListener implements View.OnClickListener
{
	public final int kind;
	public final QuestionsFragment fragment;

	public ConsentClickListener(QuestionsFragment fragment, int kind)
	{
		this.kind = kind;
		this.fragment = fragment;
	}

	@Override
	public void onClick(View clickedView)
	{
		switch (kind)
		{
			case 0:
			{
				if (fragment.question instanceof ConsentQuestion)
				{
					ConsentQuestion consentQuestion = (ConsentQuestion) fragment.question;
					// The selection is cleared first so exactly one option id is sent, replacing
					// anything chosen before.
					fragment.selectedIds.clear();
					fragment.selectedIds.add(consentQuestion.options.get(0).id);
				}
				
				if (fragment.nextQuestionId != null)
				{
					((QuestionsActivity) fragment.callbacks).showQuestion(fragment.nextQuestionId);
				}
				else
				{
					fragment.nextButton.setEnabled(false);
					((QuestionsActivity) fragment.callbacks)
						.submitAnswers(true, fragment);
				}
				break;
			}
			
			default:
			{
				if (fragment.question instanceof ConsentQuestion)
				{
					ConsentQuestion consentQuestion = (ConsentQuestion) fragment.question;
					fragment.selectedIds.clear();
					// Index 1 needs the consent question to have at least two options, and index 0
					// above needs one.
					fragment.selectedIds.add(consentQuestion.options.get(1).id);
					
					((QuestionsActivity) fragment.callbacks).submitAnswers(false, fragment);
				}
				else if (fragment.nextQuestionId != null)
				{
					((QuestionsActivity) fragment.callbacks).showQuestion(fragment.nextQuestionId);
				}
				else
				{
					// Skipping the last question submits the answers as Finish does.
					fragment.nextButton.setEnabled(false);
					((QuestionsActivity) fragment.callbacks).submitAnswers(true, fragment);
				}
			}
			
		}
	}
}
