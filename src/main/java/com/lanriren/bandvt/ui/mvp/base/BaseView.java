/*
 * Lets a view receive its presenter, which is typed by T.
 */
package com.lanriren.bandvt.ui.mvp.base;

public interface BaseView<T> {
    void setPresenter(T presenter);
}
