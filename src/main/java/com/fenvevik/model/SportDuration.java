/*
 * Holds one instant and compares calendar days against it in the default time zone. refresh moves
 * the instant to now, and parse and toString read and write it as yyyy-MM-dd HH:mm:ss.
 */
package com.fenvevik.model;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * The day the activity times count for, marked by the time they were last counted.
 */
public final class SportDuration {
	private long time;

	public SportDuration(long time) {
		this.time = time;
	}

	public final boolean isSameDay(SportDuration other) {
		return containsTime(other.time);
	}

	public final boolean containsTime(long other) {
		Calendar day = Calendar.getInstance();
		day.setTimeInMillis(time);
		Calendar then = Calendar.getInstance();
		then.setTimeInMillis(other);
		// The year is compared too, so the same day of the year in another year does not match.
		return day.get(Calendar.YEAR) == then.get(Calendar.YEAR)
				&& day.get(Calendar.DAY_OF_YEAR) == then.get(Calendar.DAY_OF_YEAR);
	}

	public final void refresh() {
		time = System.currentTimeMillis();
	}

	public final void parse(String text) throws ParseException {
		time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(text).getTime();
	}

	@Override
	public final String toString() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(time);
	}
}
