/*
 * Robolectric tests that log in to the stub server, open the wallet screen and reach the
 * payment-account and bank-card screens from its buttons. Each test idles the main looper until
 * the screen's load has answered, shown by its title or its confirm button. It then types into
 * fields, taps, and checks toasts, the result code and the server's store. The last test calls the
 * card-number check directly.
 */
package com.ixretec.company.activity;

import static com.ixretec.company.activity.WalletTest.open;
import static com.ixretec.company.activity.WalletTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.ixretec.company.Backend;
import com.ixretec.company.R;
import com.ixretec.company.tool.StaticIsTool;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stub.server.Store;

/** Binding, viewing and changing the Alipay account and the bank card (159, 158). */
@RunWith(RobolectricTestRunner.class)
public class AccountBindTest {

	@Rule
	public final ExternalResource backend = Backend.running();

	private WalletActivity wallet;

	/**
	 * Login must come before the activity is built: it puts the login and company answers into the
	 * application the wallet screen reads.
	 */
	@Before
	public void setUp() throws Exception {
		Backend.login("13800000001", "123456");
		wallet = Robolectric.buildActivity(WalletActivity.class).setup().get();
	}

	static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	@Test
	public void boundAlipayIsShownAndChanged() {
		AlipayActivity alipay = open(wallet, R.id.id_aw_zhifubao, AlipayActivity.class);
		// The title changes to view mode only after the load of the bound account has answered, so
		// every check below waits for it first.
		Backend.waitFor(() -> "查看支付宝".equals(text(alipay, R.id.id_base_title)));
		assertEquals("xingchen@alipay.com", text(alipay, R.id.textView_account));
		assertEquals("张经理", text(alipay, R.id.textView_name));
		assertFalse(alipay.findViewById(R.id.textView_account).isEnabled());
		View sure = alipay.findViewById(R.id.button1);
		assertEquals(View.GONE, sure.getVisibility());

		alipay.findViewById(R.id.id_base_right).performClick();
		assertEquals("修改支付宝", text(alipay, R.id.id_base_title));
		assertTrue(alipay.findViewById(R.id.textView_account).isEnabled());
		// An empty account is refused on the device with a toast, and the screen stays open.
		type(alipay, R.id.textView_account, "");
		sure.performClick();
		assertEquals("输入账户号", ShadowToast.getTextOfLatestToast());
		type(alipay, R.id.textView_account, "pay@xingchen.com");
		sure.performClick();
		Backend.waitFor(alipay::isFinishing);
		// Result code 200 means the server accepted the change; the store still holds one account,
		// now with the new value, so it was updated rather than added.
		assertEquals(200, shadowOf(alipay).getResultCode());
		Store.Account account = Backend.server.store().accounts.get(0);
		assertEquals(1, Backend.server.store().accounts.size());
		assertEquals("pay@xingchen.com", account.account);
	}

	@Test
	public void bankCardIsBoundWithAValidNumberThenShown() {
		YinlianActivity bank = open(wallet, R.id.id_aw_yinghang, YinlianActivity.class);
		View sure = bank.findViewById(R.id.button1);
		// With no card bound yet, the confirm button becomes visible once the load answers, and
		// the title stays in bind mode.
		Backend.waitFor(() -> sure.getVisibility() == View.VISIBLE);
		assertEquals("绑定银行卡", text(bank, R.id.id_base_title));
		type(bank, R.id.textView_stype, "中国工商银行");
		type(bank, R.id.textView_name, "张经理");
		type(bank, R.id.textView_account, "6222020200112345678");
		sure.performClick();
		// This number fails the check digit tested below, so it is refused before any request is
		// sent.
		assertEquals("输入规范的账户号", ShadowToast.getTextOfLatestToast());
		type(bank, R.id.textView_account, "6222020200112345679");
		sure.performClick();
		Backend.waitFor(bank::isFinishing);
		assertEquals(200, shadowOf(bank).getResultCode());

		YinlianActivity again = open(wallet, R.id.id_aw_yinghang, YinlianActivity.class);
		Backend.waitFor(() -> "查看银行卡".equals(text(again, R.id.id_base_title)));
		assertEquals("中国工商银行", text(again, R.id.textView_stype));
		assertEquals("6222020200112345679", text(again, R.id.textView_account));
		assertFalse(again.findViewById(R.id.textView_account).isEnabled());
		assertEquals("确认修改", text(again, R.id.button1));
		assertEquals("修改", text(again, R.id.id_base_right));
	}

	@Test
	public void bankCardNumberFollowsTheLuhnCheckDigit() {
		// The expected results agree with the Luhn sum. For the 16-digit number ending in 1,
		// doubling every second digit from the right gives 8 plus seven 2s, 22; the undoubled
		// eight ones add 8, giving 30, a multiple of ten. Ending in 2 gives 31 and fails.
		// Surrounding spaces are accepted.
		assertTrue(StaticIsTool.checkBankCard("6222020200112345679"));
		assertTrue(StaticIsTool.checkBankCard(" 4111111111111111 "));
		assertTrue(StaticIsTool.checkBankCard("6228480402564890018"));
		assertFalse(StaticIsTool.checkBankCard("6222020200112345678"));
		assertFalse(StaticIsTool.checkBankCard("4111111111111112"));
	}
}
