/*
 * Each section-reveal transition started by NewMessageFragment.updateLayout gets a new instance of
 * this listener, which writes that fragment's flag. Pause and resume leave the flag as it is, so a
 * paused transition still counts as running.
 */
package app.inbox;

/**
 * onTransitionStart sets transitioning, and onTransitionCancel or onTransitionEnd clear it.
 * School taps are ignored while it is set.
 */
public final class FormTransitionListener implements androidx.transition.Transition.TransitionListener
{
	public final NewMessageFragment fragment;

	public FormTransitionListener(NewMessageFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public void onTransitionCancel(androidx.transition.Transition transition)
	{
		fragment.transitioning = false;
	}

	@Override
	public void onTransitionStart(androidx.transition.Transition transition)
	{
		fragment.transitioning = true;
	}

	@Override
	public void onTransitionPause(androidx.transition.Transition transition)
	{
	}

	@Override
	public void onTransitionEnd(androidx.transition.Transition transition)
	{
		fragment.transitioning = false;
	}

	@Override
	public void onTransitionResume(androidx.transition.Transition transition)
	{
	}
}
