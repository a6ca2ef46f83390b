/*
 * Stand-in for the Baidu map SDK's coordinate types (com.baidu.mapapi, not served): the one the
 * app uses, BD-09 latitude and longitude.
 */
package com.baidu.mapapi;

public enum CoordType {
    BD09LL
}
