/*
 * Walks through the rooftop upload form that opens from the right button of the 热门 tab. The test
 * fills in the type picker, the areas, the phone, the owner, the address picker, the papers and a
 * photo, and then checks the row the fake server stored. toastAfterUpload clears old toasts, taps
 * upload and polls for the answer. Its first call shows that the form refuses a rooftop with no
 * owner name, and its second shows the upload succeeding. The new rooftop is the last row of the
 * server's rooftops table.
 */
package com.cn.tallatec.activity.rooftop;

import static com.cn.tallatec.BackendRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.cn.tallatec.BackendRule;
import com.cn.tallatec.Ui;
import com.cn.tallatec.activity.R;
import com.cn.tallatec.activity.login.LoginTest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class UploadRoofTopTest {
	@Rule
	public BackendRule backend = new BackendRule();

	/**
	 * The test sets this before it calls type or toastAfterUpload.
	 */
	private Activity upload;

	private void type(int id, String text) {
		((EditText) upload.findViewById(id)).setText(text);
	}

	private String toastAfterUpload() throws InterruptedException {
		ShadowToast.reset();
		Ui.tap(upload.findViewById(R.id.bt_upload));
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void theHotTabsButtonPublishesARooftopForReviewOnceItHasAnOwner() throws Exception {
		LoginTest.waitForMainTabs(LoginTest.logIn("admin", "123456"));
		Activity tabs = Ui.mainTab("热门");
		tabs.findViewById(R.id.ib_right).performClick();
		upload = Ui.open(tabs);
		assertEquals(UploadRoofTopActivity.class, upload.getClass());

		upload.findViewById(R.id.tv_roofTopType).performClick();
		// Picker item 1 is the 居民屋顶 type, which is stored as roofType 2.
		Ui.chooseItem(1);
		assertEquals("居民屋顶", ((TextView) upload.findViewById(R.id.tv_roofTopType)).getText().toString());
		type(R.id.et_area_rooftop, "120");
		type(R.id.area_caiguang, "90");
		type(R.id.et_phone, "13912345678");
		assertEquals("请填写业主姓名", toastAfterUpload());

		type(R.id.tv_name, "周敏");
		// Three picker choices in a row pick the province, the city and the district. The label
		// joins them with spaces, and the stored cityId is "320500".
		Ui.tap(upload.findViewById(R.id.tv_address));
		Ui.chooseItem(0);
		Ui.chooseItem(1);
		Ui.chooseItem(0);
		assertEquals("江苏省 苏州市 工业园区", ((TextView) upload.findViewById(R.id.tv_address)).getText().toString());
		type(R.id.tv_addressDetail, "星湖街88号");
		type(R.id.et_papers, "苏(2018)园区不动产第0056789号");
		Ui.tap(upload.findViewById(R.id.iv_01));
		File photo = File.createTempFile("roof", ".png");
		Files.write(photo.toPath(), backend.server.images.get("roof1.png"));
		// The photo pick is answered with RESULT_OK and the file URI of a temp PNG holding the
		// server's roof1.png bytes.
		shadowOf(upload).receiveResult(shadowOf(upload).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(photo)));
		assertEquals(upload.getString(R.string.upload_success), toastAfterUpload());
		// Running the main looper's queued work lets the finish that follows success take effect
		// before it is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(true, upload.isFinishing());

		List<Map<String, Object>> roofs = backend.server.data.get("rooftops");
		Map<String, Object> roof = roofs.get(roofs.size() - 1);
		// userId 1 is the logged-in admin. A fresh upload is stored with auditStatus 1, and the
		// image list has the one photo.
		assertEquals(1L, roof.get("userId"));
		assertEquals(1L, roof.get("auditStatus"));
		assertEquals(2L, roof.get("roofType"));
		assertEquals("周敏", roof.get("ownerName"));
		assertEquals("320500", roof.get("cityId"));
		assertEquals(1, ((List<?>) roof.get("images")).size());
	}
}
