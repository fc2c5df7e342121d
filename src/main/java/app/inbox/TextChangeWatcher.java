/*
 * Marks the watched field as edited after any change, kind 0 for the message and other kinds for
 * the subject, then revalidates so errors show from the first change. The before-change and
 * on-change callbacks do nothing.
 */
package app.inbox;

import android.text.Editable;
import android.text.TextWatcher;

public final class TextChangeWatcher implements TextWatcher
{
	public final int kind;
	public final NewMessageFragment fragment;

	public TextChangeWatcher(NewMessageFragment fragment, int kind)
	{
		this.kind = kind;
		this.fragment = fragment;
	}

	@Override
	public void afterTextChanged(Editable editable)
	{
		switch (kind)
		{
			case 0:
			{
				fragment.messageEdited = true;
				fragment.isFormValid();
				break;
			}
			
			default:
			{
				fragment.subjectEdited = true;
				fragment.isFormValid();
			}
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after)
	{
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count)
	{
	}
}
