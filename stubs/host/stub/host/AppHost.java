package stub.host;

/*
 * Start command's host: runs the app in Robolectric, the Android host it is built for here, against the
 * back-end stand-in (stubs/server). It starts the stand-in on -Dstub.port (default 8089), points the app at
 * it, launches the launcher activity the way Android does, lets it finish its start-up requests and prints
 * what the user sees: the screen's class, an open dialog and the visible texts.
 * Run: mvn -q test -Dtest=AppHost -Dsurefire.failIfNoSpecifiedTests=false
 */

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ixretec.company.tool.UtilsTool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AppHost {

	@Test
	public void run() throws Exception {
		StubServer server = StubServer.start(Integer.getInteger("stub.port", 8089));
		UtilsTool.mxgjUrl = server.baseUrl() + "/CommandDream.ashx?md5=";
		UtilsTool.uploadimage = server.baseUrl() + "/UpLoadImgDream.ashx?";
		UtilsTool.publicImageUrl = server.baseUrl();
		try {
			Application app = RuntimeEnvironment.getApplication();
			Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
			Activity activity = launch(intent);
			settle();
			// Follows the screens the app opens by itself during start-up.
			Intent next;
			while ((next = shadowOf(activity).getNextStartedActivity()) != null) {
				activity = launch(next);
				settle();
			}
			System.out.println("Back end: " + server.baseUrl());
			System.out.println("Screen: " + activity.getClass().getName());
			Dialog dialog = ShadowDialog.getLatestDialog();
			if (dialog != null && dialog.isShowing()) {
				System.out.println("Dialog:");
				print(dialog.getWindow().getDecorView(), "  ");
			}
			if (ShadowToast.getTextOfLatestToast() != null) {
				System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
			}
			System.out.println("Visible texts:");
			print(activity.getWindow().getDecorView(), "  ");
		} finally {
			server.stop();
		}
	}

	@SuppressWarnings("unchecked")
	private static Activity launch(Intent intent) throws ClassNotFoundException {
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Lets the start-up requests answer on the main looper. */
	private static void settle() throws InterruptedException {
		for (int i = 0; i < 100; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(30);
		}
	}

	private static void print(View view, String indent) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof EditText) {
			EditText edit = (EditText) view;
			System.out.println(indent + "[" + (edit.getText().length() > 0 ? edit.getText() : edit.getHint()) + "]");
		} else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(indent + ((TextView) view).getText());
		} else if (view.getContentDescription() != null) {
			System.out.println(indent + "(" + view.getContentDescription() + ")");
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i), indent);
			}
		}
	}
}
