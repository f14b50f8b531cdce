package lanlevan.music3.utils;

import android.content.Context;

public class ToastUtil {

    private static Context context;

    /**
     * Keeps the application context for toasts shown outside a screen.
     */
    public static void init(Context context) {
        ToastUtil.context = context.getApplicationContext();
    }
}
