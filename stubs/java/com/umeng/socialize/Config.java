package com.umeng.socialize;

/**
 * Stand-in for the Umeng share SDK's settings (a share service that can't be had here).
 */
public class Config {
	public static boolean DEBUG = false;
}
