/*
 * Empty subclass of the Umeng WeChat callback activity, so all its behavior is inherited.
 */
package com.cn.tallatec.activity.wxapi;

import com.umeng.weixin.callback.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
}
