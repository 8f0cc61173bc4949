package com.baidu.mapapi;

import android.content.Context;

/**
 * Stand-in for the Baidu map SDK (a map renderer that can't be had here): its start-up call.
 * The stand-in map needs no setting up.
 */
public class SDKInitializer {

	/**
	 * Empty here, unlike the SDK's set-up call.
	 */
	public static void initialize(Context appContext) {
	}
}
