/*
 * Shows a short toast; callers need a thread with a Looper, normally the main thread.
 */
package com.talsalia.zhengpin.tools;

import android.content.Context;
import android.widget.Toast;

public class TUtils {

    public static void showShort(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
