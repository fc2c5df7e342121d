/*
 * Handles results of notification-preference API calls, selected by kind. Kind 0 expects
 * NotificationPrefs. It hides the progress view and flattens bySchool into one list, each school's
 * short-name header followed by that school's prefs, then sets a new NotificationPrefsAdapter on
 * the list. Other kinds only show the error view when the result is not a ServerResponse.
 */
package app.inbox;

import android.view.View;

import java.util.ArrayList;

import org.galtafen.fragments.NotificationPrefsFragment;
import org.galtafen.model.ServerResponse;
import org.galtafen.model.messages.NotificationPrefs;

import app.activity.GaltafenActivityBase;
import app.data.ApiTask;
import app.items.SchoolHeaderItem;
import app.ui.NotificationPrefsAdapter;

public final class PrefsLoadTask extends ApiTask
{
	public final int kind;
	public final NotificationPrefsFragment fragment;
	
	public PrefsLoadTask(NotificationPrefsFragment fragment, GaltafenActivityBase activity, int kind)
	{
		super(activity);
		this.kind = kind;
		this.fragment = fragment;
	}
	
	@Override public void onPostExecute(Object resultOrError)
	{
		switch (kind)
		{
			case 0:
			{
				// The base class handles the result first in both branches, before any view is
				// changed.
				super.onPostExecute(resultOrError);
				if (resultOrError instanceof NotificationPrefs)
				{
					fragment.prefs = ((NotificationPrefs)resultOrError);
					fragment.progressLayout.setVisibility(View.GONE);
					
					fragment.listItems = new ArrayList<>();
					for (NotificationPrefs.PrefsForSchool prefsForSchool : fragment.prefs.bySchool)
					{
						SchoolHeaderItem headerItem = new SchoolHeaderItem(prefsForSchool.school.shortName);
						fragment.listItems.add(headerItem);
						for (NotificationPrefs.NotificationPref pref : prefsForSchool.prefs)
						{
							// Each pref is stamped with its school's external id because the flat
							// list no longer nests it under the school.
							pref.schoolId = prefsForSchool.school.getExternalId();
							fragment.listItems.add(pref);
						}
					}
					
					NotificationPrefsAdapter adapter = new NotificationPrefsAdapter(fragment.host, fragment.listItems, fragment);
					fragment.settingsList.setAdapter(adapter);
				}
				else
				{
					fragment.errorLayout.setVisibility(View.VISIBLE);
				}
				return;
			}
			
			default:
			{
				super.onPostExecute(resultOrError);
				if ((resultOrError instanceof ServerResponse) == false)
				{
					fragment.errorLayout.setVisibility(View.VISIBLE);
				}
			}
		}
	}
}
