/*
 * Lets a user change their password: three fields are read when the OK button is pressed, checked
 * locally, then sent through STCJApi.updatePwd. The server callback never touches views; it posts
 * codes to a static Handler that reaches the activity only through a weak reference. Code 1 shows
 * a progress dialog, 0 reports success, opens LoginActivity and finishes this screen, and -1
 * closes the dialog and shows an error. The progress message is posted before the request, so the
 * dialog is up before any reply can arrive.
 */
package com.cn.tallatec.activity.personalcenter;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import com.cn.tallatec.BaseActivity;
import com.cn.tallatec.activity.R;
import com.cn.tallatec.activity.login.LoginActivity;
import com.cn.tallatec.http.ServerCallback;
import com.cn.tallatec.http.api.STCJApi;
import com.cn.tallatec.utils.LogUtil;
import com.cn.tallatec.utils.NetworkUtil;
import com.cn.tallatec.utils.StringUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UpdatePwdActivity extends BaseActivity {

    private Map<String, Object> dataInfo = new HashMap<String, Object>();
    private List<Map<String, Object>> imageList = new ArrayList<Map<String, Object>>();

    private EditText et_pwd, et_newpwd, et_repwd;
    /**
     * Created while the activity is constructed, so it binds to the main thread's looper and
     * handleMessage runs where views may be changed.
     */
    private MyHander mhandler = new MyHander(UpdatePwdActivity.this);

    /**
     * Static, so it holds no implicit reference to the activity; the activity is reached only
     * through mActivity.
     */
    private static class MyHander extends Handler {
        WeakReference<UpdatePwdActivity> mActivity;

        public MyHander(UpdatePwdActivity ac) {
            mActivity = new WeakReference<>(ac);
        }

        @Override
        public void handleMessage(Message msg) {
            final UpdatePwdActivity instance = mActivity.get();
            switch (msg.what) {
                case 0://成功
                    instance.base.closeProgress();
                    instance.base.toastShow("修改成功!");
                    // After a successful change the user goes to the login screen, and finishing
                    // this activity removes the form from the back stack.
                    instance.startActivity(new Intent(instance, LoginActivity.class));
                    instance.finish();
                    break;
                case 1:
                    instance.base.showProgressDialog_style1(instance.getResources().getString(R.string.hint_loadding));
                    break;
                case -1:
                    instance.base.closeProgress();
                    // obj carries the server's resultMessage or the hint_fail string; a bare -1
                    // from the catch path has no obj and falls back to a fixed failure text.
                    if (msg.obj != null) {
                        instance.base.toastShow(msg.obj.toString());
                    } else {
                        instance.base.toastShow("修改失败!");
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public int layoutId() {
        return R.layout.activity_updatepwd;
    }

    @Override
    public void initView() {
        title.setText(getResources().getString(R.string.updatepwd_title));
        ib_right.setVisibility(View.INVISIBLE);
        findViewById(R.id.bt_ok).setOnClickListener(listener);
        et_pwd = (EditText) findViewById(R.id.et_pwd);
        et_newpwd = (EditText) findViewById(R.id.et_newpwd);
        et_repwd = (EditText) findViewById(R.id.et_repwd);
    }


    /**
     * Checks run in a fixed order and stop at the first failure with one toast, so only one
     * problem is reported per press; for example, an empty current password is reported even if
     * the new passwords also differ. The lock is the activity itself.
     */
    private synchronized void updatePwd(String userPasswd, String newPwd, String rePwd) {
        if (StringUtil.isNull(userPasswd)) {
            base.toastShow("请输入当前密码!");
            return;
        }
        if (StringUtil.isNull(newPwd)) {
            base.toastShow("请输入新密码!");
            return;
        }
        // Bounds are inclusive: 5 characters are rejected, 6 and 20 pass, and 21 is rejected.
        if (newPwd.length() < 6 || newPwd.length() > 20) {
            base.toastShow("请输入范围6-20长度的密码!");
            return;
        }
        // A null rePwd also lands here, because equals(null) returns false.
        if (!newPwd.equals(rePwd)) {
            base.toastShow("两次密码不一致!");
            return;
        }
        if (!NetworkUtil.isOnline(this)) {
            base.toastShow(getResources().getString(R.string.hint_nonet));
            return;
        }
        mhandler.sendEmptyMessage(1);
        STCJApi.updatePwd(this, userPasswd, newPwd, new ServerCallback() {
            @Override
            public boolean serverCallback(String name, Object data, int code, String desc, String json, Map<String, Object> request_params) {
                LogUtil.d("hotPowerDetail", code + "-" + desc + "-" + data);
                try {
                    if (data != null) {
                        HashMap<String, Object> map = (HashMap<String, Object>) data;
                        // Success only when the string form of resultStatus equals "1000"; any
                        // other status forwards the server's resultMessage to the handler.
                        if (StringUtil.Object2String(map.get("resultStatus")).equals(String.valueOf(1000))) {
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
                        message.what = -1;
                        mhandler.sendMessage(message);
                    }
                } catch (Exception e) {
                    // A failed cast or read ends here, and a -1 without text makes the handler
                    // show its default failure message.
                    dataInfo = new HashMap<>();
                    mhandler.sendEmptyMessage(-1);
                }
                return false;
            }
        });

    }


    View.OnClickListener listener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.bt_ok://提交
                    updatePwd(base.getEtValue(et_pwd), base.getEtValue(et_newpwd), base.getEtValue(et_repwd));
                    break;
            }
        }
    };

}
