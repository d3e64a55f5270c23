/*
 * Stand-in for ShareSDK's framework class, which no registry serves: it has nothing to set up,
 * as OnekeyShare hands the share to Android's own share sheet.
 */
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

    public static void initSDK(Context context) {
    }
}
