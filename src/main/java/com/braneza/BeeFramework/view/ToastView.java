/*
 * Short toast wrapper. It keeps the last toast shown in a static field, so the static cancel can
 * hide it from anywhere without holding the ToastView.
 */
package com.braneza.BeeFramework.view;

import android.content.Context;
import android.widget.Toast;

public class ToastView {
    private static Toast shown;
    private final Toast toast;

    public ToastView(Context context, String text) {
        toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
    }

    public void setGravity(int gravity, int xOffset, int yOffset) {
        toast.setGravity(gravity, xOffset, yOffset);
    }

    public void show() {
        // Only toasts shown through show are remembered; cancel hides the latest one and leaves
        // earlier ones alone.
        shown = toast;
        toast.show();
    }

    public static void cancel() {
        if (shown != null) {
            shown.cancel();
        }
    }
}
