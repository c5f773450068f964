/*
 * Holds a downloaded response's Last-Modified header, content type and body, and reformats the
 * Last-Modified value for display. Each display getter parses the header with the US-locale
 * pattern, then prints it in a time-only, day/month/year, weekday or full pattern. When parsing
 * throws ParseException, the getter prints the stack trace and returns "". The formatters are
 * per-object fields, and the package-private constructor limits creation to this package.
 */
package com.lorvilio.dguard_android.util.ui;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

public class DataResponse {

    private String lastModified;
    private String contentType;
    private String bodyString;

    /**
     * Locale.US keeps English day and month names parseable whatever the device language.
     */
    private SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US);
    /**
     * The output patterns print the parsed instant in the device's default time zone, so the shown
     * time can differ from the header's own offset.
     */
    private SimpleDateFormat formatHour = new SimpleDateFormat("HH:mm:ss");
    private SimpleDateFormat formatPTBR = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.getDefault());
    private SimpleDateFormat formatWeekDayHour = new SimpleDateFormat("EEEE, HH:mm:ss", Locale.getDefault());
    private SimpleDateFormat formatFullPTBR = new SimpleDateFormat("EEEE, dd/MM/yyyy HH:mm:ss", Locale.getDefault());

    DataResponse() {
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public void setBodyString(String bodyString) {
        this.bodyString = bodyString;
    }

    public String getLastModified() {
        return lastModified;
    }

    public void setLastModified(String lastModified) {
        this.lastModified = lastModified;
    }

    public String getHour() {
        try {
            return formatHour.format(format.parse(getLastModified()));
        } catch (ParseException e) {
            e.printStackTrace();
            return "";
        }
    }

    public String getDayAndHour() {
        try {
            return formatPTBR.format(format.parse(getLastModified()));
        } catch (ParseException e) {
            e.printStackTrace();
            return "";
        }
    }

    public String getWeekDayAndHour() {
        try {
            // capitalize is needed because some locales, such as Portuguese, give weekday names in
            // lower case.
            return StringUtils.capitalize(formatWeekDayHour.format(format.parse(getLastModified())));
        } catch (ParseException e) {
            e.printStackTrace();
            return "";
        }
    }

    public String getFullDayAndHour() {
        try {
            return formatFullPTBR.format(format.parse(getLastModified()));
        } catch (ParseException e) {
            e.printStackTrace();
            return "";
        }
    }

    public boolean isText() {
        // The match is exact, so another charset, other spacing or a different case gives false.
        return contentType.equals("text/plain; charset=ISO-8859-1");
    }
}
