/*
 * Builds and shows the dialog in one static call and keeps no reference, so callers cannot dismiss
 * it later; a back press or an outside touch goes to the cancel listener, never to the select
 * callback.
 */
package com.talsalia.zhengpin.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 列表选择对话框: 选中第i项后关闭并回调onClick(i)
 *
 */
public class MMAlert {

    /**
     * whichButton is the zero-based index into the items array.
     */
    public interface OnAlertSelectId {
        void onClick(int whichButton);
    }

    public static void showAlert(Context context, String title, String[] items,
                                 DialogInterface.OnCancelListener cancelListener, final OnAlertSelectId alertDo) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // alertDo is read only when an item is tapped, so a null callback fails on
                        // the first tap rather than when the dialog is shown.
                        alertDo.onClick(which);
                    }
                })
                .setOnCancelListener(cancelListener)
                .show();
    }
}
