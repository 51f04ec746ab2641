package com.solvetia.ai.iplay.util;

import java.util.HashSet;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.Set;

/**
 * Subtitle and audio languages that fit the system's language.
 */
public class LauncherUtils {

    /** The codes of the system language ("pt", "por", "pt-BR"...), so tracks in it can be found. */
    public static Set<String> getSysLauncherFitSub() {
        Locale locale = Locale.getDefault();
        Set<String> codes = new HashSet<>();
        codes.add(locale.getLanguage());
        codes.add(locale.toLanguageTag());
        codes.add(iso3(locale.getLanguage()));
        return codes;
    }

    /** The track's language when it is the preferred one (two- or three-letter codes alike), else null. */
    public static String getVideoSubFitSub(String preferred, String track) {
        if (preferred == null || track == null) {
            return null;
        }
        return iso3(preferred).equalsIgnoreCase(iso3(track)) ? track : null;
    }

    private static String iso3(String code) {
        Locale locale = Locale.forLanguageTag(code);
        try {
            return locale.getISO3Language().isEmpty() ? code : locale.getISO3Language();
        } catch (MissingResourceException e) {
            return code;
        }
    }
}
