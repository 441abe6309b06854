/*
 * Two static string helpers: a null-or-empty test, and accent removal that decomposes to NFD and
 * strips every combining mark, so "ação" becomes "acao".
 */
package com.alsatix.salestool.util;

import java.text.Normalizer;

public class StringUtil {

    public static boolean isNullOrEmpty(String s) {
        return s == null || s.isEmpty();
    }

    // remove os acentos (nulo vira "")
    public static String unaccent(String s) {
        if (s == null) {
            return "";
        }
        return Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{M}", "");
    }
}
