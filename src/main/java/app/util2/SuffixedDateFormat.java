/*
 * Builds prefix, then "a2p_", then CommonUtils.formatDate's output for pattern in the
 * simplified-Chinese locale, then suffix. For example, "log_" and ".txt" give "log_a2p_" plus the
 * date plus ".txt".
 */
package app.util2;

import app.common.CommonUtils;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class SuffixedDateFormat {

  public static String formatWithDate(String prefix, String pattern, String suffix) {
    String date = String.format(Locale.getDefault(), "a2p_%s",
            CommonUtils.formatDate(new SimpleDateFormat(pattern, Locale.SIMPLIFIED_CHINESE)));
    return String.format(Locale.getDefault(), "%s%s%s", prefix, date, suffix);
  }
}
