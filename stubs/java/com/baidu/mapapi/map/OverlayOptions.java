package com.baidu.mapapi.map;

/**
 * Stand-in for the Baidu map SDK (a map renderer that can't be had here): what an overlay is made
 * from.
 */
public abstract class OverlayOptions {
}
