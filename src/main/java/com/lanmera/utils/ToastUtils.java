/*
 * Wraps Android toasts so they can be raised from any thread. Every overload first resolves its
 * text, either by reading a string resource or by running String.format over a format and
 * arguments. It then hands off to show(CharSequence, int), which posts the toast to the
 * application's main looper. When no duration is given, LENGTH_SHORT is used. The application must
 * already have been registered with ApplicationUtils before any call.
 */
package com.lanmera.utils;

import android.os.Handler;
import android.support.annotation.StringRes;
import android.widget.Toast;

public class ToastUtils {
    public static void show(@StringRes int text) {
        show(ApplicationUtils.getApplication().getResources().getText(text), Toast.LENGTH_SHORT);
    }

    public static void show(@StringRes int text, int duration) {
        show(ApplicationUtils.getApplication().getResources().getText(text), duration);
    }

    public static void show(CharSequence text) {
        show(text, Toast.LENGTH_SHORT);
    }

    /**
     * getString rather than getText is used here because String.format needs a plain String, so
     * any styling in the resource is dropped.
     */
    public static void show(@StringRes int textId, Object... args) {
        String text = String
                .format(ApplicationUtils.getApplication().getResources().getString(textId), args);
        show(text, Toast.LENGTH_SHORT);
    }

    public static void show(String format, Object... args) {
        String text = String.format(format, args);
        show(text, Toast.LENGTH_SHORT);
    }

    public static void show(@StringRes int textId, int duration, Object... args) {
        String text = String
                .format(ApplicationUtils.getApplication().getResources().getString(textId), args);
        show(text, duration);
    }

    public static void show(String format, int duration, Object... args) {
        String text = String.format(format, args);
        show(text, duration);
    }

    /**
     * Posting through a Handler on the main looper lets worker threads call this. The toast
     * appears later, not before this method returns.
     */
    public static void show(final CharSequence text, final int duration) {
        new Handler(ApplicationUtils.getApplication().getMainLooper())
                .post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(ApplicationUtils.getApplication(), text, duration).show();
                    }
                });
    }
}
