/*
 * Checks NoteAst's calendar-based age counts at a month end and a year end, its left trim, and its
 * date-order code under two locales.
 */
package com.caldalin.free.notepad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class NoteAstTest {

	/**
	 * Builds a local-time date from a 1-based month, since the deprecated constructor takes years
	 * since 1900 and a 0-based month.
	 */
	@SuppressWarnings("deprecation")
	static Date date(int year, int month, int day, int hour) {
		return new Date(year - 1900, month - 1, day, hour, 0);
	}

	@Test
	public void countsAcrossAMonthAndAYearEnd() {
		Date march1 = date(2026, 3, 1, 0);
		// The two dates are one hour apart yet one calendar day apart, because the count follows
		// local days rather than 24-hour spans.
		assertEquals(1, NoteAst.lastNDay(march1, date(2026, 2, 28, 23)));
		assertEquals(2, NoteAst.lastNDay(march1, date(2026, 2, 27, 1)));
		assertEquals(1, NoteAst.lastNMonth(march1, date(2026, 2, 27, 1)));
		assertEquals(0, NoteAst.lastNMonth(march1, date(2026, 3, 1, 0)));

		Date newYear = date(2027, 1, 1, 0);
		Date newYearsEve = date(2026, 12, 31, 22);
		assertEquals(1, NoteAst.lastNDay(newYear, newYearsEve));
		assertEquals(1, NoteAst.lastNMonth(newYear, newYearsEve));
		assertEquals(1, NoteAst.lastNYear(newYear, newYearsEve));
		// January 2026 to January 2027 counts as 12 months even though the earlier date's day of
		// the month is later.
		assertEquals(12, NoteAst.lastNMonth(newYear, date(2026, 1, 31, 0)));
		assertEquals(2, NoteAst.lastNYear(newYear, date(2025, 6, 1, 0)));
	}

	@Test
	public void trimLeftDropsLeadingBlanksOnly() {
		assertEquals("a b ", NoteAst.trimLeft(" \t a b "));
		assertEquals("", NoteAst.trimLeft(" \t"));
		assertNull(NoteAst.trimLeft(null));
	}

	@Test
	@Config(qualifiers = "en-rGB")
	public void dayFirstLocaleGivesThree() {
		assertEquals(3, NoteAst.getDateFormat(RuntimeEnvironment.getApplication()));
	}

	@Test
	public void monthFirstLocaleDoesNotGiveThree() {
		// Runs under Robolectric's default US English, which puts the month first, so only the
		// day-first result is ruled out.
		assertNotEquals(3, NoteAst.getDateFormat(RuntimeEnvironment.getApplication()));
	}
}
