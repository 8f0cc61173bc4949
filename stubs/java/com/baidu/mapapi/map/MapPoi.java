package com.baidu.mapapi.map;

/**
 * Stand-in for the Baidu map SDK (a map renderer that can't be had here): a point of interest of
 * the base map; the stand-in map has none.
 */
public class MapPoi {
}
