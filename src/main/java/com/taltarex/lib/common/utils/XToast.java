/*
 * Builds Toasts without showing them; error uses LENGTH_LONG, while info and success use
 * LENGTH_SHORT.
 */
package com.taltarex.lib.common.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Short toasts for information, errors and success; the caller shows them.
 */
public class XToast {

    public static Toast info(Context context, CharSequence text) {
        return Toast.makeText(context, text, Toast.LENGTH_SHORT);
    }

    /**
     * Resolves textRes through context.getString first, so an unknown id throws instead of
     * producing a toast.
     */
    public static Toast info(Context context, int textRes) {
        return info(context, context.getString(textRes));
    }

    public static Toast error(Context context, CharSequence text) {
        return Toast.makeText(context, text, Toast.LENGTH_LONG);
    }

    public static Toast error(Context context, int textRes) {
        return error(context, context.getString(textRes));
    }

    public static Toast success(Context context, CharSequence text) {
        return Toast.makeText(context, text, Toast.LENGTH_SHORT);
    }
}
