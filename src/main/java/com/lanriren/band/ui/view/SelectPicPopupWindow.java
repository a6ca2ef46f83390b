/*
 * Builds a full-width popup from view_select_pic. It sends the take-photo and pick-photo clicks to
 * the caller's listener and closes itself on cancel. The caller still has to show it.
 */
package com.lanriren.band.ui.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.lanriren.band.R;

/**
 * The popup that asks where the picture comes from: its two buttons (btn_take_photo,
 * btn_pick_photo) go to the screen's click listener; cancel closes the popup.
 */
public class SelectPicPopupWindow extends PopupWindow {

    public SelectPicPopupWindow(Activity context, View.OnClickListener itemsOnClick) {
        super(context);
        // Inflated without a parent, since the popup window hosts the view.
        View view = LayoutInflater.from(context).inflate(R.layout.view_select_pic, null);
        // Both buttons share one listener, which can tell them apart by view id.
        view.findViewById(R.id.btn_take_photo).setOnClickListener(itemsOnClick);
        view.findViewById(R.id.btn_pick_photo).setOnClickListener(itemsOnClick);
        view.findViewById(R.id.btn_cancel_pic).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable together with a background drawable lets the popup take the back key and close
        // on a touch outside it.
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.view_popup_bg)));
    }
}
