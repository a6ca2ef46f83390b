package com.lanriren.band.event;

/**
 * 立即重连手环
 */
public class StartConnectRightNow {
}
