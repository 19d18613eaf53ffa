/*
 * Shows toasts. On API 26 and above it shows them directly; on older releases it first replaces
 * the toast's mTN.mHandler with a ToastHandler wrapper, using fields looked up once at class load.
 */
package org.cynefen.slideshow.utils;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.StringRes;
import android.widget.Toast;

import java.lang.reflect.Field;

public final class ToastUtils {
    private static Field tnField;
    private static Field handlerField;

    static {
        try {
            // Reflection on hidden Toast fields; if lookup fails the fields stay null and showToast
            // falls back to a plain toast.
            tnField = Toast.class.getDeclaredField("mTN");
            tnField.setAccessible(true);
            handlerField = tnField.getType().getDeclaredField("mHandler");
            handlerField.setAccessible(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showToast(Context context, CharSequence text, int duration) {
        if (Build.VERSION.SDK_INT >= 26) {
            Toast.makeText(context, text, duration).show();
            return;
        }
        Toast toast = Toast.makeText(context, text, duration);
        try {
            // Wrap the toast's internal handler so exceptions raised while dispatching are caught.
            Object tn = tnField.get(toast);
            Handler handler = (Handler) handlerField.get(tn);
            // new ToastHandler binds to the calling thread's Looper. On a thread without one the
            // constructor throws, and the toast keeps its own handler.
            handlerField.set(tn, new ToastHandler(handler));
        } catch (Exception e) {
            e.printStackTrace();
        }
        toast.show();
    }

    public static void showToast(Context context, @StringRes int resId, int duration) {
        // getText keeps any styling in the string resource.
        showToast(context, context.getResources().getText(resId), duration);
    }

    static final class ToastHandler extends Handler {
        private Handler delegate;

        public ToastHandler(Handler handler) {
            this.delegate = handler;
        }

        /**
         * super.dispatchMessage runs the message's Runnable if it has one, otherwise handleMessage
         * below, which forwards to the original handler.
         */
        @Override
        public final void dispatchMessage(Message message) {
            try {
                super.dispatchMessage(message);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public final void handleMessage(Message message) {
            this.delegate.handleMessage(message);
        }
    }
}
