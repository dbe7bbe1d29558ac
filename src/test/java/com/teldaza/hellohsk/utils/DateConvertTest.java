/*
 * Robolectric test of DateConvert's minute and day gaps, measured back from now.
 */
package com.teldaza.hellohsk.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** The gaps that time markers and day counts rest on. */
@RunWith(RobolectricTestRunner.class)
public class DateConvertTest {
	@Test
	public void gapsInDaysAndMinutesReachBackBeyondAMonth() {
		long day = 24L * 60 * 60 * 1000;
		Date fortyDaysAgo = new Date(System.currentTimeMillis() - 40 * day);
		// 40 × 24 × 60 = 57600; a few milliseconds pass before the method reads the clock, so
		// equality holds only if it rounds down to whole minutes.
		assertEquals(40 * 24 * 60, new DateConvert().intervalMinutes(fortyDaysAgo));
		String threeDaysAgo = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US)
				.format(new Date(System.currentTimeMillis() - 3 * day));
		assertEquals(3, new DateConvert().intervalDays(threeDaysAgo));
	}
}
