/*
 * Checks the login screen against the fake backend. logIn builds LoginActivity, fills in account
 * and password, taps the button and returns at once without waiting. waitForMainTabs then polls
 * until that activity is finishing and asserts that it started MainTabActivity. Both helpers are
 * public and static, and other tests use them to reach a logged-in state. The tests check what DE
 * stored for the user, the server's toast on a refusal, and the fallback string when the server is
 * stopped.
 */
package com.cn.tallatec.activity.login;

import static com.cn.tallatec.BackendRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.cn.tallatec.BackendRule;
import com.cn.tallatec.activity.MainTabActivity;
import com.cn.tallatec.activity.R;
import com.cn.tallatec.properties.DE;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	@Rule
	public BackendRule backend = new BackendRule();

	/** types the account and password and taps 登录 */
	public static Activity logIn(String account, String password) {
		// setupActivity runs create, start and resume, so the views exist before their text is
		// set.
		Activity login = Robolectric.setupActivity(LoginActivity.class);
		((EditText) login.findViewById(R.id.et_account)).setText(account);
		((EditText) login.findViewById(R.id.et_password)).setText(password);
		login.findViewById(R.id.bt_login).performClick();
		return login;
	}

	public static void waitForMainTabs(Activity login) throws InterruptedException {
		// The activity finishing is the sign that the login answer was handled, and only then is
		// the started intent read.
		waitFor(() -> login.isFinishing());
		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(MainTabActivity.class, shadowOf(next).getIntentClass());
	}

	@Test
	public void rightAccountAndPasswordStoreTheUserAndOpenTheMainTabs() throws Exception {
		Activity login = logIn("admin", "123456");
		waitForMainTabs(login);
		// These are the seeded admin row's values, and the session must equal the userToken the
		// server holds for admin.
		assertEquals("1", DE.getUserId(login));
		assertEquals("王工", DE.getUserName(login));
		assertEquals("13800138000", DE.getUserPhone(login));
		assertEquals(backend.server.find("users", "userAccount", "admin").get("userToken"), DE.getSession(login));
	}

	@Test
	public void wrongPasswordShowsTheBackendsMessage() throws Exception {
		Activity login = logIn("admin", "654321");
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast());
		// A refused login starts no activity and leaves DE reporting that no one is logged in.
		assertNull(shadowOf(login).getNextStartedActivity());
		assertEquals(false, DE.isLogin(login));
	}

	@Test
	public void noAnswerShowsTheLoginFailure() throws Exception {
		// With the server stopped the request fails, so the screen shows its own login_hint_fail
		// string rather than a backend message. The server is started again on port 8082 at the
		// end.
		backend.server.stop();
		Activity login = logIn("admin", "123456");
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(login.getString(R.string.login_hint_fail), ShadowToast.getTextOfLatestToast());
		backend.server.start(8082);
	}

	@Test
	public void emptyAccountOrPasswordShowsItsHint() {
		Activity login = logIn("", "123456");
		// The hint is read straight after the tap with no wait, so empty fields must be caught
		// before any request is made.
		assertEquals(login.getString(R.string.hint_noAccount), ShadowToast.getTextOfLatestToast());
		// A password made of a single space gets the same hint as a missing one.
		login = logIn("admin", " ");
		assertEquals(login.getString(R.string.hint_pwd), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(login).getNextStartedActivity());
	}
}
