/*
 * Wraps android.widget.Toast around one shared instance: the first call creates it with that
 * call's context and duration, and later calls only replace its text and show it again, so
 * successive messages reuse one toast rather than creating new ones.
 */
package com.welteren.core.utils;

import android.content.Context;

/**
 * Title: Toast
 * <p/>
 * Description: Provide a easiler way to show Toast.
 */
public class Toast {

    /**
     * Created once and then reused, so the duration and context set at creation apply to every
     * later call: after makeShort, a makeLong call only changes the text and still shows a short
     * toast.
     */
    private static android.widget.Toast toast = null;

    public static void makeShort(Context context, CharSequence message) {
        if (toast == null) {
            toast = android.widget.Toast.makeText(context, message, android.widget.Toast.LENGTH_SHORT);
        } else {
            toast.setText(message);
        }

        toast.show();
    }

    /**
     * rid is a string resource ID, resolved through the given context on every call, even when the
     * toast already exists.
     */
    public static void makeShort(Context context, int rid) {
        if (toast == null) {
            toast = android.widget.Toast.makeText(
                    context,
                    context.getString(rid),
                    android.widget.Toast.LENGTH_SHORT);
        } else {
            toast.setText(context.getString(rid));
        }

        toast.show();
    }

    public static void makeLong(Context context, CharSequence message) {
        if (toast == null) {
            toast = android.widget.Toast.makeText(
                    context,
                    message,
                    android.widget.Toast.LENGTH_LONG);
        } else {
            toast.setText(message);
        }

        toast.show();
    }

    public static void makeLong(Context context, int rid) {
        if (toast == null) {
            toast = android.widget.Toast.makeText(
                    context,
                    context.getString(rid),
                    android.widget.Toast.LENGTH_LONG);
        } else {
            toast.setText(context.getString(rid));
        }

        toast.show();
    }
}
