package com.umeng.socialize.shareboard;

import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * Stand-in for the Umeng share SDK's share board entry (a share service that can't be had here).
 */
public class SnsPlatform {
	public SHARE_MEDIA mPlatform;
}
