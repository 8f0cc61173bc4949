/*
 * Drives the forgotten-password screen under Robolectric against the fake backend held by the
 * BackendRule field. A phone number is typed and the code request is tapped, then the code that
 * the server recorded for that phone is read back from backend.server.codes and typed in with a
 * new password. Each check goes through toastAfter, so every test compares the text of the
 * screen's answer. The reset test finishes by logging in with the new password through the
 * LoginTest helpers, which ties the stored hash to a working login.
 */
package com.cn.tallatec.activity.login;

import static com.cn.tallatec.BackendRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.cn.tallatec.BackendRule;
import com.cn.tallatec.activity.R;
import com.cn.tallatec.utils.Md5Tools;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ForgetPwdTest {
	@Rule
	public BackendRule backend = new BackendRule();

	/**
	 * Each test sets this before calling type or toastAfter, because both helpers look their views
	 * up in it.
	 */
	private Activity screen;

	private void type(int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	/** waits for the toast that answers a tap */
	private String toastAfter(int id) throws InterruptedException {
		// Clearing first means the poll below cannot be satisfied by a toast left over from an
		// earlier tap.
		ShadowToast.reset();
		screen.findViewById(id).performClick();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void codeAndNewPasswordResetIt() throws Exception {
		screen = Robolectric.setupActivity(ForgetPwdActivity.class);
		type(R.id.et_phone, "13800138000");
		assertEquals("验证码发送成功，请稍后...", toastAfter(R.id.tv_getMsg));
		TextView getMsg = (TextView) screen.findViewById(R.id.tv_getMsg);
		// While the countdown runs, the label must be digits followed by s (any count, such as
		// 59s), and the button must not take taps.
		assertTrue(getMsg.getText().toString(), getMsg.getText().toString().matches("\\d+s"));
		assertFalse(getMsg.isClickable());

		// The code is taken from the server's record for this phone, so the test depends on no
		// fixed code.
		type(R.id.et_yzm, backend.server.codes.get("13800138000"));
		type(R.id.et_newpwd, "abc12345");
		assertEquals("修改成功", toastAfter(R.id.bt_ok));
		assertEquals(LoginActivity.class, shadowOf(shadowOf(screen).getNextStartedActivity()).getIntentClass());
		// The server must now hold Md5Tools.parseStrToMd5L32 of the new password as userPasswd for
		// the row whose smsPhone is this number.
		assertEquals(Md5Tools.parseStrToMd5L32("abc12345"), backend.server.find("users", "smsPhone", "13800138000").get("userPasswd"));

		// Logging in as admin with the new password must reach the main tabs, so the changed row
		// is admin's.
		LoginTest.waitForMainTabs(LoginTest.logIn("admin", "abc12345"));
	}

	@Test
	public void wrongPhoneNumberShowsItsHint() throws Exception {
		screen = Robolectric.setupActivity(ForgetPwdActivity.class);
		type(R.id.et_phone, "12345678901");
		assertEquals("手机号码输入有误", toastAfter(R.id.tv_getMsg));
		assertTrue(backend.server.codes.isEmpty());
	}

	@Test
	public void refusalsShowTheBackendsAnswer() throws Exception {
		screen = Robolectric.setupActivity(ForgetPwdActivity.class);
		type(R.id.et_phone, "13800138000");
		toastAfter(R.id.tv_getMsg);
		// Prefixing "x" keeps the value tied to the real code while making it certainly wrong.
		type(R.id.et_yzm, "x" + backend.server.codes.get("13800138000"));
		type(R.id.et_newpwd, "abc12345");
		assertEquals("验证码错误", toastAfter(R.id.bt_ok));

		// a phone that no account has: the screen says the account does not exist
		type(R.id.et_phone, "13700137000");
		// A code must be requested for the unknown phone as well, so the refusal comes from the
		// account check and not from the code check.
		toastAfter(R.id.tv_getMsg);
		type(R.id.et_yzm, backend.server.codes.get("13700137000"));
		assertEquals("账号不存在!", toastAfter(R.id.bt_ok));
		// Neither refusal changed anything: the first phone's row still holds the hash of the
		// seeded password "123456".
		assertEquals(Md5Tools.parseStrToMd5L32("123456"), backend.server.find("users", "smsPhone", "13800138000").get("userPasswd"));
	}
}
