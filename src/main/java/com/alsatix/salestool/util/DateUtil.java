/*
 * Converts between Date and text: dd/MM/yyyy, with an optional time, for display, and yyyy-MM-dd
 * HH:mm:ss when parsing. Each call creates a fresh SimpleDateFormat with the default locale and
 * time zone.
 */
package com.alsatix.salestool.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {

    public static String formataDate(Date d) {
        return parseFromDate(d, "dd/MM/yyyy");
    }

    public static String formataDateTime(Date d) {
        return parseFromDate(d, "dd/MM/yyyy HH:mm:ss");
    }

    // data vinda do servidor
    public static Date datetimeFromString(String s) throws ParseException {
        // Throws ParseException when the text does not start with this pattern.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(s);
    }

    // formata a data no padrão dado (nula vira "")
    public static String parseFromDate(Date d, String pattern) {
        if (d == null) {
            return "";
        }
        return new SimpleDateFormat(pattern).format(d);
    }
}
