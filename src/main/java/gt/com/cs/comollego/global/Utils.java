/*
 * Keeps string settings in one private preferences file, checks for a live network, logs messages
 * and can also show them as a toast, and reads the first run of digits out of a text.
 */
package gt.com.cs.comollego.global;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.widget.Toast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Utils {

    private static final String TAG = "ComoLlego";
    private static final String PREFS_NAME = "ComoLlegoPrefs";

    public static String getStringSetting(Context context, String strKey) {
        // A key that was never set reads as an empty string, never null.
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(strKey, "");
    }

    public static void setStringSetting(Context context, String strKey, String strValue) {
        // apply() updates the in-memory values at once and writes to disk in the background, so a
        // read right after already sees the new value.
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putString(strKey, strValue).apply();
    }

    public static boolean isConnectingToInternet(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service counts as offline instead of throwing.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Logs the formatted text; with a context it is also shown to the user.
     */
    public static void printDebug(Context context, String strFormat, Object... args) {
        // Formatting only when arguments are given lets a plain message contain a '%' without it
        // being read as a format pattern.
        String strMessage = args.length > 0 ? String.format(strFormat, args) : strFormat;
        Log.d(TAG, String.valueOf(strMessage));
        if (context != null) {
            Toast.makeText(context, strMessage, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The first number in the text, 0 when there is none.
     */
    public static int parseIntFromString(String str) {
        Matcher matcher = Pattern.compile("\\d+").matcher(str == null ? "" : str);
        // Only digits match, so a sign is dropped: "-5 km" gives 5 and "km 12 y 3" gives 12. A run
        // too long for an int makes parseInt throw NumberFormatException.
        return matcher.find() ? Integer.parseInt(matcher.group()) : 0;
    }
}
