package com.baidu.mapapi.map;

/**
 * Stand-in for the Baidu map SDK (a map renderer that can't be had here): something drawn on the
 * map.
 */
public abstract class Overlay {
}
