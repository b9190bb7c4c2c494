/*
 * Stateless string helpers: byte decoding, duration formatting, splitting and key=value lookup,
 * UUID and email checks, file extensions, comparisons that tolerate null, and conversions between
 * local time and UTC. splitString is the base for getValue, and isNullOrEmpty is the shared empty
 * test. The parsing helpers return a default (empty string, null or 0) instead of throwing when
 * the text cannot be parsed.
 */
package com.zalroro.common.util;

import android.text.TextUtils;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Pattern;

public class StringUtils {

    private final static String LOG_TAG = "StringUtils";
    public static final String DefaultEncoding = "UTF-8";

    public static String fromBytes(byte[] data){
        return fromBytes(data, DefaultEncoding);
    }

    public static String fromBytes(byte[] data, String encoding){
        String result = "";
        if(data != null){
            try {
                // A null or empty encoding falls back to UTF-8; an unknown encoding is logged and
                // leaves ""; null data also gives "".
                result = new String(data, isNullOrEmpty(encoding) ? DefaultEncoding : encoding);
            } catch (Exception e) {
                LogUtil.e(LOG_TAG, e.getMessage());
            }
        }

        return result;
    }

    public static String formatTime(long time) {
        return formatTimeInternal(time, false);
    }

    public static String formatTimeAlwaysShowingHours(long time) {
        return formatTimeInternal(time, true);
    }

    private static String formatTimeInternal(long time, boolean alwaysShowHours) {
        int[] parts = getTimeParts(time);
        StringBuilder builder = new StringBuilder();
        // Hours appear only when non-zero unless forced: 65,000 ms gives "1:05", or "0:01:05" when
        // forced, and 3,725,000 ms gives "1:02:05".
        if (parts[2] > 0 || alwaysShowHours) {
            builder.append(parts[2]);
            builder.append(':');
            if (parts[1] <= 9) {
                builder.append("0");
            }
        }
        builder.append(parts[1]);
        builder.append(':');
        if (parts[0] <= 9) {
            builder.append("0");
        }
        builder.append(parts[0]);
        return builder.toString();
    }

    /**
     * Returns {seconds, minutes, hours}; leftover milliseconds are dropped and hours never wrap
     * into days. A negative time is split by its absolute value and each part negated, so -65,000
     * gives {-5, -1, 0}.
     */
    public static int[] getTimeParts(long time) {
        int[] parts;
        if (time < 0) {
            parts = getTimeParts(-1 * time);
            parts[0] *= -1;
            parts[1] *= -1;
            parts[2] *= -1;
        } else {
            parts = new int[3];
            long seconds = time / 1000;
            parts[0] = (int) (seconds % 60);
            int minutes = (int) (seconds / 60);
            parts[1] = minutes % 60;
            parts[2] = minutes / 60;
        }
        return parts;
    }

    public static boolean isNullOrEmpty(String s) {
        // A whitespace-only string counts as non-empty.
        return s == null || s.equals("");
    }

    public static String stringAsCData(String unescaped) {
        // Splits each "]]>" across two sections: "a]]>b" becomes "<![CDATA[a]]]]><![CDATA[>b]]>".
        // unescaped must not be null.
        String escaped = unescaped.replaceAll("]]>", "]]]]><![CDATA[>");
        return "<![CDATA[" + escaped + "]]>";
    }

    public static UUID stringToUUID(String str) {
        UUID result = null;
        // Null, empty and malformed text all give null rather than an exception.
        try {
            if (!isNullOrEmpty(str)) {
                result = UUID.fromString(str);
            }
        } catch (Exception e) {
            result = null;
        }

        return result;
    }

    /**
     * The separators are a set of single characters, not one separator string. Consecutive
     * separators produce no empty tokens. With removeEmpty, whitespace-only tokens are dropped
     * even without needTrim.
     */
    public static String[] splitString(String src, String separators, boolean removeEmpty, boolean needTrim) {
        String[] result;
        if (isNullOrEmpty(separators)) {
            // src comes back as the only element, untouched, even if null.
            result = new String[]{src};
        } else {
            StringTokenizer token = new StringTokenizer(src, separators);
            ArrayList<String> list = new ArrayList<String>();
            while (token.hasMoreTokens()) {
                String item = token.nextToken();
                if (needTrim) {
                    item = item.trim();
                }
                if (removeEmpty) {
                    if (isNullOrEmpty(item.trim())) {
                        continue;
                    }
                }

                list.add(item);
            }

            // Returns null, not an empty array, when no token survives; "a, ,b" split on "," with
            // both flags gives {"a", "b"}.
            if (list.size() == 0) {
                result = null;
            } else {
                result = list.toArray(new String[list.size()]);
            }
        }

        return result;
    }

    public static String getUTCDateTimeFromLong(Long time) {
        String s = null;

        try {
            TimeZone timeZone = TimeZone.getDefault();
            // Subtracts the default zone's offset and then formats in that zone, so the text shows
            // UTC wall-clock time; a null time or any failure gives null.
            long offset = timeZone.getOffset(time);
            Date d = new Date(time - offset);
            SimpleDateFormat df = new SimpleDateFormat(TIME_FORMAT);
            s = df.format(d) + "Z";
        } catch (Exception e) {
        }

        return s;
    }

