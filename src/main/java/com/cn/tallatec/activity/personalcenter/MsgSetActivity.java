/*
 * Binds a new phone number to the account in two server steps: tv_getMsg asks for a verification
 * code for the entered number, and bt_ok submits the number together with the code. Each step
 * checks the input and the network on the UI side, posts code 1 to show a progress dialog, and
 * reports its result back to MyHander by message code. A successful code request starts the
 * 60-second TimeCount, which keeps tv_getMsg disabled and counting down until it is re-enabled. A
 * successful submit stores the number through DE, opens SettingActivity with it and finishes this
 * screen.
 */
package com.cn.tallatec.activity.personalcenter;

import android.content.Intent;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.selmero.mylibrary.utils.PhoneUtils;

import com.cn.tallatec.BaseActivity;
import com.cn.tallatec.activity.R;
import com.cn.tallatec.http.ServerCallback;
import com.cn.tallatec.http.api.STCJApi;
import com.cn.tallatec.properties.DE;
import com.cn.tallatec.utils.LogUtil;
import com.cn.tallatec.utils.NetworkUtil;
import com.cn.tallatec.utils.StringUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 功能：消息设置
 */
public class MsgSetActivity extends BaseActivity {
    @Override
    public int layoutId() {
        return R.layout.activity_msgset;
    }


    private Button bt_ok;
    private TextView tv_getMsg;
    private EditText et_phone;
    private EditText et_yzm;
    private Map<String, Object> dataInfo = new HashMap<String, Object>();
    private List<Map<String, Object>> imageList = new ArrayList<Map<String, Object>>();
    /**
     * Shared by the handler, which starts it when a code was sent (11) and cancels it before
     * finishing after a successful bind (0).
     */
    private TimeCount timeCount;

    @Override
    public void initView() {
        // 60,000 ms in total with a tick every 1,000 ms, so tv_getMsg stays disabled for about one
        // minute after each code request.
        timeCount = new TimeCount(60000, 1000);
        title.setText(getResources().getString(R.string.msg_title));
        ib_right.setVisibility(View.INVISIBLE);
        bt_ok = (Button) findViewById(R.id.bt_ok);
        tv_getMsg = (TextView) findViewById(R.id.tv_getMsg);
        et_phone = (EditText) findViewById(R.id.et_phone);
        et_yzm = (EditText) findViewById(R.id.et_yzm);
        tv_getMsg.setOnClickListener(listener);
        bt_ok.setOnClickListener(listener);
    }

