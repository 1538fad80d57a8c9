/*
 * Runs BaseFragment under Robolectric with a String subclass attached to a FragmentActivity. The
 * test fills the fragment's list, builds the ListView, replaces the list and builds it again, then
 * checks that the ListView's adapter reflects only the replacement.
 */
package com.ixretec.company.tool;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.ixretec.company.BaseFragment;
import com.ixretec.company.R;
import com.ixretec.company.viewtool.CommonAdapter;
import com.ixretec.company.viewtool.ViewHolder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The list base shows the list it is given. */
@RunWith(RobolectricTestRunner.class)
public class BaseFragmentTest {

	/**
	 * Points layoutid and listviewid at R.layout.activity_selectcity and its R.id.lv_asc. Each row
	 * inflates R.layout.createimage and shows its string in R.id.tv_image.
	 */
	public static class Rows extends BaseFragment<String> {
		@Override
		public void setOnCreateViewId() {
			layoutid = R.layout.activity_selectcity;
			listviewid = R.id.lv_asc;
		}

		@Override
		public void initView(View view, ListView listview) {
		}

		@Override
		public CommonAdapter<String> setNewAdapter(LayoutInflater inflater, List<String> list) {
			return new CommonAdapter<String>(inflater, list, R.layout.createimage) {
				@Override
				public void convert(ViewHolder helper, String item) {
					helper.setText(R.id.tv_image, item);
				}
			};
		}
	}

	@Test
	public void aNewListReplacesTheShownOne() {
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		Rows rows = new Rows();
		// commitNow attaches the fragment synchronously, so its view exists before the list calls
		// below.
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, rows).commitNow();
		// The first list has one item. If the adapter kept reading it after the replacement, the
		// count would be 1, not 2.
		rows.getBaseList().add("上海");
		rows.initListView();
		rows.setBaseList(new ArrayList<String>(Arrays.asList("北京", "广州")));
		rows.initListView();
		// The ListView is found through the activity, so the assertions read the adapter actually
		// set on the shown view.
		ListView list = host.findViewById(R.id.lv_asc);
		assertEquals(2, list.getAdapter().getCount());
		// Index 1 of the replacement list ["北京", "广州"] is "广州", which also checks the order is
		// kept.
		assertEquals("广州", list.getAdapter().getItem(1));
	}
}
