/*
 * Splits a timestamp into separate date and time strings. The input, a formatted String or an
 * epoch-millisecond Long, is parsed with inputFormat, re-formatted with outputFormat, and cut at
 * the literal "T" that both default patterns contain. If that fails for a String, the raw text is
 * split at "T" instead. Empty input leaves both formats and both results null.
 */
package com.quadatro.viva.objects;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateTimeParser {
    public transient SimpleDateFormat inputFormat = null;
    public transient SimpleDateFormat outputFormat = null;

    public String date;
    public String time;

    /**
     * By default it reads year-month-day date-times and writes day/month/year, a "T", then 12-hour
     * time with an AM/PM marker.
     */
    public DateTimeParser(String input) {
        this(input, "yyyy-MM-dd'T'HH:mm:ss", "dd/MM/yyyy'T'hh:mm a");
    }

    public DateTimeParser(String input, String inputFormatStr, String outputFormatStr) {
        if (!TextUtils.isEmpty(input)) {
            inputFormat = new SimpleDateFormat(inputFormatStr, Locale.US);
            outputFormat = new SimpleDateFormat(outputFormatStr, Locale.US);
            parse(input);
        }
    }

    public DateTimeParser(String input, SimpleDateFormat inputFormat, SimpleDateFormat outputFormat) {
        if (!TextUtils.isEmpty(input)) {
            this.inputFormat = inputFormat;
            this.outputFormat = outputFormat;
            parse(input);
        }
    }

    public String getDate() {
        return date;
    }

    public String getTime() {
        return time;
    }

    public final void parse(Object dateObj) {

        try {

            Date date = null;

            if (dateObj instanceof String) {

                // second attempt falls back to the default input format
                for (int i = 0; i < 2; i++) {

                    // The fallback replaces the inputFormat field itself, so later parse calls on
                    // this instance keep using the default pattern.
                    if (i == 1) {
                        inputFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
                    }

                    try {
                        date = inputFormat.parse((String) dateObj);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    if (date != null) {
                        break;
                    }
                }

            } else if (dateObj instanceof Long) {
                date = new Date((Long) dateObj);
            }

            // Reached for any argument type other than String or Long, or when neither format
            // parses the string; the outer catch then takes over.
            if (date == null) {
                throw new Exception("Error Parsing Date!!");
            }

            // With the default output pattern the text has exactly one "T", giving a date part and
            // a time part. An output pattern without "T" leaves time null.
            String[] addrParts = outputFormat.format(date).split("T");

            this.date = addrParts[0];
            if (addrParts.length > 1) { this.time = addrParts[1]; }

        } catch (Exception ex) {

            ex.printStackTrace();

            // try manual parsing
            if (dateObj instanceof String) {
                try {
                    // Here date and time are the fields, since the local date ended with the try
                    // block. They are set only when the string splits into exactly two parts.
                    String[] addrParts = ((String) dateObj).split("T");
                    if (addrParts.length == 2) {
                        date = addrParts[0];
                        time = addrParts[1];
                    }
                } catch (Exception ignored) {
                    ignored.printStackTrace();
                }
            }
        }
    }

}
