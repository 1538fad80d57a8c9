/*
 * Builds the side menu: a header with the company's avatar, name and rating, and a list of four
 * fixed entries whose right-hand hints show the balance and verification status. Data comes from
 * the application object; updateView fills the header and hints from its CompanyCenter and
 * refreshes the adapter, and it runs whenever the fragment is marked visible with a logged-in
 * user, including on every resume. While no CompanyCenter exists, clicks on entries or the avatar
 * go to the login screen; otherwise entries open their screens and avatar clicks are handed to the
 * host through MenuToActivityListener, which must be set before onResume.
 */
package com.ixretec.company.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.ixretec.company.R;
import com.ixretec.company.activity.AttestationActivity;
import com.ixretec.company.activity.LandActivity;
import com.ixretec.company.activity.SettingActivity;
import com.ixretec.company.activity.WalletActivity;
import com.ixretec.company.activity.WebServiceActivity;
import com.ixretec.company.bean.CompanyCenter;
import com.ixretec.company.tool.CompanyDate;
import com.ixretec.company.tool.StaticIsTool;
import com.ixretec.company.tool.UtilsTool;
import com.ixretec.company.view.RoundImageView;
import com.ixretec.company.viewtool.CommonAdapter;
import com.ixretec.company.viewtool.ViewHolder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 左菜单
 */
