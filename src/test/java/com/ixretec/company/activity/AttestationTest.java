/*
 * Drives the company verification screen under Robolectric against the Backend rule's server:
 * validation toasts, the city and industry pickers, camera and album uploads, the image viewer,
 * and what the server stores after submit. The helpers answer started activities by hand. choose
 * taps a row of the latest list dialog. camera writes the photo file and hands off to upload,
 * which delivers RESULT_OK and waits for both the upload toast and a new drawable. The screen
 * tests log in first, so each runs against the account whose company state it expects.
 */
package com.ixretec.company.activity;

import static com.ixretec.company.activity.AccountBindTest.type;
import static com.ixretec.company.activity.WalletTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixretec.company.Backend;
import com.ixretec.company.R;
import com.ixretec.company.tool.StaticIsTool;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.server.Store;

/** Company verification (AttestationActivity), its city picker, image upload and image viewer. */
@RunWith(RobolectricTestRunner.class)
public class AttestationTest {

	/**
	 * JUnit runs this ExternalResource around each test method, so the activities' requests have a
	 * server to reach.
	 */
	@Rule
	public final ExternalResource backend = Backend.running();

	@Test
	public void unverifiedCompanySubmitsVerification() throws Exception {
		Backend.login("13800000002", "123456");
		// An unverified account tapping add gets the verification toast, and the activity home
		// starts next is rebuilt as the form, so the form sees whatever extras home put in its
		// intent.
		PositionManagmentActivity home = Robolectric.buildActivity(PositionManagmentActivity.class).setup().get();
		home.findViewById(R.id.id_main_add).performClick();
		assertEquals("为了安全考虑，请先通过认证", ShadowToast.getTextOfLatestToast());
		AttestationActivity form = Robolectric.buildActivity(AttestationActivity.class,
				shadowOf(home).getNextStartedActivity()).setup().get();

		// Each sureSays taps submit with one more field still invalid, so the sequence pins the
		// order the form checks in: name, area, address, contact, phone, email, industry, intro,
		// then images.
		sureSays(form, "商家名称不能为空");
		type(form, R.id.id_aa_businessname, "青禾餐饮管理有限公司");
		sureSays(form, "商家地区不能为空");
		form.findViewById(R.id.id_aa_businesscity).performClick();
		// The city tap starts SelectCityActivity for a result; the test builds that activity from
		// the same intent and feeds its answer back to the form with receiveResult.
		IntentForResult pick = shadowOf(form).getNextStartedActivityForResult();
		SelectCityActivity cities = Robolectric.buildActivity(SelectCityActivity.class, pick.intent).setup().get();
		ListView list = cities.findViewById(R.id.lv_asc);
		list.performItemClick(null, 3, 3);// B 北京, C 成都, C 重庆, C 长沙
		// The city list finishes with result code 200 rather than RESULT_OK, and the form accepts
		// that code, as the city text below shows.
		assertEquals(200, shadowOf(cities).getResultCode());
		shadowOf(form).receiveResult(pick.intent, 200, shadowOf(cities).getResultIntent());
		assertEquals("长沙", text(form, R.id.id_aa_businesscity));
		sureSays(form, "详细地址不能为空");
		type(form, R.id.id_aa_businessaddress, "岳麓区麓山南路1号");
		sureSays(form, "联系人姓名不能为空");
		type(form, R.id.id_aa_contacts, "李娜");
		sureSays(form, "联系人电话不规范");
		// A ten-digit number is still refused; the eleven-digit one typed next passes.
		type(form, R.id.id_aa_contactsphone, "1390000111");
		sureSays(form, "联系人电话不规范");
		type(form, R.id.id_aa_contactsphone, "13900001111");
		// An address ending in .cn is refused even with an @ in it; emailNeedsAtAndDotCom covers
		// the rule on its own.
		type(form, R.id.id_aa_email, "hr@qinghe.cn");
		sureSays(form, "公司邮箱格式不正确");
		type(form, R.id.id_aa_email, "hr@qinghe.com");
		sureSays(form, "所属行业不能为空");
		form.findViewById(R.id.id_aa_industry).performClick();
		// The dialog need not be up when performClick returns, so the test waits for a showing
		// dialog before choosing row 1 and pressing the positive button.
		Backend.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		choose(1);
		((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE)
				.performClick();
		assertEquals("餐饮/酒店", text(form, R.id.id_aa_industry));
		sureSays(form, "公司简介不能为空");
		type(form, R.id.id_aa_businessinter, "连锁轻食餐厅");
		sureSays(form, "选择上传证件");

		// company image by camera, deleted in the viewer, then again from the album
		camera(form, R.id.id_aa_companyphtoto, 220);
		// With an image set, tapping it no longer opens the camera/album chooser but starts the
		// viewer for a result with delect true, which gives the long press a second, delete row.
		form.findViewById(R.id.id_aa_companyphtoto).performClick();
		IntentForResult view = shadowOf(form).getNextStartedActivityForResult();
		assertTrue(view.intent.getBooleanExtra("delect", false));
		MyimageActivity viewer = Robolectric.buildActivity(MyimageActivity.class, view.intent).setup().get();
		viewer.findViewById(R.id.myimage_view).performLongClick();
		assertEquals(2, chooser().getAdapter().getCount());
		choose(1);// 删除图片
		// The viewer's own result code is passed back, and after the delete the form shows
		// tv_company again.
		shadowOf(form).receiveResult(view.intent, shadowOf(viewer).getResultCode(), null);
		assertEquals(View.VISIBLE, form.findViewById(R.id.tv_company).getVisibility());
		// The album path reads this content URI through the ContentResolver, so the shadow
		// resolver is given three bytes to serve for it.
		Uri picked = Uri.parse("content://media/external/images/media/7");
		shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(picked,
				new ByteArrayInputStream(new byte[] { 1, 2, 3 }));
		// which 1 picks the album row and the request code must be 210; the camera uses 220 for
		// the company image and 120 for the person image.
		upload(form, R.id.id_aa_companyphtoto, 1, 210, new Intent().setData(picked));
		camera(form, R.id.id_aa_personphoto, 120);

		form.findViewById(R.id.btn_aa_sure).performClick();
		// The form finishes once its submission succeeds, so the test waits for that before
		// reading the store.
		Backend.waitFor(form::isFinishing);
		assertEquals("提交成功请等待审核！", ShadowToast.getTextOfLatestToast());
		Store.Company company = Backend.server.store().user(2).company;
		assertEquals(1, company.status);
		assertEquals(11, company.city);
		assertEquals(22, company.industry);
		// The stored company image is 3 bytes long, the album's {1, 2, 3}, so the deleted 4-byte
		// camera photo is not the one kept.
		assertEquals(3, Backend.server.store().uploads.get(company.approveImg).length);
		assertTrue(company.cardImg.startsWith("/upload/"));

		// A fresh home screen fetches the menu again; its row 1 must turn to 认证中 once the new
		// company state arrives.
		ListView menu = Robolectric.buildActivity(PositionManagmentActivity.class).setup().get()
				.findViewById(R.id.id_menu_listview);
		Backend.waitFor(() -> "认证中".equals(((TextView) menu.getAdapter().getView(1, null, menu)
				.findViewById(R.id.id_item_m_tishi)).getText().toString()));
	}

	@Test
	public void verifiedCompanySeesItsDataAndSavesAnImage() throws Exception {
		// Account 13800000001 already has a verified company, so the same screen opens read-only
		// with the server's data.
		Backend.login("13800000001", "123456");
		PositionManagmentActivity home = Robolectric.buildActivity(PositionManagmentActivity.class).setup().get();
		ListView menu = home.findViewById(R.id.id_menu_listview);
		// Menu row 1 opens the verification screen with a plain start, not for a result.
		menu.performItemClick(null, 1, 1);
		AttestationActivity show = Robolectric.buildActivity(AttestationActivity.class,
				shadowOf(home).getNextStartedActivity()).setup().get();
		EditText name = show.findViewById(R.id.id_aa_businessname);
		// The fields fill in only after the company is fetched, so the test waits for a non-empty
		// name.
		Backend.waitFor(() -> name.getText().length() > 0);
		assertEquals("星辰文化传媒有限公司", name.getText().toString());
		// Read-only mode shows as the name field refusing focus.
		assertFalse(name.isFocusable());
		assertEquals("北京", text(show, R.id.id_aa_businesscity));
		assertEquals("文化/传媒", text(show, R.id.id_aa_industry));

		show.findViewById(R.id.id_aa_companyphtoto).performClick();
		// For a verified company the viewer gets the server path in file and delect false, and is
		// started without a result.
		Intent view = shadowOf(show).getNextStartedActivity();
		assertEquals("/img/approve_company1.png", view.getStringExtra("file"));
		assertFalse(view.getBooleanExtra("delect", true));
		MyimageActivity viewer = Robolectric.buildActivity(MyimageActivity.class, view).setup().get();
		viewer.findViewById(R.id.myimage_view).performLongClick();
		// With delect false the long-press chooser offers a single row.
		assertEquals(1, chooser().getAdapter().getCount());
		choose(0);// 保存图片
		Backend.waitFor(viewer::isFinishing);
		String saved = ShadowToast.getTextOfLatestToast();
		assertTrue(saved, saved.startsWith("文件保存至:") && saved.endsWith("/company/approve_company1.png"));
		// substring(6) drops the six characters of 文件保存至: and leaves the saved path, which must
		// name a non-empty file.
		assertTrue(new File(saved.substring(6)).length() > 0);

		// A second viewer built from the same intent closes on a plain tap.
		MyimageActivity again = Robolectric.buildActivity(MyimageActivity.class, view).setup().get();
		again.findViewById(R.id.myimage_view).performClick();
		assertTrue(again.isFinishing());
	}

	@Test
	public void emailNeedsAtAndDotCom() {
		// isEmailAddress reads the EditText's text. An address with .com passes even with .cn
		// after it, one with only .cn fails, so does one without @, and a null view gives false.
		EditText email = new EditText(RuntimeEnvironment.getApplication());
		email.setText("hr@qinghe.com");
		assertTrue(StaticIsTool.isEmailAddress(email));
		email.setText("hr@qinghe.com.cn");
		assertTrue(StaticIsTool.isEmailAddress(email));
		email.setText("hr@qinghe.cn");
		assertFalse(StaticIsTool.isEmailAddress(email));
		email.setText("hr.qinghe.com");
		assertFalse(StaticIsTool.isEmailAddress(email));
		assertFalse(StaticIsTool.isEmailAddress(null));
	}

	@Test
	public void verifiedCompanyUploadsAMissingImage() throws Exception {
		Backend.login("13800000001", "123456");
		// The store is shared with the server thread, so its lock is held while the company image
		// is cleared to an empty string.
		synchronized (Backend.server.store()) {
			Backend.server.store().user(1).company.approveImg = "";
		}
		// Built without an intent, the screen still loads the verified company's data.
		AttestationActivity show = Robolectric.buildActivity(AttestationActivity.class).setup().get();
		EditText name = show.findViewById(R.id.id_aa_businessname);
		Backend.waitFor(() -> name.getText().length() > 0);
		Uri picked = Uri.parse("content://media/external/images/media/8");
		shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(picked,
				new ByteArrayInputStream(new byte[] { 4, 5 }));
		// With the company image missing, a tap offers the chooser again instead of the viewer,
		// and an album upload under request 210 succeeds.
		upload(show, R.id.id_aa_companyphtoto, 1, 210, new Intent().setData(picked));
	}

	@Test
	public void cameraPhotoUploadsInANewProcess() throws Exception {
		Backend.login("13800000002", "123456");
		ActivityController<AttestationActivity> first = Robolectric.buildActivity(AttestationActivity.class).setup();
		first.get().findViewById(R.id.id_aa_personphoto).performClick();
		// Row 0 of the chooser is the camera; the test then acts as the camera app by writing
		// three bytes to the file the app named in EXTRA_OUTPUT.
		choose(0);
		IntentForResult shot = shadowOf(first.get()).getNextStartedActivityForResult();
		try (FileOutputStream out = new FileOutputStream(((Uri) shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())) {
			out.write(new byte[] { 3, 2, 1 });
		}
		Bundle saved = new Bundle();
		// The activity is taken down through its lifecycle, with its state saved into the bundle
		// on the way.
		first.pause().stop().saveInstanceState(saved).destroy();
		Field path = AttestationActivity.class.getDeclaredField("snewImage");// unset, as in a new process
		path.setAccessible(true);
		path.set(null, null);
		// setup(saved) hands the bundle to the new activity's creation. The result then arrives
		// with no data and the static path unset, yet the upload must still succeed.
		AttestationActivity again = Robolectric.buildActivity(AttestationActivity.class).setup(saved).get();
		// Earlier toasts are cleared so an old 上传成功 cannot satisfy the wait.
		ShadowToast.reset();
		shadowOf(again).receiveResult(shot.intent, Activity.RESULT_OK, null);
		Backend.waitFor(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
	}

	/**
	 * Clears earlier toasts, taps submit, and requires exactly this validation toast with the form
	 * still open.
	 */
	private static void sureSays(AttestationActivity form, String toast) {
		ShadowToast.reset();
		form.findViewById(R.id.btn_aa_sure).performClick();
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
		assertFalse(form.isFinishing());
	}

	/**
	 * The latest dialog may be either a framework or a support-library AlertDialog; any other
	 * dialog fails the cast.
	 */
	private static ListView chooser() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog instanceof android.app.AlertDialog ? ((android.app.AlertDialog) dialog).getListView()
				: ((android.support.v7.app.AlertDialog) dialog).getListView();
	}

	/** Taps row `which` of the latest list dialog. */
	static void choose(int which) {
		ListView list = chooser();
		// The row view is built by the adapter, so listeners that read the clicked view get a real
		// one; position and id are both which.
		list.performItemClick(list.getAdapter().getView(which, null, list), which, which);
	}

	/** Taps an image, picks 拍照 and answers as the camera does: the photo is written where the app asked. */
	private static void camera(AttestationActivity form, int image, int request) throws Exception {
		form.findViewById(image).performClick();
		choose(0);
		// peek leaves the capture intent queued, so upload, called with which -1, takes this same
		// intent instead of tapping again.
		IntentForResult shot = shadowOf(form).peekNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
		// The photo is written to the path the app put in EXTRA_OUTPUT, four bytes long.
		File file = new File(((Uri) shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(new byte[] { 9, 8, 7, 6 });
		}
		upload(form, image, -1, request, null);
	}

	/** Answers the picker the image tap started (album if which is 1) and waits for the upload to be shown. */
	private static void upload(AttestationActivity form, int image, int which, int request, Intent data) {
		// A negative which means the caller has already started the picker.
		if (which >= 0) {
			form.findViewById(image).performClick();
			choose(which);
		}
		IntentForResult started = shadowOf(form).getNextStartedActivityForResult();
		assertEquals(request, started.requestCode);
		ImageView view = form.findViewById(image);
		// The drawable from before the result is kept so the wait can tell when the image view has
		// been given a new one.
		Drawable before = view.getDrawable();
		ShadowToast.reset();
		shadowOf(form).receiveResult(started.intent, Activity.RESULT_OK, data);
		// Both the toast and a changed drawable are required; the toast alone would not show that
		// the image view was updated.
		Backend.waitFor(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()) && view.getDrawable() != before);
	}
}
