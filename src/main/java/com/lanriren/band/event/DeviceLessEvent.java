/*
 * Carries the lite-mode flag to the health page; true means show the reduced content.
 */
package com.lanriren.band.event;

/**
 * 精简模式: 手环没有血压功能时, 健康页只显示简化内容
 */
public class DeviceLessEvent {

    public boolean isLess;

    public DeviceLessEvent(boolean isLess) {
        this.isLess = isLess;
    }
}
