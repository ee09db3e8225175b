package com.bridatro.user;

import java.text.FieldPosition;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A {@link SimpleDateFormat} that formats and parses one call at a time, so a single shared
 * instance, such as a public constant, can serve several threads.
 */
public class SynchronizedDateFormat extends SimpleDateFormat {

	private static final long serialVersionUID = 1L;

	/**
	 * @param pattern the pattern, as for {@link SimpleDateFormat#SimpleDateFormat(String)}
	 */
	public SynchronizedDateFormat(String pattern) {
		super(pattern);
	}

	/**
	 * Formats as {@link SimpleDateFormat} does, one call at a time.
	 */
	@Override
	public synchronized StringBuffer format(Date date, StringBuffer toAppendTo, FieldPosition pos) {
		return super.format(date, toAppendTo, pos);
	}

	/**
	 * Parses as {@link SimpleDateFormat} does, one call at a time.
	 */
	@Override
	public synchronized Date parse(String text, ParsePosition pos) {
		return super.parse(text, pos);
	}
}
