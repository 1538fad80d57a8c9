/*
 * Static checks for input: mobile number, email text, empty fields, a date reformat, the
 * 18-character ID checksum and the Luhn check digit of a bank card.
 */
package com.ixretec.company.tool;

import android.widget.EditText;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 基础功能
 * 
 */
public final class StaticIsTool {
	public static boolean isMobileNumber(String mobiles) {
		if (mobiles != null && !mobiles.isEmpty()) {
			// [^,\D] matches any digit, so the pattern needs exactly 11 digits starting with 1,
			// and matches() applies it to the whole string; "12345678901" passes.
			Pattern p = Pattern.compile("^((1[^,\\D]))\\d{9}");
			Matcher m = p.matcher(mobiles);

			return m.matches();
		}
		return false;
	}

	public static boolean isEmailAddress(EditText emailEdit) {
		if (emailEdit != null) {
			String text = emailEdit.getText().toString();

			if (text.contains("@") && text.contains(".com")) {
				return true;
			}

			else {
				return false;
			}
		} else {
			return false;
		}

	}

	public static boolean isEditTextNotEmpty(EditText editText) {
		if (editText != null && editText.getText().toString() != null
				&& !editText.getText().toString().isEmpty()) {
			return true;
		} else {
			return false;
		}
	}

	public static boolean isTextNotEmpty(String str) {
		// The literal text "null" also counts as empty.
		if (str != null && !str.isEmpty() && !str.equals("null")) {
			return true;
		} else {
			return false;
		}
	}

	public static String formattoData(String time) throws ParseException {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		// Slashes become dashes before parsing, so both separators are accepted and the month and
		// day come back zero-padded; unparseable text throws ParseException.
		return format.format(format.parse(time.replace("/", "-")));
	}

	/* 身份证验证 18位 */

	public static boolean checkshenfenzheng(String idNumber) {
		// Shorter than 18 is rejected; a longer string is checked on its first 17 characters and
		// its last one.
		if (idNumber.length() < 18) {
			return false;
		}

		int[] weigth = new int[] { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5,
				8, 4, 2 }; // 十七位数字本体码权重

		int sums = 0;
		// Weighted sum of the first 17 characters; Character.digit gives -1 for a non-digit, which
		// still enters the sum.
		for (int i = 0; i < weigth.length; i++) {
			sums = sums
					+ Character.digit(idNumber.charAt(i), 10) * weigth[i]; // 将前17位与加权因子相乘
		}
		int modValue = sums % 11;// 取模运算，得到模值
		String idValidate = ""; // 检验码

		int[] modValues = new int[] { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10 }; // 模值
		// Indexed by the mod value; 'X' is stored as its char code, 88.
		int[] checkCodes = new int[] { 1, 0, 'X', 9, 8, 7, 6, 5, 4, 3, 2 }; // 对应的校验码
		// 判断校验码位数
		for (int i = 0; i < checkCodes.length; i++) {
			if (modValues[i] == modValue) {
				idValidate = String.valueOf(checkCodes[i]);
				// Only the 'X' entry is above '9', so it becomes "X" again; mod 2 expects a final
				// 'X', and a lowercase 'x' does not match.
				if (checkCodes[i] > '9')
					idValidate = String.valueOf((char) checkCodes[i]);
			}
		}
		if (idValidate.equals(idNumber.substring(idNumber.length() - 1))) {
			System.out.println("ID Card Verify Sucsess!"); // 验证通过
			return true;
		} else {
			System.out.println("ID Card Verify Faild!");
			return false;
		}
	}

	/* 银行卡的验证 */
	public static boolean checkBankCard(String cardId) {

		// The last character is the check digit and the rest is the payload; an empty string makes
		// substring throw.
		String bankCard = cardId.trim();

		char lastNum = bankCard.substring(bankCard.length() - 1,
				bankCard.length()).charAt(0);

		char bit = getBankCardCheckCode(bankCard.substring(0,
				bankCard.length() - 1));

		if (bit == lastNum) {
			return true;
		} else
			return false;

	}

	private static char getBankCardCheckCode(String nonCheckCodeCardId) {
		if (!nonCheckCodeCardId.trim().matches("\\d+")) {
			// 如果传的不是数字则抛出异常
			throw new IllegalArgumentException("Bank card code must be number!");
		}
		char[] chs = nonCheckCodeCardId.trim().toCharArray();
		int luhmSum = 0;
		// j counts from the rightmost payload digit, and even j are doubled because the check
		// digit will take the rightmost place; 7 doubles to 14, giving 1+4=5.
		for (int i = chs.length - 1, j = 0; i >= 0; i--, j++) {
			int k = chs[i] - '0';
			if (j % 2 == 0) {
				k *= 2;
				k = k / 10 + k % 10;
			}
			luhmSum += k;
		}
		// Picks the digit that makes the total a multiple of 10: a sum of 67 gives '3', and a sum
		// of 70 gives '0'.
		return (luhmSum % 10 == 0) ? '0' : (char) ((10 - luhmSum % 10) + '0');
	}

}
