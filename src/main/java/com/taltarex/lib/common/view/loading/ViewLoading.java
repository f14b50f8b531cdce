/*
 * Keeps one ProgressDialog per Context in a WeakHashMap, so a discarded context's entry can be
 * collected; both methods lock on the class.
 */
package com.taltarex.lib.common.view.loading;

import android.app.ProgressDialog;
import android.content.Context;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * One loading dialog per context: show() again only changes its message.
 */
public class ViewLoading {

    private static final Map<Context, ProgressDialog> dialogs = new WeakHashMap<>();

    public static synchronized void show(Context context, String message, boolean cancelable) {
        ProgressDialog dialog = dialogs.get(context);
        if (dialog == null) {
            dialog = new ProgressDialog(context);
            dialogs.put(context, dialog);
        }
        dialog.setMessage(message);
        dialog.setCancelable(cancelable);
        dialog.show();
    }

    public static synchronized void dismiss(Context context) {
        // Removing the entry before dismissing means the next show builds a fresh dialog; a
        // context without a dialog is ignored.
        ProgressDialog dialog = dialogs.remove(context);
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
