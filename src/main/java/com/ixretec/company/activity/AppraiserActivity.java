/*
 * Shows a screen without a title bar and registers it in the shared activity list. It also
 * prepares a request queue and a progress dialog. onDestroy releases each of these before calling
 * the superclass.
 */
package com.ixretec.company.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.Window;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.ixretec.company.R;
import com.ixretec.company.tool.ExitApplication;
import com.ixretec.company.tool.UtilsTool;

public class AppraiserActivity extends Activity {
	private ProgressDialog dialog;
	private RequestQueue requestQueue;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		   // Must come before setContentView, or Android throws.
		   requestWindowFeature(Window.FEATURE_NO_TITLE);
			super.onCreate(savedInstanceState);
			setContentView(R.layout.dialog_appraiser);
			ExitApplication.getInstance().addActivity(this);

			requestQueue = Volley.newRequestQueue(this);
			dialog = UtilsTool.newdowndialog(this);
	}
		@Override
		protected void onDestroy() {
			ExitApplication.getInstance().removeActvity(this);
			// Cancels every request of the queue, so no callbacks run after destruction, and stops
			// its threads.
			UtilsTool.stopQueue(requestQueue);
			// Dismissing a dialog that is still showing keeps its window from outliving the
			// activity.
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			super.onDestroy();
		}
}
