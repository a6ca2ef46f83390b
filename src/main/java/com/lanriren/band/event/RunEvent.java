/*
 * Carries a saved run record's id and its state to the event's subscribers.
 */
package com.lanriren.band.event;

/**
 * 跑步记录已保存 (RunningService 每秒发出)
 */
public class RunEvent {

    public long id;
    public int state;

    public RunEvent(long id, int state) {
        this.id = id;
        this.state = state;
    }
}
