/*
 * Checks how WPfCommon reads and writes preferences: what an unsaved key yields for each requested
 * type, and that objects and lists go in as JSON and come back as typed instances. setUp must give
 * BaseInit.ctx the application before getInstance() is used.
 */
package com.fennenor.ss.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import android.app.Application;

import com.fennenor.ss.data.html.LinksData;
import com.sytevio.BaseInit;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WPfCommonTest {

	@Before
	public void setUp() {
		BaseInit.ctx = RuntimeEnvironment.getApplication();
	}

	@Test
	public void unsavedKeysGiveZeroForNumbersNullForFlagsOrTheDefault() {
		WPfCommon pf = WPfCommon.getInstance();
		// For a missing key, Integer.class gives 0, boolean.class gives null, and the
		// three-argument form returns its default. Once 2 is saved, it wins over the default 5.
		assertEquals(Integer.valueOf(0), pf.get("login_way", Integer.class));
		assertNull(pf.get("key_red_dot_urgent", boolean.class));
		assertEquals(Boolean.TRUE, pf.get("key_qb_open", Boolean.class, true));
		pf.put("login_way", 2);
		assertEquals(Integer.valueOf(2), pf.get("login_way", Integer.class, 5));
	}

	@Test
	public void objectsAreStoredAsJsonAndAPutReplacesTheCachedOne() {
		WPfCommon pf = WPfCommon.getInstance();
		// A second put under the same key must replace any copy that get keeps, so the later title
		// is the one read back.
		pf.put("link", new LinksData("a.png", "标题", "内容", "http://a"));
		assertEquals("标题", pf.get("link", LinksData.class).getTitle());
		pf.put("link", new LinksData("b.png", "新标题", "内容", "http://b"));
		assertEquals("新标题", pf.get("link", LinksData.class).getTitle());

		// A list goes in with put and comes back through getList with its element class; after
		// remove, getList returns null rather than an empty list.
		pf.put("links", Arrays.asList(new LinksData("a.png", "一", "", "u1"), new LinksData("b.png", "二", "", "u2")));
		List<LinksData> links = pf.getList("links", LinksData.class);
		assertEquals("u2", links.get(1).getUrl());
		pf.remove("links");
		assertNull(pf.getList("links", LinksData.class));
	}
}
