/*
 * Covers the slide-out menu on PositionManagmentActivity. setUp logs in, keeps the CompanyCenter
 * that login cached, builds the home screen and waits until the menu replaces that object with a
 * fresh one. One test opens the menu, checks the company header and all four rows, and clicks each
 * row to see which screen it starts. The other test changes the logo through both camera and
 * gallery: it feeds the picture bytes where the app expects them and answers the crop step. It
 * then waits until the store and CompanyDate agree on an uploaded path and both image views show
 * the loaded bitmap.
 */
package com.ixretec.company.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.ixretec.company.Backend;
import com.ixretec.company.R;
import com.ixretec.company.activity.AttestationActivity;
import com.ixretec.company.activity.PositionManagmentActivity;
import com.ixretec.company.activity.SettingActivity;
import com.ixretec.company.activity.WalletActivity;
import com.ixretec.company.activity.WebServiceActivity;
import com.ixretec.company.bean.CompanyCenter;
import com.ixretec.company.tool.CompanyDate;
import com.ixretec.company.tool.UtilsTool;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stub.server.Store;

/** The left menu over the main screen, and changing the company logo from it. */
@RunWith(RobolectricTestRunner.class)
public class MenuLeftTest {

	@Rule
	public final ExternalResource backend = Backend.running();

	private CompanyDate date;
	private PositionManagmentActivity home;

	@Before
	public void setUp() throws Exception {
		date = Backend.login("13800000001", "123456");
		// The wait below compares references, so any new object ends it, even one with equal
		// content.
		CompanyCenter cached = date.getCompanyCenter();
		home = Robolectric.buildActivity(PositionManagmentActivity.class).setup().get();
		// the menu asks for fresh company data (106) when it resumes
		Backend.waitFor(() -> date.getCompanyCenter() != cached);
	}

	private String text(int id) {
		return ((TextView) home.findViewById(id)).getText().toString();
	}

	@Test
	public void menuShowsCompanyAndOpensItsScreens() {
		ListView items = home.findViewById(R.id.id_menu_listview);
		// The menu list stays hidden until the main image is tapped.
		assertFalse(items.isShown());
		home.findViewById(R.id.id_main_image).performClick();
		assertTrue(items.isShown());
		assertEquals("星辰文化传媒有限公司", text(R.id.id_menu_name));
		assertEquals("4.5分", text(R.id.id_menu_grade));
		assertEquals(4.5f, ((RatingBar) home.findViewById(R.id.id_menu_ratingBar)).getRating(), 0.01f);
		// Each pair holds a row's title and hint; rows without a hint show an empty string.
		String[][] rows = { { "财务管理", "3000.0元" }, { "认证资料", "认证成功" }, { "关于我们", "" }, { "设置", "" } };
		Class<?>[] screens = { WalletActivity.class, AttestationActivity.class, WebServiceActivity.class,
				SettingActivity.class };
		assertEquals(4, items.getAdapter().getCount());
		for (int i = 0; i < 4; i++) {
			View row = items.getAdapter().getView(i, null, items);
			assertEquals(rows[i][0], ((TextView) row.findViewById(R.id.id_item_m_text)).getText().toString());
			assertEquals(rows[i][1], ((TextView) row.findViewById(R.id.id_item_m_tishi)).getText().toString());
			// Position and id are both i.
			items.performItemClick(row, i, i);
			// getNextStartedActivity removes the intent it returns, so each pass sees only the
			// intent from its own click.
			Intent next = shadowOf(home).getNextStartedActivity();
			assertEquals(screens[i].getName(), next.getComponent().getClassName());
			// Only the third row's screen is built, to check its title and that its WebView loaded
			// a bundled asset page.
			if (i == 2) {
				WebServiceActivity about = Robolectric.buildActivity(WebServiceActivity.class, next).setup().get();
				assertEquals("关于我们", ((TextView) about.findViewById(R.id.id_base_title)).getText().toString());
				assertEquals("file:///android_asset/about_us.html",
						shadowOf((WebView) about.findViewById(R.id.xieyi)).getLastLoadedUrl());
			}
		}
	}

	@Test
	public void pictureIsCroppedUploadedAndBecomesTheLogo() throws Exception {
		byte[] picture;
		// The picture comes from a classpath resource and is used for both the camera and the
		// gallery paths.
		try (InputStream in = Store.class.getResourceAsStream("/img/student_male.png")) {
			picture = in.readAllBytes();
		}
		home.findViewById(R.id.id_main_image).performClick();

		// 拍照: the camera writes the file it was given, which goes to the crop step
		home.findViewById(R.id.id_menu_image).performClick();
		ShadowAlertDialog source = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		// The source dialog offers exactly two items, camera first and gallery second.
		assertArrayEquals(new CharSequence[] { "拍照", "相册" }, source.getItems());
		source.clickOnItem(0);
		IntentForResult camera = shadowOf(home).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// The camera intent carries the output Uri; the test writes the bytes there as a camera
		// would.
		Uri shot = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		Files.write(new File(shot.getPath()).toPath(), picture);
		// The result carries no data, so the app has to use the file it named in EXTRA_OUTPUT.
		shadowOf(home).receiveResult(camera.intent, Activity.RESULT_OK, null);
		IntentForResult crop = shadowOf(home).getNextStartedActivityForResult();
		assertEquals(300, crop.requestCode);
		// The crop step is started with request code 300 on the same Uri the camera wrote.
		assertEquals(shot, crop.intent.getData());

		// 相册: a content Uri, read through the ContentResolver, then cropped and uploaded
		home.findViewById(R.id.id_menu_image).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		IntentForResult gallery = shadowOf(home).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
		Uri picked = Uri.parse("content://media/external/images/media/7");
		// The shadow resolver returns these bytes when the app opens that content Uri.
		shadowOf(home.getApplicationContext().getContentResolver()).registerInputStream(picked,
				new ByteArrayInputStream(picture));
		shadowOf(home).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(picked));
		crop = shadowOf(home).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		// The app copies the gallery stream into a file and crops that file, and the copy holds
		// exactly the picture's bytes.
		assertArrayEquals(picture, Files.readAllBytes(new File(crop.intent.getData().getPath()).toPath()));
		Uri output = crop.intent.getParcelableExtra("output");
		// The test writes the cropped result to the crop intent's "output" Uri.
		Files.write(new File(output.getPath()).toPath(), picture);
		// A successful result with an empty intent makes the app read that file and upload it.
		shadowOf(home).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());

		Store.Company company = Backend.server.store().user(1).company;
		// Both the store's logo path and CompanyDate's cached company must hold the uploaded path,
		// so the app must have refreshed its company after the upload.
		Backend.waitFor(() -> company.logoImgUrl.startsWith("/upload/")
				&& company.logoImgUrl.equals(date.getCompanyCenter().getLogoImgUrl()));
		assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
		// The shown image's address is the public image prefix followed by the stored path.
		String url = UtilsTool.publicImageUrl + company.logoImgUrl;
		Backend.waitFor(() -> shows(R.id.id_main_image, url) && shows(R.id.id_menu_image, url));
	}

	/** The view shows the image loaded from url (the image loader's cached bitmap of it). */
	private boolean shows(int id, String url) {
		ImageView view = home.findViewById(id);
		List<Bitmap> loaded = MemoryCacheUtils.findCachedBitmapsForImageUri(url, ImageLoader.getInstance().getMemoryCache());
		// The view's bitmap must be one the loader cached for url, so a placeholder or another
		// image fails the check.
		return view.getDrawable() instanceof BitmapDrawable
				&& loaded.contains(((BitmapDrawable) view.getDrawable()).getBitmap());
	}
}
