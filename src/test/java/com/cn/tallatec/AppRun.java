package com.cn.tallatec;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.cn.tallatec.activity.R;
import com.cn.tallatec.activity.login.LoginActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Starts the app as Android would: the backend replacement, then the manifest's launcher intent.
 * Renders the window to target/screen.png and prints the texts it shows; then logs in as the
 * README's account and does the same for the main tabs (target/screen-main.png). Run by the
 * README's start command (its name keeps it out of a plain mvn test).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppRun {
	@Rule
	public BackendRule backend = new BackendRule();

	@Test
	public void launch() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// The launcher's class is found from the manifest's intent, and asSubclass throws if it is
		// not an Activity.
		Class<? extends Activity> screen = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
		render(Robolectric.buildActivity(screen, launcher).setup().get(), "target/screen.png");

		// A fresh login screen, apart from the launched one, so the launch picture is not
		// disturbed.
		Activity login = Robolectric.setupActivity(LoginActivity.class);
		((EditText) login.findViewById(R.id.et_account)).setText("admin");
		((EditText) login.findViewById(R.id.et_password)).setText("123456");
		login.findViewById(R.id.bt_login).performClick();
		// Login finishes only once the backend has answered. Fails after 10 s.
		BackendRule.waitFor(login::isFinishing);
		Intent main = shadowOf(login).getNextStartedActivity();
		Activity tabs = Robolectric.buildActivity(shadowOf(main).getIntentClass().asSubclass(Activity.class), main).setup().get();
		// A fixed 1.5 s of looper time, since there is no single view whose text marks the first
		// tab as loaded.
		long shown = System.currentTimeMillis() + 1500; // the first tab gets the backend's answers
		BackendRule.waitFor(() -> System.currentTimeMillis() > shown);
		// Robolectric's TabHost adds the tab indicators to the host itself; Android puts them in
		// the TabWidget, so they are moved there for the picture
		TabHost host = (TabHost) tabs.findViewById(android.R.id.tabhost);
		// Child 0 is the host's own content; every child after it is an indicator. Width 0 with
		// weight 1 gives each tab an equal share.
		while (host.getChildCount() > 1) {
			View indicator = host.getChildAt(1);
			host.removeView(indicator);
			host.getTabWidget().addView(indicator, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
		}
		host.getTabWidget().setStripEnabled(false);
		// Selects the current tab again so the moved indicators draw its selected state.
		host.getTabWidget().setCurrentTab(host.getCurrentTab());
		render(tabs, "target/screen-main.png");
	}

	private static void render(Activity activity, String file) throws Exception {
		// Runs pending layout and posted work first; createBitmap throws if the decor view still
		// has a width or height of 0.
		shadowOf(Looper.getMainLooper()).idle();
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (OutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen: " + activity.getClass().getName() + " -> " + file);
		printTexts(root);
	}

	private static void printTexts(View view) {
		// A hidden view is skipped with all its children, so only visible texts are printed.
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			// An empty field prints its hint instead, or "(hint) null" when it has none.
			System.out.println("  text: " + (text.length() > 0 ? text.getText() : "(hint) " + text.getHint()));
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
