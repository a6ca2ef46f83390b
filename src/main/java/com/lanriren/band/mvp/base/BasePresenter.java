/*
 * Contract for presenters, whose single method start() begins their work.
 */
package com.lanriren.band.mvp.base;

public interface BasePresenter {

    void start();
}
