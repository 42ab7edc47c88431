/*
 * Declares the two callbacks a search source uses to pass found results or clear them.
 */
package com.fennenor.ss.component.activity.assist;

import java.util.List;

public interface SearchDataListener {

	public void havaSearchData(List<?> ws);
	
	public void clearSearch();
}
