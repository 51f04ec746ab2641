package eldenex.common.util;

import java.text.DateFormatSymbols;
import java.util.Locale;

/**
 * Labels shared by the live screens.
 */
public class CommonConfigs {

    /** The short name of a month, 1 to 12 (e.g. 3 gives "Mar"). */
    public static String getMonth(int month) {
        return DateFormatSymbols.getInstance(Locale.getDefault()).getShortMonths()[month - 1];
    }
}
