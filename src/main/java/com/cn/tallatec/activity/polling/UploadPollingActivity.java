/*
 * Form for one inspection report. Four Part objects each pair a normal and an abnormal toggle with
 * a detail area, an exception text and picked photos, and the rest of the form holds date,
 * weather, temperature and two free texts. One click listener serves every control, and a picked
 * photo comes back through onActivityResult to the Part whose index was the request code.
 * uploadPolling reads every field and sends it with STCJApi; the callback reports back through
 * MyHander, where 1 shows progress, 0 means success and -1 failure.
 */
package com.cn.tallatec.activity.polling;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cn.tallatec.BaseActivity;
import com.cn.tallatec.activity.MaintainDetail;
import com.cn.tallatec.activity.R;
import com.cn.tallatec.http.ServerCallback;
import com.cn.tallatec.http.api.STCJApi;
import com.cn.tallatec.utils.DateUtil;
import com.cn.tallatec.utils.DialogUtils;
import com.cn.tallatec.utils.LogUtil;
import com.cn.tallatec.utils.StringUtil;
import com.cn.tallatec.view.OnClickAvoidForceListener;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 添加巡检: 组件、汇流箱、逆变器、监控四部分各选正常或异常, 异常时写说明、加照片;
 * 再填巡检时间、天气、温度、其它异常和巡检结果, 提交给当前电站
 */
public class UploadPollingActivity extends BaseActivity {
    /** 提交成功后为 true, 巡检记录页回来时据此刷新 */
    public static boolean uploadSuccess = false;

    /**
     * Weather choices in dialog order; the form starts with the first and submits the text shown.
     */
    private static final String[] WEATHERS = {"晴", "多云", "阴", "雨", "雪"};
    /**
     * Index 0 to 3 is component, box, inverter and monitor; it is both the submit order and each
     * part's picture request code.
     */
    private final List<Part> parts = new ArrayList<Part>();
    private TextView tv_date, tv_weather, tv_tempValue;
    private EditText et_otherException, et_otherResult;
    /**
     * Shown in tv_tempValue, starting at 20; the plus and minus buttons change it by one with no
     * bound.
     */
    private int temperature = 20;
    /**
     * Created with the activity, so it exists before initView or any upload sends a message.
     */
    private MyHander mhandler = new MyHander(this);

    /** 一个巡检部分: 状态 1 正常 / 2 异常, 异常说明, 照片(Base64) */
    private class Part {
        /**
         * 1 is normal and 2 abnormal; submitted as is.
         */
        int status = 1;
        final View normal, abnormal, detail;
        final EditText et_exception;
        final LinearLayout linear_pics;
        /**
         * Strings returned by base.addPicture, joined with commas on upload.
         */
        final List<String> images = new ArrayList<String>();

        /**
         * The add-picture view is tagged with parts.size(), which equals this part's index only
         * because each part is added to parts right after it is built.
         */
        Part(int normalId, int abnormalId, int detailId, int exceptionId, int picsId, int addPicId) {
            normal = findViewById(normalId);
            abnormal = findViewById(abnormalId);
            detail = findViewById(detailId);
            et_exception = (EditText) findViewById(exceptionId);
            linear_pics = (LinearLayout) findViewById(picsId);
            normal.setOnClickListener(listener);
            abnormal.setOnClickListener(listener);
            findViewById(addPicId).setOnClickListener(listener);
            findViewById(addPicId).setTag(parts.size());
            // Every part starts as normal, with its detail area hidden.
            setStatus(1);
        }

        void setStatus(int status) {
            this.status = status;
            normal.setSelected(status == 1);
            abnormal.setSelected(status == 2);
            // The detail area with exception text and photos is visible only while abnormal.
            detail.setVisibility(status == 2 ? View.VISIBLE : View.GONE);
        }

        /**
         * A part set back to normal submits empty text and no pictures, even if some were entered
         * while it was abnormal.
         */
        String exception() {
            return status == 2 ? base.getEtValue(et_exception) : "";
        }

        String images() {
            return status == 2 ? TextUtils.join(",", images) : "";
        }
    }

    @Override
    public int layoutId() {
        return R.layout.activity_addpolling;
    }

    @Override
    public void initView() {
        // The flag is static and outlives finished screens, so each new form clears it.
        uploadSuccess = false;
        title.setText(getResources().getString(R.string.addpolling_title));
        ib_right.setVisibility(View.INVISIBLE);
        parts.add(new Part(R.id.component_view1, R.id.component_view2, R.id.component_linear2,
                R.id.et_panelException, R.id.component_linear, R.id.iv_01_component));
        parts.add(new Part(R.id.box_view1, R.id.box_view2, R.id.box_linear2,
                R.id.et_confluxException, R.id.box_linear, R.id.iv_01_box));
        parts.add(new Part(R.id.inverter_view1, R.id.inverter_view2, R.id.inverter_linear2,
                R.id.et_inverterException, R.id.inverter_linear, R.id.iv_01_inverter));
        parts.add(new Part(R.id.introl_view1, R.id.introl_view2, R.id.introl_linear2,
                R.id.et_monitorException, R.id.introl_linear, R.id.iv_01_introl));

        tv_date = (TextView) findViewById(R.id.tv_date);
        tv_weather = (TextView) findViewById(R.id.tv_weather);
        tv_tempValue = (TextView) findViewById(R.id.tv_tempValue);
        et_otherException = (EditText) findViewById(R.id.et_otherException);
        et_otherResult = (EditText) findViewById(R.id.et_otherResult);
        // The date dialog later splits this text on '-' into year, month and day, so it must keep
        // that form.
        tv_date.setText(DateUtil.getCurrentDate());
        tv_weather.setText(WEATHERS[0]);
        tv_tempValue.setText(String.valueOf(temperature));

        findViewById(R.id.linear_date).setOnClickListener(listener);
        tv_weather.setOnClickListener(listener);
        findViewById(R.id.bt_add).setOnClickListener(listener);
        findViewById(R.id.bt_jian).setOnClickListener(listener);
        findViewById(R.id.bt_upload).setOnClickListener(listener);
    }

