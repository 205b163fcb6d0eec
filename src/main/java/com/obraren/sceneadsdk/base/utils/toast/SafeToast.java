/*
 * Swaps the handler inside a Toast's internal object for a SafeHandler that wraps the original,
 * using reflection. The two fields are looked up once when the class loads. If that lookup fails
 * they stay null, and replaceToastHandler then catches and prints the resulting exception instead
 * of throwing.
 */
package com.obraren.sceneadsdk.base.utils.toast;

import util.strings.codec.StringDecoder;

import android.os.Handler;
import android.widget.Toast;

import java.lang.reflect.Field;

public class SafeToast extends Toast {

    private static Field toastTnField;
    private static Field toastHandlerField;

    // Looks up the toast's internal object and its handler field by reflection
    static {
        try {
            toastTnField = Toast.class.getDeclaredField(StringDecoder.decrypt(""));
            toastTnField.setAccessible(true);
            toastHandlerField = toastTnField.getType().getDeclaredField(StringDecoder.decrypt(""));
            toastHandlerField.setAccessible(true);
        } catch (Exception e) {
        }
    }

    protected SafeToast() {
        super(null);
    }

    /**
     * Wraps the toast's internal handler in a SafeHandler.
     */
    public static void replaceToastHandler(final Toast toast) {
        try {
            // The internal object is read first and then its handler, so the original handler can
            // be passed into the wrapper before the field is overwritten.
            Object tn = toastTnField.get(toast);
            Handler originHandler = (Handler) toastHandlerField.get(tn);
            toastHandlerField.set(tn, new SafeHandler(originHandler));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
