/*
 * Stand-in for MPAndroidChart's PieDataSet (com.github.mikephil.charting, not served): the slices'
 * values and colours.
 */
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

public class PieDataSet {

    private final List<Entry> mYVals;
    private final String mLabel;
    /**
     * Starts empty; the library's data set starts with one default colour.
     */
    private List<Integer> mColors = new ArrayList<>();

    public PieDataSet(List<Entry> yVals, String label) {
        mYVals = yVals == null ? new ArrayList<Entry>() : new ArrayList<>(yVals);
        mLabel = label;
    }

    public void setColors(List<Integer> colors) {
        mColors = colors;
    }

    public List<Entry> getYVals() {
        return mYVals;
    }

    public List<Integer> getColors() {
        return mColors;
    }
}