public class MenuLeftFragment extends Fragment implements
		View.OnClickListener {
	private RoundImageView roundImageView;
	private TextView companyname, companystar;
	private RatingBar ratingBar;

	/**
	 * Static, so it is shared by every instance; onCreateView clears and refills it so the four
	 * entries never repeat.
	 */
	private static List<MenuItem> list = new ArrayList<MenuLeftFragment.MenuItem>();
	private ListView listView;
	private CommonAdapter<MenuItem> adapter;
	private CompanyDate date;
	private View rootView;

	// Fragment与Activity通信的接口
	private MenuToActivityListener menuToActivityListener;

	// 设置事件的接口
	public void setMenuToActivityListener(
			MenuToActivityListener menuToActivityListener) {
		this.menuToActivityListener = menuToActivityListener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The order added fixes the click positions 0 to 3 and the indexes updateView writes hints
		// to: 0 for the balance, 1 for verification.
		list.clear();
		list.add(new MenuItem(R.drawable.ico_wallet, "财务管理", ""));
		list.add(new MenuItem(R.drawable.ico_renzheng, "认证资料", ""));
		list.add(new MenuItem(R.drawable.ico_us, "关于我们", ""));
		list.add(new MenuItem(R.drawable.ico_shezhi, "设置", ""));
		date = (CompanyDate) getActivity().getApplicationContext();
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_menu, container,false);
		}
		// Detaches a kept rootView from the incoming container before it is returned.
		if (container!= null) {
			container.removeView(rootView);

		}
		adapter = new CommonAdapter<MenuItem>(inflater, list,
				R.layout.item_menu) {
			@Override
			public void convert(ViewHolder helper, MenuItem item) {
				helper.setImageResource(R.id.id_item_m_image, item.image);
				helper.setText(R.id.id_item_m_text, item.text);
				// 在这设置颜色
				if (item.tishi.length() > 3) {
					String text = item.tishi;
					SpannableStringBuilder ssb = new SpannableStringBuilder(
							text);
					ForegroundColorSpan fcs = new ForegroundColorSpan(
							getResources().getColor(R.color.yellow));
					ssb.setSpan(fcs, 0, text.length(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					TextView tishi = (TextView) helper
							.getView(R.id.id_item_m_tishi);
					tishi.setText(ssb);
				} else {
					helper.setText(R.id.id_item_m_tishi, item.tishi);
				}
			}
		};
		initView();
		return rootView;
	}

	private void initView() {
		roundImageView = (RoundImageView) rootView
				.findViewById(R.id.id_menu_image);
		roundImageView.setOnClickListener(this);
		companyname = (TextView) rootView.findViewById(R.id.id_menu_name);
		companystar = (TextView) rootView.findViewById(R.id.id_menu_grade);
		ratingBar = (RatingBar) rootView.findViewById(R.id.id_menu_ratingBar);
		listView = (ListView) rootView.findViewById(R.id.id_menu_listview);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Without company data, every entry leads to the login screen.
				CompanyCenter companyCenter=date.getCompanyCenter();
				if(companyCenter!=null){
					switch (position) {
					case 0:
						// 跳转我的钱包
						startActivity(new Intent(getActivity(), WalletActivity.class));
						break;
					case 1:// 认证资料
						startActivity(new Intent(getActivity(),
								AttestationActivity.class));
						break;
					case 2:// 关于我们
						// About us loads a bundled HTML page; the dialog extra is a fixed 20.
						Intent intent=new Intent(getActivity().getApplicationContext(),WebServiceActivity.class);
						intent.putExtra("http", "file:///android_asset/about_us.html");
						intent.putExtra("dialog", 20);
						startActivity(intent);
						
						break;
					case 3:// 设置
						startActivity(new Intent(getActivity(),
								SettingActivity.class));
						break;
					}
				
				}else{
					startActivity(new Intent(getActivity(), LandActivity.class));
				
				}
				
			}
		});
	}

	@Override
	public void onResume() {
		// Refreshes the header on each resume, then asks the host for fresh data;
		// menuToActivityListener must already be set, or this call throws a NullPointerException.
		setUserVisibleHint(true);
		menuToActivityListener.askNewDate();
		super.onResume();
	}

	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			// Uses date and roundImageView, which are set in onCreateView and initView, so this
			// works only after the view exists; without a login the avatar shows the login icon.
			if (date.getLandStatue() == null) {
				roundImageView.setImageResource(R.drawable.ico_denglu);
			} else {
				updateView();
			}
		}
	}

	public void updateView() {
		CompanyCenter companyCenter=date.getCompanyCenter();
		
		if(companyCenter!=null){
			DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.photoloading) // resource or drawable
			.showImageOnFail(R.drawable.ico_big_touxiang) // resource or drawable
			.cacheInMemory(true).cacheOnDisk(true)// 是否缓存到内存
			
			// 是否缓存到本地
			.bitmapConfig(Bitmap.Config.RGB_565).build();
			
			CompanyCenter center=date.getCompanyCenter();
			// 设置数据
			if (center != null&&menuToActivityListener.getImagePath()!=null) {
				ImageLoader.getInstance().displayImage(UtilsTool.publicImageUrl+menuToActivityListener.getImagePath(), roundImageView, options);
			}else{
				System.out.println("wutouxiang");
			}
			
			StaticIsTool.isTextNotEmpty(center.getLogoImgUrl());
			// The company name falls back to the phone number when it is empty.
			if(center.getComName().isEmpty()){
				companyname.setText(center.getPhone());
			}else{
				companyname.setText(center.getComName());
			}
			companystar.setText(center.getEvalStar()+"分");
			ratingBar.setRating(center.getEvalStar());
			//认证资料
			switch (center.getStatus()) {
			case -1:
				list.get(1).tishi="认证失败";
				break;
			case 0:
				list.get(1).tishi="未认证";
				break;
			case 1:
				list.get(1).tishi="认证中";
				break;
			case 2:
				list.get(1).tishi="认证成功";
				break;
			default:
				break;
			}
			//钱包余额
			list.get(0).tishi=center.getBalance()+"元";
			adapter.notifyDataSetChanged();
		}
		
		
	}

	
	// fragment与activity通信的接口
	public interface MenuToActivityListener {
		/**
		 * 激活更新事件
		 */
		void askNewDate();

		/**
		 * 获取头像路径
		 * 
		 * @return
		 */
		public String getImagePath();

		/**
		 * 接受点击事件
		 * 
		 * @param view
		 */
		public void sendOnClick(View view);

	}

	// listview的item实体类
	private class MenuItem {
		/**
		 * image is a drawable resource id, text is the label, and tishi is the hint shown on the
		 * right, which may be recolored.
		 */
		public MenuItem(int image, String text, String tishi) {
			this.image = image;
			this.text = text;
			this.tishi = tishi;
		}

		public int image;
		public String text;
		public String tishi;
	}

	@Override
	public void onClick(View v) {
		
		// Avatar clicks are forwarded to the host only when company data exists; otherwise the
		// login screen opens.
		CompanyCenter companyCenter=date.getCompanyCenter();
		if(companyCenter!=null){
			menuToActivityListener.sendOnClick(v);
		}else{
			startActivity(new Intent(getActivity(), LandActivity.class));
		
		}
		
		
	}

}
