package lanlevan.music3.utils;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class Constants {

    /**
     * Titles and search keywords that hold one of these words are not listed.
     */
    private static final String[] BLOCKED_WORDS = {"porn", "xxx", "nsfw"};
    /**
     * Singers (or channels) that hold one of these words are not listed.
     */
    private static final String[] BLOCKED_SINGERS = {"vevo"};

    /**
     * The SIM's country, else the locale's, is China or India.
     */
    public static boolean isCNorIN(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String country = telephonyManager == null ? null : telephonyManager.getSimCountryIso();
        if (TextUtils.isEmpty(country)) {
            country = Locale.getDefault().getCountry();
        }
        return "cn".equalsIgnoreCase(country) || "in".equalsIgnoreCase(country);
    }

    public static boolean isMatch(String title) {
        return !containsAny(title, BLOCKED_WORDS);
    }

    public static boolean isMatchSinger(String singer) {
        return !containsAny(singer, BLOCKED_SINGERS);
    }

    private static boolean containsAny(String text, String[] words) {
        if (text == null) {
            return false;
        }
        String lower = text.toLowerCase(Locale.ROOT);
        for (String word : words) {
            if (lower.contains(word)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Formats a duration in milliseconds, for example ("mm:ss", 215000) gives "03:35".
     */
    public static String formatTime(String pattern, int ms) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(ms));
    }
}
