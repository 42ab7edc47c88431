package com.fennenor.ss.component.utils.html;

import com.fennenor.ss.data.html.LinksData;

/**
 * Result of HtmlFetchUtil.getHtmlLinkData, delivered on the main thread.
 */
public interface HtmlFetchInterface {

	/** The page was read; null when it had nothing to show as a link card. */
	void fetchComplete(LinksData data);

	/** The page could not be read. */
	void fetchError();
}
