package app.inbox;

/**
 * b sets transitioning, and a or d clear it. School taps are ignored while it is set.
 */
public final class FormTransitionListener implements g1.q_2
{
	public final NewMessageFragment fragment;

	public FormTransitionListener(NewMessageFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public void a()
	{
		fragment.transitioning = false;
	}

	@Override
	public void b(g1.r_2 transition)
	{
		fragment.transitioning = true;
	}

	@Override
	public void c()
	{
	}

	@Override
	public void d(g1.r_2 transition)
	{
		fragment.transitioning = false;
	}

	@Override
	public void e()
	{
	}
}
