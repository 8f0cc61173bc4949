package com.umeng.socialize.media;

import android.content.Context;

/**
 * Stand-in for the Umeng share SDK's image (a share service that can't be had here): the picture
 * shared, by its URL.
 */
public class UMImage {

	/**
	 * The url is ignored in this stub; Umeng's UMImage keeps it as the picture.
	 */
	public UMImage(Context context, String url) {
	}
}
