/*
 * Builds a dialog in code: a padded vertical layout with the message on top and a row of the
 * negative and positive buttons below, each running the caller's click listener.
 */
package com.lanriren.band.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 确认对话框: 一段文字和两个按钮
 */
public class AlertDialogUtils {

    public static Dialog createAlertDialog(Context context, String message, String positive, String negative,
                                           View.OnClickListener onPositive, View.OnClickListener onNegative) {
        Dialog dialog = new Dialog(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        // 16 dp becomes pixels for this screen, e.g. 48 px at density 3.
        int padding = DimenUtil.dp2px(context, 16);
        layout.setPadding(padding, padding, padding, padding);
        TextView text = new TextView(context);
        text.setText(message);
        layout.addView(text);
        LinearLayout buttons = new LinearLayout(context);
        Button negativeButton = new Button(context);
        negativeButton.setText(negative);
        negativeButton.setOnClickListener(onNegative);
        Button positiveButton = new Button(context);
        positiveButton.setText(positive);
        positiveButton.setOnClickListener(onPositive);
        // Zero width with weight 1 gives each button half of the row; the negative button is added
        // first.
        buttons.addView(negativeButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(positiveButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        layout.addView(buttons);
        // Clicking a button only runs its listener, and the dialog is returned unshown.
        dialog.setContentView(layout);
        return dialog;
    }
}
