package com.ee.jaldatix.core.utility;

import android.content.Context;
import android.text.format.DateUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Turns an article's publication time ("yyyy-MM-dd HH:mm:ss", or with a 'T' before the time)
 * into the relative text shown in its row, such as "5 minutes ago" or "3 days ago".
 */
public class DateCalculation {
    public DateCalculation(Context context) {
    }

    /** The relative text, or the given text unchanged when it is no such time. */
    public String dateCalculator(String date) {
        try {
            long time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(date.replace('T', ' ')).getTime();
            return DateUtils.getRelativeTimeSpanString(time, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS).toString();
        } catch (ParseException e) {
            return date;
        }
    }
}
