/*
 * Shows one news item, picked by the id passed in the launching intent, with a like button and a
 * share popup. initView reads the id and starts the detail request. Server callbacks never touch
 * views directly: they post numbered messages to mhandler, which shows or closes the progress
 * dialog, fills the views, or shows toasts. The detail map kept in dataInfo is read later both by
 * the handler and by openShare. Sharing uses the share URL built when the details arrive, so it
 * needs a loaded detail first.
 */
package com.cn.tallatec.activity;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.selmero.mylibrary.utils.AndroidUtil;

import com.cn.tallatec.BaseActivity;
import com.cn.tallatec.application.TCGJApplication;
import com.cn.tallatec.http.ServerCallback;
import com.cn.tallatec.http.api.STCJApi;
import com.cn.tallatec.utils.DateUtil;
import com.cn.tallatec.utils.LogUtil;
import com.cn.tallatec.utils.NetworkUtil;
import com.cn.tallatec.utils.StringUtil;
import com.cn.tallatec.view.FlowLayout;
import com.cn.tallatec.view.SharePopupWindow;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewsInfoActivity extends BaseActivity {

    private ImageView iv_pic;

    private TextView tv_titleTop, tv_detail, likeNumber, tv_time, tv_summary;
    private FlowLayout fl_layout;
    private LinearLayout linear_zhishu;
    private Button bt_addLike;
    private String newsId = "";
    /**
     * Intent extra key under which the caller passes the news id.
     */
    public static String NEWSID = "newsId";
    /**
     * Replaced wholesale by the detail callback; it becomes null when the response has no
     * "newsDetail" entry, which the handler's case 0 checks for.
     */
    private Map<String, Object> dataInfo = new HashMap<String, Object>();
    private List<Map<String, Object>> imageList = new ArrayList<Map<String, Object>>();
    SharePopupWindow selectShare;
    /**
     * Stays null until the handler's case 0 builds it from the loaded newsId.
     */
    private String shareurl;// 分享的URL

    @Override
    public int layoutId() {
        return R.layout.activity_newsinfo;
    }

    @Override
    public void initView() {
        ib_right = (ImageButton) findViewById(R.id.ib_right);
        title = (TextView) findViewById(R.id.tv_title);
        title.setText(getResources().getString(R.string.news_detail));

        ib_right.setVisibility(View.VISIBLE);
        ib_right.setImageResource(R.drawable.style_button_share);
        linear_zhishu = (LinearLayout) findViewById(R.id.linear_zhishu);

        fl_layout = (FlowLayout) findViewById(R.id.fl_layout);
        bt_addLike = (Button) findViewById(R.id.bt_addLike);
        tv_titleTop = (TextView) findViewById(R.id.tv_titleTop);
        tv_time = (TextView) findViewById(R.id.tv_time);
        tv_summary = (TextView) findViewById(R.id.tv_summary);
        tv_detail = (TextView) findViewById(R.id.tv_detail);
        likeNumber = (TextView) findViewById(R.id.likeNumber);
        iv_pic = (ImageView) findViewById(R.id.iv_pic);

        // A missing or empty extra leaves newsId as "", so newsDetail only shows the failure toast
        // and sends no request.
        if (getIntent() != null && !StringUtil.getKeyValue(getIntent().getStringExtra(NEWSID)).isEmpty()) {
            newsId = StringUtil.getKeyValue(getIntent().getStringExtra(NEWSID));
        }
        newsDetail(newsId);
        bt_addLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                newsAddLike(newsId);
            }
        });

        ib_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog();
            }
        });
    }

    /**
     * The popup is created once and reused. Its three share views get fresh listeners on every
     * show, so each tap maps to the matching platform.
     */
    private void showDialog() {

        if (selectShare == null) {
            selectShare = new SharePopupWindow(this);
        }
        selectShare.show(findViewById(R.id.rootView), Gravity.BOTTOM, 0, 0);
        selectShare.getView_weixin().setOnClickListener(new OnClickShareListener("weixin"));
        selectShare.getView_circle().setOnClickListener(new OnClickShareListener("circle"));
        selectShare.getView_qq().setOnClickListener(new OnClickShareListener("qq"));
    }

    // 点击分享平台后打开对应的分享
    class OnClickShareListener implements android.view.View.OnClickListener {

        /**
         * Key that selects the share target: "weixin", "circle" or "qq". Any other key shares
         * nothing, but the popup is still dismissed.
         */
        private String sharepostion;

        public OnClickShareListener(String sharepostion) {
            this.sharepostion = sharepostion;
        }

        @Override
        public void onClick(View v) {
            if (this.sharepostion.equals("weixin")) {
                openShare(SHARE_MEDIA.WEIXIN);
            } else if (this.sharepostion.equals("circle")) {
                openShare(SHARE_MEDIA.WEIXIN_CIRCLE);
            } else if (this.sharepostion.equals("qq")) {
                openShare(SHARE_MEDIA.QQ);
            }
            selectShare.dismiss();
        }
    }

    /**
     * Reports the share outcome from the share library back to the user as a toast.
     */
    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {
            base.toastShow("成功");
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            base.toastShow("失败");
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            base.toastShow("取消了分享");
        }
    };

    /**
     * The shared text is the title already on screen, not re-read from dataInfo. The target URL is
     * the one built when the details loaded.
     */
    private void openShare(SHARE_MEDIA type) {
        String imageUrl = StringUtil.getKeyValue(dataInfo.get("imageUrl"));

        // Converts the chosen SHARE_MEDIA to its platform entry before passing it to ShareAction.
        SHARE_MEDIA platform = type.toSnsPlatform().mPlatform;

        UMImage thumb = new UMImage(NewsInfoActivity.this, imageUrl);
        new ShareAction(NewsInfoActivity.this).withTitle("热点资讯").withText(tv_titleTop.getText().toString())
                .withTargetUrl(this.shareurl).withMedia(thumb).setPlatform(platform).setCallback(shareListener).share();
    }

    /**
     * Checks for an id and a network connection before sending anything. Message 1 shows the
     * progress dialog, and the callback's reply (0 or -1) later closes it.
     */
    private synchronized void newsDetail(String newsId) {
        if (newsId.isEmpty()) {
            base.toastShow(this.getResources().getString(R.string.hint_fail));
            return;
        }
        if (!NetworkUtil.isOnline(NewsInfoActivity.this)) {
            base.toastShow(this.getResources().getString(R.string.hint_nonet));
            return;
        }
        mhandler.sendEmptyMessage(1);
        STCJApi.newsDetail(this, newsId, new ServerCallback() {

            @Override
            public boolean serverCallback(String name, Object data, int code, String desc, String json, Map<String, Object> request_params) {
                LogUtil.d("newsDetail", code + "-" + desc + "-" + data);

                try {
                    if (data != null) {
                        HashMap<String, Object> map = (HashMap<String, Object>) data;
                        // Success is the status value compared as the string "1000". Any other
                        // status forwards the server's resultMessage to the handler as a failure.
                        if (StringUtil.Object2String(map.get("resultStatus")).equals(String.valueOf(1000))) {
                            dataInfo = (HashMap<String, Object>) map.get("newsDetail");
                            mhandler.sendEmptyMessage(0);
                        } else {
                            Message msg = Message.obtain();
                            msg.what = -1;
                            msg.obj = map.get("resultMessage");
                            mhandler.sendMessage(msg);
                        }
                    } else {
                        Message msg = Message.obtain();
                        msg.what = -1;
                        msg.obj = NewsInfoActivity.this.getResources().getString(R.string.hint_fail);
                        mhandler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    // A response that is not a HashMap, or a detail that is not one, lands here.
                    // The detail is reset to an empty map and -1 is sent with no text, so the
                    // generic failure toast shows.
                    dataInfo = new HashMap<String, Object>();
                    mhandler.sendEmptyMessage(-1);
                }

                return false;
            }
        });
    }

    /**
     * Sends no progress message, so its replies (30 and 46) never close a progress dialog. Case
     * -1, which the catch below sends, does close one.
     */
    private synchronized void newsAddLike(String newsId) {
        if (!NetworkUtil.isOnline(NewsInfoActivity.this)) {
            base.toastShow(this.getResources().getString(R.string.hint_nonet));
            return;
        }
        STCJApi.newsAddLike(this, newsId, new ServerCallback() {

            @Override
            public boolean serverCallback(String name, Object data, int code, String desc, String json, Map<String, Object> request_params) {
                LogUtil.d("newsAddLike", code + "-" + desc + "-" + data);

                try {
                    if (data != null) {
                        HashMap<String, Object> map = (HashMap<String, Object>) data;
                        if (StringUtil.Object2String(map.get("resultStatus")).equals(String.valueOf(1000))) {
                            mhandler.sendEmptyMessage(30);
                        } else {
                            Message msg = Message.obtain();
                            msg.what = 46;
                            msg.obj = map.get("resultMessage");
                            mhandler.sendMessage(msg);
                        }
                    } else {
                        Message msg = Message.obtain();
                        msg.what = 46;
                        msg.obj = NewsInfoActivity.this.getResources().getString(R.string.hint_fail);
                        mhandler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    mhandler.sendEmptyMessage(-1);
                }

                return false;
            }
        });
    }

    /**
     * 为了解决内存泄露，一般使用静态内部类，静态内部类不持有外部类的引用
     */
    private static class MyHander extends Handler {
        /**
         * Held weakly so pending messages do not keep a finished activity alive.
         */
        WeakReference<NewsInfoActivity> mActivity;

        public MyHander(NewsInfoActivity activity) {
            mActivity = new WeakReference<NewsInfoActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            NewsInfoActivity instance = mActivity.get();

            switch (msg.what) {
                case -1:// 失败
                    instance.base.closeProgress();
                    if (msg.obj != null) {
                        // Messages containing "server conne" are replaced by the generic failure
                        // text, so the raw connection error is never shown. Any other text is
                        // shown as-is.
                        if (msg.obj.toString().contains("server conne")) {
                            instance.base.toastShow(instance.getResources().getString(R.string.hint_fail));
                        } else {
                            instance.base.toastShow(msg.obj.toString());
                        }
                    } else {
                        instance.base.toastShow(instance.getResources().getString(R.string.hint_fail));
                    }
                    break;
                case 0:// 数据

                    instance.base.closeProgress();
                    if (instance.dataInfo != null) {
                        try {
                            // The share link is a fixed detail-page address with the loaded newsId
                            // appended.
                            instance.shareurl = "http://news.example:8082/swd-app/client/solarHot/newsDet.do?newsId="
                                    + StringUtil.getKeyValue(instance.dataInfo.get("newsId"));
                            instance.tv_titleTop.setText(StringUtil.getKeyValue(instance.dataInfo.get("title")));
                            // createTime must be a numeric string. Otherwise Long.valueOf throws,
                            // and the catch shows the failure toast, leaving the share URL and
                            // title already set above.
                            long time = Long.valueOf(StringUtil.getKeyValue(instance.dataInfo.get("createTime")));
                            instance.tv_time.setText(DateUtil.formatDateTime3(time));
                            instance.tv_summary.setText(StringUtil.getKeyValue(instance.dataInfo.get("summary")));
                            // The detail field is HTML and is rendered as styled text.
                            instance.tv_detail.setText(Html.fromHtml(StringUtil.getKeyValue(instance.dataInfo.get("detail"))));
                            instance.likeNumber.setText(StringUtil.getKeyValue(instance.dataInfo.get("likeNumber")));
                            int maxWidth = AndroidUtil.getDisplayMetricsWidth(instance) / 6;
                            String imageUrl = StringUtil.getKeyValue(instance.dataInfo.get("imageUrl"));
                            TCGJApplication.imageLoader.displayImage(imageUrl, instance.iv_pic, new ImageLoadingListener() {
                                @Override
                                public void onLoadingStarted(String imageUri, View view) {

                                }

                                @Override
                                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                                }

                                @Override
                                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                    int imageHeight = loadedImage.getHeight();
                                    int imageWidth = loadedImage.getWidth();
                                    // The image is scaled to the full screen width and keeps its
                                    // aspect ratio. For example, a 600x400 bitmap on a 1080-wide
                                    // screen gives 1080*400/600 = 720 px of height.
                                    int toHeight = AndroidUtil.getDisplayMetricsWidth(instance) * imageHeight / imageWidth;
                                    ViewGroup.LayoutParams lp = instance.iv_pic.getLayoutParams();
                                    lp.height = toHeight;
                                    instance.iv_pic.setLayoutParams(lp);
                                    instance.iv_pic.setImageBitmap(loadedImage);
                                }

                                @Override
                                public void onLoadingCancelled(String imageUri, View view) {

                                }
                            });
                        } catch (Exception e) {
                            instance.base.toastShow(instance.getResources().getString(R.string.hint_fail));
                        }
                    } else {
                        instance.base.toastShow(instance.getResources().getString(R.string.hint_fail));
                    }
                    break;
                case 1:// 加载
                    instance.base.showProgressDialog_style1(instance.getResources().getString(R.string.hint_loadding));
                    break;
                case 30:
                    instance.base.toastShow(instance.getResources().getString(R.string.like_success));
                    try {
                        // Reads the count shown on screen and adds one, so "12" becomes "13". A
                        // non-numeric count throws and is ignored, which leaves the text
                        // unchanged.
                        int likeNumberInt = Integer.valueOf(instance.base.getEtValue(instance.likeNumber));
                        likeNumberInt += 1;
                        instance.likeNumber.setText("" + likeNumberInt);
                    } catch (Exception e) {

                    }

                    break;
                case 46:// 失败
                    if (msg.obj != null) {
                        if (msg.obj.toString().contains("server conne")) {
                            instance.base.toastShow(instance.getResources().getString(R.string.hint_fail));
                        } else {
                            instance.base.toastShow(msg.obj.toString());
                        }
                    } else {
                        // With no message text this shows the like-specific failure text, not the
                        // generic one case -1 uses.
                        instance.base.toastShow(instance.getResources().getString(R.string.like_fail));
                    }
                    break;
                default:
                    break;
            }

        }
    }

    /**
     * Declared after the other fields, so it is built during construction, before any request can
     * post to it.
     */
    private MyHander mhandler = new MyHander(this);

}
