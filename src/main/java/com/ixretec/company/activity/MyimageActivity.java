/*
 * Shows one image full screen, loaded from publicImageUrl plus the "file" extra. A tap closes it.
 * A long press offers save and, when the "delect" extra is true, delete. Save hands the URL and
 * the handler to StaticPathTool, and the handler shows the saved file name and closes. Delete only
 * returns result code 5 and closes, leaving the deletion to the caller.
 */
package com.ixretec.company.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.ixretec.company.R;
import com.ixretec.company.tool.StaticPathTool;
import com.ixretec.company.tool.UtilsTool;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class MyimageActivity extends Activity {

	private ImageView imageView;
	private String imagefile;
	private AlertDialog.Builder builder;
	private boolean delect=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myimage);
		imagefile=getIntent().getStringExtra("file");
		// Defaults to false, so callers must ask for the delete option explicitly.
		delect=getIntent().getBooleanExtra("delect", false);
		imageView=(ImageView)findViewById(R.id.myimage_view);
		// RGB_565 stores two bytes per pixel instead of four, halving the memory of the cached
		// bitmap.
		DisplayImageOptions option=new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.photoloading)
				.showImageOnFail(R.drawable.ico_big_touxiangfail)
				.cacheInMemory(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		ImageLoader.getInstance().displayImage(UtilsTool.publicImageUrl+imagefile, imageView, option);
		// One builder is reused for every long press; setItems replaces the item list each time it
		// opens.
		builder=new AlertDialog.Builder(this);
		imageView.setOnLongClickListener(longlistener);
		imageView.setOnClickListener(listener);
	}
	private View.OnClickListener listener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			finish();
		}
	};
	private View.OnLongClickListener longlistener=new View.OnLongClickListener() {
		String[] names;
		@Override
		public boolean onLongClick(View v) {
			builder.setIcon(R.drawable.ic_launcher);
			builder.setTitle("选择操作方式:");
			// The item list is rebuilt on each long press from the flag read in onCreate.
			if(delect){
				names=new String[]{"保存图片","删除图片"};
			}else{
				names=new String[]{"保存图片"};
			}
			builder.setItems(names, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Index 0 is always save; index 1 exists only when delete was offered.
					if(which==0){
						StaticPathTool.saveToTocalImage(UtilsTool.publicImageUrl+imagefile, handler);
					}else{
						// Result code 5 tells the caller to delete; nothing is removed here.
						setResult(5);
						finish();
					}
				}
			});
			setNegativeButton(builder).show();
			// Returning true consumes the long press, so the tap listener does not also close the
			// screen.
			return true;
		}
	};
	private AlertDialog.Builder setNegativeButton(AlertDialog.Builder ad){
		ad.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		return ad;
	}
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// The message object is expected to be the saved file name as a String.
			String fileName=(String) msg.obj;
			UtilsTool.setToast(getApplicationContext(), "文件保存至:"+fileName);
			finish();
		}
	};
}
