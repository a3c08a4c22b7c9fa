/*
 * Small replacement for the outside library norian (norian.util.HashSet): only the members this
 * program calls.
 */
package norian.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * Set helpers.
 */
public class HashSet
{
	/**
	 * The keys of the set, sorted.
	 */
	public static List<String> getAndSortKeys(Set<String> hs)
	{
		List<String> al = new ArrayList<String>(hs);
		Collections.sort(al);
		return al;
	}
}
