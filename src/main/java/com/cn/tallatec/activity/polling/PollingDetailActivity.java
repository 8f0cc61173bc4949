/*
 * Shows the detail of one inspection record whose id arrives as the INSPECTID intent extra.
 * initView binds the views and calls pollingDetail, which checks connectivity, posts a progress
 * message and requests the record through STCJApi.pollingDetail. On a "1000" status the callback
 * stores the inspectDetail map in dataInfo and posts code 0. The static handler then reads
 * dataInfo on the main thread and fills time, weather, temperature and notes. For each of four
 * parts (panel, conflux, inverter, monitor) it shows either a normal label or the exception text
 * with a row of images. Code -1 closes the dialog and shows an error, and the top-right button
 * opens UploadPollingActivity.
 */
package com.cn.tallatec.activity.polling;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.selmero.mylibrary.utils.AndroidUtil;
import cn.selmero.mylibrary.utils.BitmapUtil;

import com.cn.tallatec.BaseActivity;
import com.cn.tallatec.activity.R;
import com.cn.tallatec.application.TCGJApplication;
import com.cn.tallatec.http.ServerCallback;
import com.cn.tallatec.http.api.STCJApi;
import com.cn.tallatec.utils.DateUtil;
import com.cn.tallatec.utils.LogUtil;
import com.cn.tallatec.utils.NetworkUtil;
import com.cn.tallatec.utils.StringUtil;
import com.cn.tallatec.view.FlowLayout;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PollingDetailActivity extends BaseActivity {
    /**
     * Each LinearLayout wraps one part's image section and is made visible only when that part's
     * status is "2"; the matching FlowLayout inside it receives the images.
     */
    private LinearLayout view_component, view_box, view_inverter, view_control;
    private FlowLayout flow_component, flow_box, flow_inverter, flow_control;
    private TextView tv_panelStatus, tv_monitorStatus, tv_inverterStatus, tv_confluxStatus,
            tv_inspectTime, tv_weather, tv_otherResult, tv_otherException,
            tv_temperature;


    /**
     * Written by the network callback and read by handler case 0; the callback assigns it before
     * posting 0, and that order must be kept for the handler to see the new map.
     */
    private Map<String, Object> dataInfo = new HashMap<String, Object>();
    private List<Map<String, Object>> imageList = new ArrayList<Map<String, Object>>();

    /**
     * Built during construction, so its messages are handled on the main thread.
     */
    private MyHander mhandler = new MyHander(this);

    private static class MyHander extends Handler {
        WeakReference<PollingDetailActivity> mActivity;

        public MyHander(PollingDetailActivity ac) {
            mActivity = new WeakReference<>(ac);
        }

        @Override
        public void handleMessage(Message msg) {
            final PollingDetailActivity instance = mActivity.get();
            switch (msg.what) {
                case 0://拉取数据成功
                    instance.base.closeProgress();
                    if (instance.dataInfo != null) {
                        try {
                            // inspectTime must be a numeric string read as a long; a non-numeric
                            // or missing value throws into the outer catch, which shows hint_fail
                            // and leaves every later field, including all four status sections,
                            // unfilled.
                            instance.tv_inspectTime.setText(DateUtil.formatDateTime3(Long.valueOf(StringUtil.getKeyValue(instance.dataInfo.get("inspectTime")))));
                            // The unit_temp string is appended to the raw value, so "25" is shown
                            // as 25 followed by that unit text.
                            instance.tv_temperature.setText((StringUtil.getKeyValue(instance.dataInfo.get("temperature")) + instance.getResources().getString(R.string.unit_temp)));
                            instance.tv_weather.setText(StringUtil.getKeyValue(instance.dataInfo.get("weather")));
                            instance.tv_otherException.setText(StringUtil.getKeyValue(instance.dataInfo.get("otherException")));
                            instance.tv_otherResult.setText(StringUtil.getKeyValue(instance.dataInfo.get("otherResult")));
//                        1：正常	2：异常
                            String panelStatus = StringUtil.getKeyValue(instance.dataInfo.get("panelStatus"));
                            // "1" means normal and hides the image section, and "2" means
                            // abnormal; any other value matches neither branch, so the label and
                            // section keep whatever the layout gave them.
                            if (panelStatus.equals("1")) {
                                instance.tv_panelStatus.setText("正常");
                                instance.view_component.setVisibility(View.GONE);
                            } else if (panelStatus.equals("2")) {
                                String panelException = StringUtil.getKeyValue(instance.dataInfo.get("panelException"));
                                // An empty exception text falls back to the generic abnormal
                                // label.
                                instance.tv_panelStatus.setText(panelException.isEmpty() ? "异常" : panelException);
                                instance.view_component.setVisibility(View.VISIBLE);
                                // If panelImages is missing, a null list throws on size() inside
                                // setExceptionPic; this catch then hides only this section, and
                                // the remaining parts are still filled. Images added before such a
                                // failure stay inside the hidden layout.
                                try {
                                    List<Map<String, Object>> imageList = (List<Map<String, Object>>) instance.dataInfo.get("panelImages");
                                    setExceptionPic(instance, imageList, instance.flow_component);
                                } catch (Exception e) {
                                    instance.view_component.setVisibility(View.GONE);
                                }
                            }

                            // Same pattern as the panel part, with conflux keys; the local name
                            // panelException is reused for the conflux text.
                            String confluxStatus = StringUtil.getKeyValue(instance.dataInfo.get("confluxStatus"));
                            if (confluxStatus.equals("1")) {
                                instance.tv_confluxStatus.setText("正常");
                                instance.view_box.setVisibility(View.GONE);
                            } else if (confluxStatus.equals("2")) {
                                String panelException = StringUtil.getKeyValue(instance.dataInfo.get("confluxException"));
                                instance.tv_confluxStatus.setText(panelException.isEmpty() ? "异常" : panelException);
                                instance.view_box.setVisibility(View.VISIBLE);
                                try {
                                    List<Map<String, Object>> imageList = (List<Map<String, Object>>) instance.dataInfo.get("confluxImages");
                                    // Calling toString() on a null list throws here, so a missing
                                    // confluxImages hides the section through the catch below
                                    // before setExceptionPic is reached.
                                    Log.d("pollingDetail", imageList.toString());
                                    setExceptionPic(instance, imageList, instance.flow_box);
                                } catch (Exception e) {
                                    instance.view_box.setVisibility(View.GONE);
                                }
                            }


                            // Same pattern for the inverter part and its inverterImages list.
                            String inverterStatus = StringUtil.getKeyValue(instance.dataInfo.get("inverterStatus"));
                            if (inverterStatus.equals("1")) {
                                instance.tv_inverterStatus.setText("正常");
                                instance.view_inverter.setVisibility(View.GONE);
                            } else if (inverterStatus.equals("2")) {
                                String panelException = StringUtil.getKeyValue(instance.dataInfo.get("inverterException"));
                                instance.tv_inverterStatus.setText(panelException.isEmpty() ? "异常" : panelException);
                                instance.view_inverter.setVisibility(View.VISIBLE);
                                try {
                                    List<Map<String, Object>> imageList = (List<Map<String, Object>>) instance.dataInfo.get("inverterImages");
                                    setExceptionPic(instance, imageList, instance.flow_inverter);
                                } catch (Exception e) {
                                    instance.view_inverter.setVisibility(View.GONE);
                                }
                            }

                            // Same pattern for the monitor part, whose images go into
                            // flow_control.
                            String monitorStatus = StringUtil.getKeyValue(instance.dataInfo.get("monitorStatus"));
                            if (monitorStatus.equals("1")) {
                                instance.tv_monitorStatus.setText("正常");
                                instance.view_control.setVisibility(View.GONE);
                            } else if (monitorStatus.equals("2")) {
                                String panelException = StringUtil.getKeyValue(instance.dataInfo.get("monitorException"));
                                instance.tv_monitorStatus.setText(panelException.isEmpty() ? "异常" : panelException);
                                instance.view_control.setVisibility(View.VISIBLE);
                                try {
                                    List<Map<String, Object>> imageList = (List<Map<String, Object>>) instance.dataInfo.get("monitorImages");
                                    setExceptionPic(instance, imageList, instance.flow_control);
                                } catch (Exception e) {
                                    instance.view_control.setVisibility(View.GONE);
                                }
                            }
                        } catch (Exception e) {
                            instance.base.toastShow(instance.getResources().getString(R.string.hint_fail));
                        }
                    } else {
                        instance.base.toastShow(instance.getResources().getString(R.string.hint_fail));
                    }
                    break;
                case -1:
                    instance.base.closeProgress();
                    if (msg.obj != null) {
                        // Server texts containing "server conne" are replaced with the generic
                        // hint_fail string instead of being shown raw.
                        if (msg.obj.toString().contains("server conne")) {
                            instance.base.toastShow(instance.getResources().getString(R.string.hint_fail));
                        } else {
                            instance.base.toastShow(msg.obj.toString());
                        }

                    } else {
                        // A -1 without text, as sent by the callback's null-data and exception
                        // paths, shows hint_fail.
                        instance.base.toastShow(instance.getResources().getString(R.string.hint_fail));
                    }
                    break;
                case 1:
                    instance.base.showProgressDialog_style1(instance.getResources().getString(R.string.hint_loadding));
                    break;

                default:
                    break;
            }
        }

        /**
         * Builds one square ImageView per entry, each a quarter of the display width; on a
         * 1080-pixel-wide screen that gives 270×270 cells, so four fit per row. Each entry's
         * "imageUrl" is loaded asynchronously by the application-wide imageLoader. Only
         * onLoadingComplete acts, so a failed or cancelled load leaves a blank cell.
         */
        private void setExceptionPic(Activity ac, List<Map<String, Object>> imageList, FlowLayout flowLayout) {
            int imageWidth = AndroidUtil.getDisplayMetricsWidth(ac) / 4;
            for (int i = 0; i < imageList.size(); i++) {
                final ImageView image = new ImageView(ac);
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(imageWidth, imageWidth);
                image.setLayoutParams(params);
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                TCGJApplication.imageLoader.displayImage(StringUtil.getKeyValue(imageList.get(i).get("imageUrl")), image, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        // Replaces the loaded bitmap with the result of toRoundBitmap, passing 20
                        // and the cell size for both width and height.
                        image.setImageBitmap(BitmapUtil.toRoundBitmap(loadedImage, 20, imageWidth, imageWidth));
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                    }
                });

                // Views are added before their images arrive, and the layout is not cleared first,
                // so each call appends to whatever it already holds.
                flowLayout.addView(image);
            }
        }

    }


    /**
     * Intent extra key that callers must set to the inspection id; if it is absent, getStringExtra
     * yields null and that null is passed on to the request.
     */
    public static final String INSPECTID = "inspectId";


    @Override
    public int layoutId() {
        return R.layout.activity_pollingdetail;
    }

    @Override
    public void initView() {
        title.setText(getResources().getString(R.string.polling_detail));
        // The right header button is repurposed here as the entry to the upload screen.
        ib_right.setVisibility(View.VISIBLE);
        ib_right.setImageResource(R.drawable.style_button_addhot);
        ib_right.setOnClickListener(listener);

        view_component = (LinearLayout) findViewById(R.id.view_component);
        view_box = (LinearLayout) findViewById(R.id.view_box);
        view_inverter = (LinearLayout) findViewById(R.id.view_inverter);
        view_control = (LinearLayout) findViewById(R.id.view_control);

        flow_component = (FlowLayout) findViewById(R.id.flow_component);
        flow_box = (FlowLayout) findViewById(R.id.flow_box);
        flow_inverter = (FlowLayout) findViewById(R.id.flow_inverter);
        flow_control = (FlowLayout) findViewById(R.id.flow_control);

        tv_inspectTime = (TextView) findViewById(R.id.tv_inspectTime);
        tv_weather = (TextView) findViewById(R.id.tv_weather);
        tv_temperature = (TextView) findViewById(R.id.tv_temperature);
        tv_panelStatus = (TextView) findViewById(R.id.tv_panelStatus);
        tv_confluxStatus = (TextView) findViewById(R.id.tv_confluxStatus);
        tv_inverterStatus = (TextView) findViewById(R.id.tv_inverterStatus);
        tv_monitorStatus = (TextView) findViewById(R.id.tv_monitorStatus);
        tv_otherException = (TextView) findViewById(R.id.tv_otherException);
        tv_otherResult = (TextView) findViewById(R.id.tv_otherResult);
        // The request starts as soon as the views are bound, because the handler's case 0 writes
        // into these fields.
        pollingDetail(getIntent().getStringExtra(INSPECTID));
    }

    /**
     * Offline returns before the progress message is posted, so no dialog is left open; the method
     * is synchronized on the activity.
     */
    private synchronized void pollingDetail(final String inspectId) {
        if (!NetworkUtil.isOnline(this)) {
            base.toastShow(getResources().getString(R.string.hint_nonet));
            return;
        }
        mhandler.sendEmptyMessage(1);
        STCJApi.pollingDetail(this, inspectId, new ServerCallback() {
            @Override
            public boolean serverCallback(String name, Object data, int code, String desc, String json, Map<String, Object> request_params) {
                LogUtil.d("pollingDetail", code + "-" + desc + "-" + data);
                try {
                    if (data != null) {
                        HashMap<String, Object> map = (HashMap<String, Object>) data;
                        if (StringUtil.Object2String(map.get("resultStatus")).equals(String.valueOf(1000))) {
                            // If inspectDetail is absent, dataInfo becomes null and handler case 0
                            // shows hint_fail instead of filling views.
                            dataInfo = (HashMap<String, Object>) map.get("inspectDetail");
                            mhandler.sendEmptyMessage(0);
                        } else {
                            Message message = Message.obtain();
                            message.obj = map.get("resultMessage");
                            message.what = -1;
                            mhandler.sendMessage(message);
                        }
                    } else {
                        Message message = Message.obtain();
                        message.obj = getResources().getString(R.string.hint_fail);
                        // The handler receives a -1 carrying no obj and shows hint_fail.
                        mhandler.sendEmptyMessage(-1);
                    }
                } catch (Exception e) {
                    // An exception while reading the reply resets dataInfo to an empty map and
                    // posts a bare -1.
                    dataInfo = new HashMap<>();
                    mhandler.sendEmptyMessage(-1);
                }
                return false;
            }
        });


    }


    private View.OnClickListener listener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ib_right:
                    // Opens the upload screen without passing any extras.
                    startActivity(new Intent(PollingDetailActivity.this, UploadPollingActivity.class));
                    break;
            }
        }
    };

}