    /**
     * No zone field in either pattern; TIME_FORMAT_TRI drops the milliseconds.
     */
    private static final String TIME_FORMAT = "yyyy'-'MM'-'dd'T'HH':'mm':'ss'.'SSS";
    private static final String TIME_FORMAT_TRI = "yyyy'-'MM'-'dd'T'HH':'mm':'ss";

    public static long parseDateFromServer(String str)
    {
        Pattern pattern = Pattern.compile("\\d\\d\\d\\d-\\d\\d-\\d\\dT\\d\\d:\\d\\d:\\d\\dZ");
        SimpleDateFormat df;
        // Only text of the exact form yyyy-MM-ddTHH:mm:ssZ uses the pattern without milliseconds;
        // parse(String) leaves the trailing Z unread. str must not be null.
        if (pattern.matcher(str).matches())
        {
            df = new SimpleDateFormat(TIME_FORMAT_TRI);
        } else
        {
            df = new SimpleDateFormat(TIME_FORMAT);
        }
        long time;
        try
        {
            Date date = df.parse(str);
            TimeZone timeZone = TimeZone.getDefault();
            // The text is parsed as local time and then shifted back by the offset, giving the
            // written time read as UTC: at +8 hours, 12:00:00 parses as 04:00 UTC and the shift
            // restores 12:00 UTC. Unparsable text gives 0.
            long offset = timeZone.getOffset(date.getTime());
            Date date1 = new Date(date.getTime() + offset);
            time = date1.getTime();
        }
        catch (ParseException e)
        {

           time = 0L;
        }


        return time;
    }

    public static long parseUTCDate(String str) {
        SimpleDateFormat df = new SimpleDateFormat(TIME_FORMAT);
        long time = 0L;
        try {
            // Read as local wall-clock time with no offset applied; unparsable text leaves 0.
            time = df.parse(str).getTime();
        } catch (ParseException e) {

        }
        return time;
    }

    public static boolean isValidEmail(String email) {
        boolean result = false;
        // Loose check: no spaces, '@' not first, something after the '@' ("a@" is refused), and
        // the user part not starting or ending with '.'.
        if (email.indexOf(' ') < 0) {
            int indx = email.indexOf('@');
            if (indx > 0) {
                String user = email.substring(0, indx);
                String domain = email.substring(indx + 1);
                if (domain.length() != 0) {
                    if (!user.startsWith(".") && !user.endsWith(".")) {
                        result = true;
                    }
                }
            }
        }

        return result;

    }

    public static long localDateTimeToUTC(long currentDate) {
        TimeZone local = TimeZone.getDefault();
        // Uses the offset at that instant; at +8 hours, 28,800,000 ms are subtracted.
        long offset = local.getOffset(currentDate);
        return currentDate - offset;
    }

    public static String getFileExtension(String path) {
        String ext = null;
        if (!isNullOrEmpty(path)) {
            String s = new File(path).getName();
            int dot = s.lastIndexOf('.');
            // The dot may be neither first nor last in the file name, so ".profile" and "file."
            // give null, while "dir/Photo.TAR.GZ" gives "gz".
            if (dot > 0) {
                if (dot < s.length() - 1) {
                    ext = s.substring(dot + 1).toLowerCase();
                }
            }
        }

        return ext;
    }

    public static String getValue(String key, String source, String separators) {
        String result = "";
        // Each trimmed item must split on "=" into exactly two parts; the key matches ignoring
        // case and the first match wins: ("Port", "host=x; port = 80", ";") gives "80". No match
        // gives "".
        String[] items = splitString(source, separators, true, true);
        if (items != null) {
            for (String s : items) {
                String[] keyValues = splitString(s, "=", true, true);
                if (keyValues != null && keyValues.length == 2) {
                    if (keyValues[0].equalsIgnoreCase(key)) {
                        result = keyValues[1];
                        break;
                    }
                }
            }
        }

        return result;
    }

    public static boolean isEquals(String str1, String str2) {
        // null and "" count as equal to each other; two non-empty strings fall through to equals.
        if (TextUtils.isEmpty(str1) && TextUtils.isEmpty(str2)) {
            return true;
        } else if (TextUtils.isEmpty(str1) && !TextUtils.isEmpty(str2)) {
            return false;
        } else if (!TextUtils.isEmpty(str1) && TextUtils.isEmpty(str2)) {
            return false;
        }
        return str1.equals(str2);

    }

    public static boolean isEqualsIgnoreCase(String str1, String str2) {
        // Same rules as isEquals, but non-empty strings are compared ignoring case.
        if (TextUtils.isEmpty(str1) && TextUtils.isEmpty(str2)) {
            return true;
        } else if (TextUtils.isEmpty(str1) && !TextUtils.isEmpty(str2)) {
            return false;
        } else if (!TextUtils.isEmpty(str1) && TextUtils.isEmpty(str2)) {
            return false;
        }
        return str1.equalsIgnoreCase(str2);

    }

}
