/*
 * Orders form list items by fullName. Kind 0 sorts Dependents and places any String header after
 * them, and any other kind sorts Schools. Items of another type throw ClassCastException.
 */
package app.inbox;

import java.util.Comparator;

import org.galtafen.model.Dependent;
import org.galtafen.model.School;

public final class NameComparator implements Comparator
{
	public final int kind;
	
	public NameComparator(int kind)
	{
		this.kind = kind;
	}
	
	public int compare(Object object1, Object object2)
	{
		switch (kind)
		{
			case 0:
			{
				if (object1 instanceof String && object2 instanceof String)
				{
					return 0; // two strings are always same place
				}
	
				if (object1 instanceof String)
				{
					// The extreme values are returned directly and never subtracted, so they
					// cannot overflow.
					return Integer.MAX_VALUE; // a string always sorts last
				}
				else if (object2 instanceof String)
				{
					return Integer.MIN_VALUE; // a string always sorts last
				}
				else
				{
					Dependent dependent1 = (Dependent)object1;
					Dependent dependent2 = (Dependent)object2;
					return dependent1.fullName.compareTo(dependent2.fullName);
				}
			}
			
			default:
			{
				School school1 = (School)object1;
				School school2 = (School)object2;
				return school1.fullName.compareTo(school2.fullName);
			}
		}
	}
}
