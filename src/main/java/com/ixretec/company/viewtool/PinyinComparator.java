/*
 * Orders SortModel entries by their letter key: "@" keys first, "#" keys last, and the rest in
 * String order.
 */
package com.ixretec.company.viewtool;

import java.util.Comparator;

public class PinyinComparator implements Comparator<SortModel> {

	@Override
	public int compare(SortModel o1, SortModel o2) {
		// Testing equality first makes two "@" keys, or two "#" keys, compare as 0.
		if (o1.getCityLetters().equals(o2.getCityLetters())) {
			return 0;
		}
		//处理@开头在列表最上面
		if (o1.getCityLetters().equals("@")
			|| o2.getCityLetters().equals("#")) {
			return -1;
		} 
		//处理#开头在列表最下面
		if (o1.getCityLetters().equals("#")
				|| o2.getCityLetters().equals("@")) {
				return 1;
			}
		else {
			return o1.getCityLetters().compareTo(o2.getCityLetters());
		}
	}

}