    private OnClickAvoidForceListener listener = new OnClickAvoidForceListener() {
        @Override
        public void onClickAvoidForce(View v) {
            // Toggles are matched by view identity before the id switch, since their ids are not
            // listed there.
            for (Part part : parts) {
                if (v == part.normal || v == part.abnormal) {
                    part.setStatus(v == part.normal ? 1 : 2);
                    return;
                }
            }
            switch (v.getId()) {
                case R.id.iv_01_component:
                case R.id.iv_01_box:
                case R.id.iv_01_inverter:
                case R.id.iv_01_introl:
                    // 选一张图片, requestCode 是部分的序号
                    Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
                    // The tag set in Part's constructor becomes the request code, e.g. the
                    // inverter photo uses 2.
                    startActivityForResult(pick, (Integer) v.getTag());
                    break;
                case R.id.linear_date:
                    String[] date = base.getEtValue(tv_date).split("-");
                    // The month is 1-based in the text but 0-based in the picker, hence minus one
                    // here and plus one on the way back, e.g. text month 03 opens the picker at 2.
                    DialogUtils.getInstance().showDatePickerDialog(UploadPollingActivity.this, Integer.valueOf(date[0]),
                            Integer.valueOf(date[1]) - 1, Integer.valueOf(date[2]), "1", new DialogUtils.OnselectDateListener() {
                                @Override
                                public void updateDate(int year, int monthOfYear, int dayOfMonth, String flag) {
                                    // Two-digit padding keeps the text in the form split above,
                                    // e.g. month index 0 and day 5 become 01 and 05.
                                    DecimalFormat df = new DecimalFormat("00");
                                    tv_date.setText(year + "-" + df.format(monthOfYear + 1) + "-" + df.format(dayOfMonth));
                                }
                            });
                    break;
                case R.id.tv_weather:
                    new AlertDialog.Builder(UploadPollingActivity.this).setItems(WEATHERS, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            tv_weather.setText(WEATHERS[which]);
                        }
                    }).show();
                    break;
                case R.id.bt_add:
                case R.id.bt_jian:
                    // One case serves both buttons: bt_add raises the value by one, bt_jian lowers
                    // it by one.
                    temperature += v.getId() == R.id.bt_add ? 1 : -1;
                    tv_tempValue.setText(String.valueOf(temperature));
                    break;
                case R.id.bt_upload:
                    uploadPolling();
                    break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or empty pick changes nothing.
        if (resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        // The request code is the part index, so the photo goes to the part whose add view started
        // the picker.
        Part part = parts.get(requestCode);
        String picture = base.addPicture(data.getData(), part.linear_pics);
        if (picture != null) {
            part.images.add(picture);
        }
    }

    private void uploadPolling() {
        Part panel = parts.get(0), conflux = parts.get(1), inverter = parts.get(2), monitor = parts.get(3);
        // Message 1 shows the progress dialog before the request goes out.
        mhandler.sendEmptyMessage(1);
        // MaintainDetail.stationid is the station the report is filed for.
        STCJApi.uploadPolling(this, MaintainDetail.stationid,
                panel.status, panel.exception(), panel.images(),
                conflux.status, conflux.exception(), conflux.images(),
                inverter.status, inverter.exception(), inverter.images(),
                monitor.status, monitor.exception(), monitor.images(),
                base.getEtValue(tv_date), base.getEtValue(tv_weather), String.valueOf(temperature),
                base.getEtValue(et_otherException), base.getEtValue(et_otherResult), new ServerCallback() {
                    @Override
                    public boolean serverCallback(String name, Object data, int code, String desc, String json,
                                                  Map<String, Object> request_params) {
                        LogUtil.d("uploadPolling", code + "-" + desc + "-" + json);
                        // Results go through the handler so dialogs and toasts run on its looper's
                        // thread.
                        Message msg = Message.obtain();
                        msg.what = -1;
                        if (data instanceof HashMap) {
                            HashMap<String, Object> map = (HashMap<String, Object>) data;
                            // Only a resultStatus of "1000" counts as success; any other value, or
                            // data that is not a map, leaves -1.
                            msg.what = StringUtil.Object2String(map.get("resultStatus")).equals("1000") ? 0 : -1;
                            // The server message, if any, replaces the default failure text.
                            msg.obj = map.get("resultMessage");
                        }
                        mhandler.sendMessage(msg);
                        return false;
                    }
                });
    }

    private static class MyHander extends Handler {
        WeakReference<UploadPollingActivity> mActivity;

        public MyHander(UploadPollingActivity activity) {
            mActivity = new WeakReference<UploadPollingActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            UploadPollingActivity instance = mActivity.get();
            switch (msg.what) {
                case 1:
                    instance.base.showProgressDialog_style1(instance.getResources().getString(R.string.hint_loadding));
                    break;
                case 0:// 提交成功
                    instance.base.closeProgress();
                    instance.base.toastShow(instance.getResources().getString(R.string.upload_success));
                    // Set before finish so the screen shown next can see it.
                    uploadSuccess = true;
                    instance.finish();
                    break;
                case -1:
                    instance.base.closeProgress();
                    // A server message wins over the generic failure text.
                    instance.base.toastShow(msg.obj != null ? msg.obj : instance.getResources().getString(R.string.upload_fail));
                    break;
            }
        }
    }
}
