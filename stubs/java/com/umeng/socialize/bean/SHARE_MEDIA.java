package com.umeng.socialize.bean;

import com.umeng.socialize.shareboard.SnsPlatform;

/**
 * Stand-in for the Umeng share SDK's platforms (a share service that can't be had here).
 */
public enum SHARE_MEDIA {
	WEIXIN, WEIXIN_CIRCLE, QQ;

	/** the platform as the share board shows it */
	public SnsPlatform toSnsPlatform() {
		SnsPlatform platform = new SnsPlatform();
		platform.mPlatform = this;
		return platform;
	}
}
