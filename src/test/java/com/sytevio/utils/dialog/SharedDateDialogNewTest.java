/*
 * Robolectric test of SharedDateDialogNew: it shows the dialog, turns its year, month, day, hour
 * and minute wheels to set indexes, then clicks submit. The listener's millisecond value is
 * converted back through Calendar, and the test checks each field and that the dialog has closed.
 * It picks a later non-leap year so that asking for the 31st of February must clamp to the 28th.
 */
package com.sytevio.utils.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;

import com.fennenor.ss.R;
import com.sytevio.utils.dialog.date.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.GregorianCalendar;

@RunWith(RobolectricTestRunner.class)
public class SharedDateDialogNewTest {

	@Test
	public void dayWheelFollowsChosenMonthAndSubmitReturnsChosenDate() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// A one-element array lets the anonymous listener hand the date back, because a captured
		// local must be final.
		final Long[] chosen = new Long[1];
		SharedDateDialogNew dialog = new SharedDateDialogNew(activity, true, System.currentTimeMillis(), "开始时间",
				new SharedDateDialogNew.onDateChangedListener() {
					@Override
					public void dateChanged(Long date) {
						chosen[0] = date;
					}
				});
		dialog.show();

		// A later year whose February has 28 days.
		int thisYear = Calendar.getInstance().get(Calendar.YEAR);
		// The search starts at next year and steps past leap years, so a leap next year moves year
		// on by one.
		int year = thisYear + 1;
		while (new GregorianCalendar().isLeapYear(year)) {
			year++;
		}
		((WheelView) dialog.findViewById(R.id.year)).setCurrentItem(year - thisYear);
		((WheelView) dialog.findViewById(R.id.month)).setCurrentItem(1);
		// Index 30 would be the 31st; the day wheel of February stops at its last day.
		((WheelView) dialog.findViewById(R.id.day)).setCurrentItem(30);
		((WheelView) dialog.findViewById(R.id.hour)).setCurrentItem(9);
		((WheelView) dialog.findViewById(R.id.mins)).setCurrentItem(45);
		// The submit click reports through dateChanged and closes the dialog. Both are checked
		// below.
		dialog.findViewById(R.id.submit).performClick();

		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(chosen[0]);
		// The year wheel is set to year - thisYear, so this assumes index 0 is the current year.
		// The hour and minute indexes map to the same values, 9 and 45, as the wheels start at 0.
		assertEquals(year, c.get(Calendar.YEAR));
		assertEquals(Calendar.FEBRUARY, c.get(Calendar.MONTH));
		// A result of 28 rather than 31 or a day in March shows the day index of 30 was clamped to
		// February's last day.
		assertEquals(28, c.get(Calendar.DAY_OF_MONTH));
		assertEquals(9, c.get(Calendar.HOUR_OF_DAY));
		assertEquals(45, c.get(Calendar.MINUTE));
		assertFalse(dialog.isShowing());
	}
}
