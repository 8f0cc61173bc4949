package com.umeng.socialize;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

/**
 * Stand-in for the Umeng share SDK's share request (a share service that can't be had here). No
 * platform app is reached: share() reports to the callback at once, an error when there is no
 * platform or nothing to share, else success.
 */
public class ShareAction {
	private String title, text, targetUrl;
	private SHARE_MEDIA platform;
	private UMShareListener callback;

	public ShareAction(Activity activity) {
	}

	public ShareAction withTitle(String title) {
		this.title = title;
		return this;
	}

	public ShareAction withText(String text) {
		this.text = text;
		return this;
	}

	public ShareAction withTargetUrl(String targetUrl) {
		this.targetUrl = targetUrl;
		return this;
	}

	/**
	 * The image is dropped in this stub, while Umeng's ShareAction attaches it to the share.
	 */
	public ShareAction withMedia(UMImage image) {
		return this;
	}

	public ShareAction setPlatform(SHARE_MEDIA platform) {
		this.platform = platform;
		return this;
	}

	public ShareAction setCallback(UMShareListener callback) {
		this.callback = callback;
		return this;
	}

	public void share() {
		if (callback == null) {
			return;
		}
		if (platform == null || (title == null && text == null && targetUrl == null)) {
			callback.onError(platform, new IllegalStateException("nothing to share"));
		} else {
			callback.onResult(platform);
		}
	}
}
