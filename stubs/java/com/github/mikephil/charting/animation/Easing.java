/*
 * Stand-in for MPAndroidChart's Easing (com.github.mikephil.charting, not served): the easing the
 * app names for its chart's entry animation.
 */
package com.github.mikephil.charting.animation;

public class Easing {
    public enum EasingOption {
        EaseInOutQuad
    }
}
