package com.torneren.V3.car.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.torneren.V3.car.TornerenApplication;

/**
 * Shows one toast at a time with the application context. A new toast replaces the current one.
 * Calls may come from any thread; the work is posted to the main thread.
 */
public class ToastUtils {

    private static final Handler handler = new Handler(Looper.getMainLooper());

    private static Toast toast;

    private ToastUtils() {
    }

    public static void show(int resId, boolean longToast) {
        Context context = TornerenApplication.getContext();
        show(context.getString(resId), longToast);
    }

    /**
     * longToast picks Toast.LENGTH_LONG, otherwise Toast.LENGTH_SHORT.
     */
    public static void show(final String text, final boolean longToast) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (toast != null) {
                    toast.cancel();
                }
                toast = Toast.makeText(TornerenApplication.getContext(), text,
                        longToast ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
                toast.show();
            }
        });
    }

    public static void showToast(int resId, boolean longToast) {
        show(resId, longToast);
    }

    public static void showToast(String text, boolean longToast) {
        show(text, longToast);
    }

    /**
     * Hides the current toast, if any.
     */
    public static void cancel() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (toast != null) {
                    toast.cancel();
                    toast = null;
                }
            }
        });
    }

    public static void cancelToast() {
        cancel();
    }
}
