/*
 * Tests the city picker reached from CityActivity: the order and letter headers of its list, the
 * result a tap returns, PinyinComparator on its own, and how choosing another city resets the
 * district. Robolectric does not deliver activity results by itself, so each test hands them back
 * with receiveResult. The city result uses code 200 with the extras cityName and cityId. The
 * district result uses code 300 with a bundle holding name and id.
 */
package com.ixretec.company.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixretec.company.Backend;
import com.ixretec.company.R;
import com.ixretec.company.viewtool.PinyinComparator;
import com.ixretec.company.viewtool.SortModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** The city picker (SelectCityActivity) and the order it shows cities in. */
@RunWith(RobolectricTestRunner.class)
public class SelectCityTest {

	@Rule
	public final ExternalResource backend = Backend.running();

	@Test
	public void citiesShownByLetterAndTappedCityReturned() {
		CityActivity area = Robolectric.buildActivity(CityActivity.class).setup().get();
		area.findViewById(R.id.id_ac_city).performClick();
		IntentForResult open = shadowOf(area).getNextStartedActivityForResult();
		SelectCityActivity picker = Robolectric.buildActivity(SelectCityActivity.class, open.intent).setup().get();
		ListView list = picker.findViewById(R.id.lv_asc);
		// Renders the list as text. A row's letter header is appended, after a space, only when it
		// is visible, which is on the first row of its letter group. The city name follows it.
		StringBuilder shown = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			TextView letter = row.findViewById(R.id.id_isc_letter);
			if (letter.getVisibility() == View.VISIBLE) {
				shown.append(' ').append(letter.getText());
			}
			shown.append(((TextView) row.findViewById(R.id.id_isc_name)).getText());
		}
		// Cities that share a letter sit under one header: C appears once, before 成都重庆长沙.
		assertEquals(" B北京 C成都重庆长沙 G广州 H杭州 N南京 S上海深圳 T天津 W武汉 X西安", shown.toString());

		// Position 11 is the twelfth name in the string above (北京 is 0, 成都 is 1, and so on, up to
		// 西安 at 11), so the tap picks 西安. The stub data gives it cityId 9.
		list.performItemClick(null, 11, 11);
		assertTrue(picker.isFinishing());
		assertEquals(200, shadowOf(picker).getResultCode());
		assertEquals(9, shadowOf(picker).getResultIntent().getIntExtra("cityId", 0));
		// The picker's own result intent is passed back to CityActivity, which then writes the
		// name into its city field.
		shadowOf(area).receiveResult(open.intent, 200, shadowOf(picker).getResultIntent());
		assertEquals("西安", ((TextView) area.findViewById(R.id.id_ac_city)).getText().toString());
	}

	@Test
	public void atComesFirstHashLastLettersBetween() {
		List<SortModel> cities = new ArrayList<SortModel>();
		// Each model uses the letter as both name and letter. '#' and '@' occur twice each to show
		// that duplicates stay grouped.
		for (String letter : Arrays.asList("#", "S", "@", "B", "#", "@", "C", "A")) {
			cities.add(new SortModel(0, letter, letter));
		}
		cities.sort(new PinyinComparator());
		StringBuilder order = new StringBuilder();
		for (SortModel city : cities) {
			order.append(city.getCityLetters());
		}
		// '@' sorts before every letter, '#' after every letter, and A to Z sit in order between
		// them.
		assertEquals("@@ABCS##", order.toString());
		PinyinComparator comparator = new PinyinComparator();
		// The two special symbols are checked in both argument orders, so the comparator stays
		// symmetric for them.
		assertTrue(comparator.compare(new SortModel(0, "", "@"), new SortModel(0, "", "#")) < 0);
		assertTrue(comparator.compare(new SortModel(0, "", "#"), new SortModel(0, "", "@")) > 0);
		assertTrue(comparator.compare(new SortModel(0, "", "Z"), new SortModel(0, "", "#")) < 0);
		assertTrue(comparator.compare(new SortModel(0, "", "A"), new SortModel(0, "", "@")) > 0);
		// Two '#' entries with different ids (1 and 2) compare equal, so the id plays no part in
		// the order.
		assertEquals(0, comparator.compare(new SortModel(1, "", "#"), new SortModel(2, "", "#")));
	}

	@Test
	public void anotherCityClearsTheDistrict() {
		CityActivity area = Robolectric.buildActivity(CityActivity.class).setup().get();
		area.findViewById(R.id.id_ac_city).performClick();
		IntentForResult city = shadowOf(area).getNextStartedActivityForResult();
		// The city choice is faked with result extras, without building the picker: 上海 with id 2.
		shadowOf(area).receiveResult(city.intent, 200, new Intent().putExtra("cityName", "上海").putExtra("cityId", 2));
		area.findViewById(R.id.id_ac_towns).performClick();
		Bundle district = new Bundle();
		district.putString("name", "徐汇区");
		district.putInt("id", 202);
		shadowOf(area).receiveResult(shadowOf(area).getNextStartedActivityForResult().intent, 300, new Intent().putExtras(district));
		// A second city arrives after a district was already chosen for the first.
		shadowOf(area).receiveResult(city.intent, 200, new Intent().putExtra("cityName", "北京").putExtra("cityId", 1));
		assertEquals("", ((TextView) area.findViewById(R.id.id_ac_towns)).getText().toString());
		area.findViewById(R.id.id_ac_quyu).performClick();// the district step again, for Beijing
		// The district picker is asked for again with code 300 and the new city's id (1), not
		// Shanghai's 2.
		Intent next = shadowOf(area).getNextStartedActivityForResult().intent;
		assertEquals(300, next.getIntExtra("code", 0));
		assertEquals(1, next.getIntExtra("id", 0));
	}
}
