package com.lanriren.band.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The picture shown while a measurement runs. The app's placeholder art is a still picture, so
 * this is an ImageView.
 */
public class Fsgifview extends ImageView {

    public Fsgifview(Context context) {
        super(context);
    }

    public Fsgifview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