    /**
     * 倒计时
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {// 计时完毕时触发
            // Restores the label, clickability and normal background that the countdown and code
            // 11 had changed.
            tv_getMsg.setText(getResources().getString(R.string.regist_reyz));
            tv_getMsg.setClickable(true);
            tv_getMsg.setBackgroundResource(R.drawable.style_button_getmsg);
        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            // Set on every tick, so the button stays disabled for the whole countdown.
            tv_getMsg.setClickable(false);
            // Integer division floors the remaining time, so 59,400 ms left shows "59s".
            tv_getMsg.setText(millisUntilFinished / 1000 + "s");
        }
    }

    /**
     * Routes clicks by view id: tv_getMsg requests a code for the phone field, and bt_ok submits
     * the phone and code fields, both read through base.getEtValue.
     */
    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.tv_getMsg:
                    getYZM(base.getEtValue(et_phone));
                    break;
                case R.id.bt_ok:
                    configPhone(base.getEtValue(et_phone), base.getEtValue(et_yzm));
                    break;
            }
        }
    };

    /**
     * Created during field initialization, so it binds to the Looper of the thread that builds the
     * activity, and its handleMessage can update the views.
     */
    private MyHander mhandler = new MyHander(MsgSetActivity.this);

    private static class MyHander extends Handler {

        WeakReference<MsgSetActivity> mActivity;

        public MyHander(MsgSetActivity ac) {
            mActivity = new WeakReference<MsgSetActivity>(ac);
        }

        @Override
        public void handleMessage(Message msg) {
            MsgSetActivity instance = mActivity.get();
            // Message codes: 1 shows progress, 11 and 10 report a code request that succeeded or
            // failed, and 0 and -1 report a bind that succeeded or failed.
            switch (msg.what) {
                case -1://配置失败
                    instance.base.closeProgress();
                    // Puts back the normal button background, undoing the pressed style set by
                    // code 11.
                    instance.tv_getMsg.setBackgroundResource(R.drawable.style_button_getmsg);
                    if (msg.obj != null)
                        instance.base.toastShow(msg.obj.toString());
                    else
                        instance.base.toastShow("配置失败!");
                    break;
                case 1:
                    instance.base.showProgressDialog_style1(instance.getResources().getString(R.string.hint_loadding));
                    break;
                case 0://成功
                    instance.base.closeProgress();
                    instance.base.toastShow("配置成功");
                    // The phone is read again from et_phone at this point, not from the value sent
                    // to configPhone, so any edit made while the request was in flight is what
                    // gets stored and passed on.
                    Intent intent = new Intent(instance, SettingActivity.class);
                    intent.putExtra("phone", instance.base.getEtValue(instance.et_phone));
                    DE.setUserPhone(instance, instance.base.getEtValue(instance.et_phone));
                    instance.startActivity(intent);
                    // Cancelling the timer before finish stops later onTick or onFinish calls from
                    // touching this activity's views.
                    instance.timeCount.cancel();
                    instance.finish();
                    break;
                case 10://获取验证码失败
                    instance.base.closeProgress();
                    instance.tv_getMsg.setBackgroundResource(R.drawable.style_button_getmsg);
                    if (msg.obj != null)
                        instance.base.toastShow(msg.obj.toString());
                    else
                        instance.base.toastShow("获取验证码失败!");
                    break;
                case 11://获取验证码成功
                    instance.base.closeProgress();
                    // The pressed background marks the countdown; onFinish, or a later code 10 or
                    // -1, sets the normal style again.
                    instance.tv_getMsg.setBackgroundResource(R.drawable.shape_button_getmsg_press);
                    // The countdown starts only after the server confirms the code request, not
                    // when the button is tapped.
                    instance.timeCount.start();
                    break;
            }
        }
    }

    /**
     * 获取验证码
     */
    private synchronized void getYZM(String phone) {
        // Checks run in order: empty number, number format, then connectivity. Each failure shows
        // a toast and sends no request.
        if (phone.isEmpty())
            base.toastShow("请输入手机号码");
        else if (!PhoneUtils.isPhoneNum(phone))
            base.toastShow("手机号码输入有误");
        else if (!NetworkUtil.isOnline(MsgSetActivity.this))
            base.toastShow(getResources().getString(R.string.hint_nonet));
        else {
            // The number already stored through DE is compared with the entered one; if they are
            // equal, no request is sent and the user is told that this number is already bound.
            String phones = DE.getUserPhone(MsgSetActivity.this);
            LogUtil.d("phones", phones);
            if (!phone.equals(phones)) {
                mhandler.sendEmptyMessage(1);
                STCJApi.getYZM(MsgSetActivity.this, phone, new ServerCallback() {
                    @Override
                    public boolean serverCallback(String name, Object data, int code, String desc, String json, Map<String, Object> request_params) {
                        LogUtil.d("getYZM", code + "-" + desc + "-" + data);
                        try {
                            if (data != null) {
                                HashMap<String, Object> map = (HashMap<String, Object>) data;
                                String resultStatus = StringUtil.Object2String(map.get("resultStatus"));
                                if (resultStatus.equals(String.valueOf(1000))) {
                                    mhandler.sendEmptyMessage(11);
                                } else {
                                    Message msg = Message.obtain();
                                    msg.obj = map.get("resultMessage");
                                    msg.what = 10;
                                    mhandler.sendMessage(msg);
                                }
                            } else {
                                Message msg = Message.obtain();
                                msg.obj = getResources().getString(R.string.hint_fail);
                                msg.what = 10;
                                mhandler.sendMessage(msg);
                            }
                        } catch (Exception e) {
                            // An exception sends code 10 with no obj, so the handler shows its
                            // default code-failure toast.
                            dataInfo = new HashMap<String, Object>();
                            mhandler.sendEmptyMessage(10);
                        }
                        return false;
                    }
                });
            } else
                base.toastShow("当前账户已绑定此手机号码！");
        }
    }


    /**
     * 提交
     */
    private synchronized void configPhone(String phone, String verifyCode) {
        // Same checks as getYZM plus an empty-code check, but there is no comparison with the
        // stored number.
        if (phone.isEmpty())
            base.toastShow("请输入手机号码");
        else if (!PhoneUtils.isPhoneNum(phone))
            base.toastShow("手机号码输入有误");
        else if (verifyCode.isEmpty())
            base.toastShow("请输入验证码");
        else if (!NetworkUtil.isOnline(MsgSetActivity.this))
            base.toastShow(getResources().getString(R.string.hint_nonet));
        else {
            // Code 1 is posted before the request; every callback branch below sends 0 or -1, and
            // both close the dialog.
            mhandler.sendEmptyMessage(1);
            STCJApi.configPhone(MsgSetActivity.this, phone, verifyCode, new ServerCallback() {
                @Override
                public boolean serverCallback(String name, Object data, int code, String desc, String json, Map<String, Object> request_params) {
                    LogUtil.d("configPhone", code + "-" + desc + "-" + data);
                    try {
                        if (data != null) {
                            HashMap<String, Object> map = (HashMap<String, Object>) data;
                            String resultStatus = StringUtil.Object2String(map.get("resultStatus"));
                            // Only the status text "1000" leads to code 0; any other status sends
                            // -1 with the server's resultMessage.
                            if (resultStatus.equals(String.valueOf(1000))) {
                                mhandler.sendEmptyMessage(0);
                            } else {
                                Message msg = Message.obtain();
                                msg.obj = map.get("resultMessage");
                                msg.what = -1;
                                mhandler.sendMessage(msg);
                            }
                        } else {
                            Message msg = Message.obtain();
                            msg.obj = getResources().getString(R.string.hint_fail);
                            msg.what = -1;
                            mhandler.sendMessage(msg);
                        }
                    } catch (Exception e) {
                        // An exception sends -1 with no obj, which the handler shows as its
                        // default bind-failure toast.
                        dataInfo = new HashMap<String, Object>();
                        mhandler.sendEmptyMessage(-1);
                    }
                    return false;
                }
            });
        }
    }
}
