/*
 * Checks that SetLayoutMargin's chained setters take null views without throwing and keep
 * returning an object to chain on.
 */
package com.lanriren.bandvt.ui.layoutMargin;

import static org.junit.Assert.assertNotNull;

import org.junit.Test;

public class SetLayoutMarginTest {

    @Test
    public void nullViewsAreIgnored() {
        SetLayoutMargin margin = new SetLayoutMargin();
        assertNotNull(margin.setFrameLayout(null, 10, 10, 1, 1, 1, 1).setWidth(null, 10).setHeight(null, 10));
    }
}
