/*
 * Exercises the withdrawal screen reached from the wallet. openWithdraw waits until both the limit
 * hints and the bound Alipay account have loaded, and tryAmount types an amount, taps withdraw and
 * returns the latest toast. The tests cover the offer to bind an unbound bank account, the rule
 * that an account must be chosen, and the amount checks against the server's minimum and maximum.
 * The last test binds a card through that offer and withdraws to it. Successful withdrawals are
 * checked against the user's balance and the last wallet row in the server store, whose limits a
 * test may change before the screen opens.
 */
package com.ixretec.company.activity;

import static com.ixretec.company.activity.WalletTest.open;
import static com.ixretec.company.activity.WalletTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.ixretec.company.Backend;
import com.ixretec.company.R;

import org.json.JSONObject;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stub.server.Store;

/** Withdrawal (159, 176, 162): accounts, limits and the two-decimal amount. */
@RunWith(RobolectricTestRunner.class)
public class WithdrawTest {

	@Rule
	public final ExternalResource backend = Backend.running();

	private ActivityController<WalletActivity> wallet;

	@Before
	public void setUp() throws Exception {
		Backend.login("13800000001", "123456");
		// The wallet stays built so a test can pause and resume it and see the balance after a
		// withdrawal.
		wallet = Robolectric.buildActivity(WalletActivity.class).setup();
	}

	/** Opens the withdrawal screen from the wallet and waits for its bound accounts and limits. */
	private WithdrawActivity openWithdraw(String limits) {
		// open also asserts that the wallet's withdraw view starts WithdrawActivity.
		WithdrawActivity withdraw = open(wallet.get(), R.id.id_aw_withdraw, WithdrawActivity.class);
		// limits is the maximum hint followed by the minimum hint. Waiting on both the hints and
		// the account text means both requests have answered before the test taps anything.
		Backend.waitFor(() -> limits.equals(text(withdraw, R.id.tv_tishi1) + text(withdraw, R.id.tv_tishi2))
				&& "xingchen@alipay.com".equals(text(withdraw, R.id.text_alipay)));
		return withdraw;
	}

	private static String tryAmount(WithdrawActivity withdraw, String amount) {
		((EditText) withdraw.findViewById(R.id.edt_money)).setText(amount);
		// The latest toast may be left over from an earlier step if this click shows none, which
		// is why the limits test resets ShadowToast between identical expected toasts.
		withdraw.findViewById(R.id.btn_withdraw).performClick();
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void withdrawToTheBoundAlipayAccount() {
		WithdrawActivity withdraw = openWithdraw("最多可提现金额3000.0元最少应提现金额10.0元");
		assertEquals("未绑定", text(withdraw, R.id.text_yinlian));
		// With no bank account bound, tapping that row offers a dialog instead of selecting it.
		withdraw.findViewById(R.id.llayout_yinlian).performClick();
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("还没有绑定该类型账号", shadowOf(offer).getMessage());
		offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// idle() runs the work queued on the main looper, so whatever the dialog's button posted
		// has run before the started activity is read.
		shadowOf(Looper.getMainLooper()).idle();
		IntentForResult bind = shadowOf(withdraw).getNextStartedActivityForResult();
		assertEquals(YinlianActivity.class.getName(), bind.intent.getComponent().getClassName());
		// The bind screen is started for a result with request code 100.
		assertEquals(100, bind.requestCode);
		assertFalse(withdraw.findViewById(R.id.img_yinlian).isSelected());

		// No account has been chosen yet, so even a valid amount is refused.
		assertEquals("选择提现账户", tryAmount(withdraw, "100"));
		View alipay = withdraw.findViewById(R.id.img_alipay);
		withdraw.findViewById(R.id.llayout_alipay).performClick();
		assertTrue(alipay.isSelected());
		withdraw.findViewById(R.id.btn_withdraw).performClick();
		// A successful withdrawal closes the screen once the server has answered.
		Backend.waitFor(withdraw::isFinishing);
		assertEquals("提现成功,等待审核", ShadowToast.getTextOfLatestToast());
		Store store = Backend.server.store();
		// 3000 minus the 100 withdrawn leaves 2900.
		assertEquals(2900, store.user(1).balance, 0.001);
		Store.WalletRow row = store.wallet.get(store.wallet.size() - 1);
		assertEquals("余额提现", row.typeName);
		assertEquals(100, row.money, 0.001);
		assertEquals(0, row.state);
		wallet.pause().resume();
		assertEquals("2900.00元", text(wallet.get(), R.id.id_aw_balance));
	}

	@Test
	public void amountMustLieAboveTheMinimumWithinTheMaximumWithTwoDecimals() {
		// The maximum is lowered before the screen opens so that its hint and check read 1000.
		Backend.server.store().withdraw.Max_draw = 1000;
		WithdrawActivity withdraw = openWithdraw("最多可提现金额1000.0元最少应提现金额10.0元");
		withdraw.findViewById(R.id.llayout_alipay).performClick();
		assertEquals("合理选择提现金额", tryAmount(withdraw, ""));
		// Every case here expects the same toast, so each reset keeps an old toast from passing
		// for a missing one.
		ShadowToast.reset();
		// Exactly 10 is refused, so the minimum itself is not a valid amount.
		assertEquals("合理选择提现金额", tryAmount(withdraw, "10"));
		ShadowToast.reset();
		// 1000.01 is just over the lowered maximum.
		assertEquals("合理选择提现金额", tryAmount(withdraw, "1000.01"));
		EditText money = withdraw.findViewById(R.id.edt_money);
		// The watcher cuts the third decimal and shows the two-decimal toast.
		money.setText("12.345");
		assertEquals("小数点后只能有两位哦", ShadowToast.getTextOfLatestToast());
		assertEquals("12.34", money.getText().toString());
		money.setText("0.001");
		// For "0.001" the watcher leaves "0" in the field.
		assertEquals("0", money.getText().toString());
		assertFalse(withdraw.isFinishing());
		// No refused attempt changed the balance.
		assertEquals(3000, Backend.server.store().user(1).balance, 0.001);
	}

	@Test
	public void aLonePointIsNoAmount() {
		WithdrawActivity withdraw = openWithdraw("最多可提现金额3000.0元最少应提现金额10.0元");
		withdraw.findViewById(R.id.llayout_alipay).performClick();
		// A lone point is refused with the same toast as any other invalid amount.
		assertEquals("合理选择提现金额", tryAmount(withdraw, "."));
	}

	@Test
	public void cardBoundFromTheOfferIsTheAccountWithdrawnTo() throws Exception {
		// The screen is built directly rather than from the wallet, so the test holds its
		// controller and can pause and resume it around the result.
		ActivityController<WithdrawActivity> screen = Robolectric.buildActivity(WithdrawActivity.class).setup();
		WithdrawActivity withdraw = screen.get();
		Backend.waitFor(() -> "xingchen@alipay.com".equals(text(withdraw, R.id.text_alipay)));
		withdraw.findViewById(R.id.llayout_alipay).performClick();
		// Alipay is chosen first, then the unbound bank row is tapped to open the offer.
		withdraw.findViewById(R.id.llayout_yinlian).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		IntentForResult bind = shadowOf(withdraw).getNextStartedActivityForResult();
		// The card is written to the server directly, without running the bind screen.
		Backend.send(new JSONObject().put("Command", 158).put("UserId", 1).put("accountType", 2)
				.put("account", "6222020200112345679").put("accountName", "王芳").put("openBank", "工商银行"));
		screen.pause();
		// The result arrives between pause and resume, in the same order as Android delivers it,
		// with result code 200 and no data.
		shadowOf(withdraw).receiveResult(bind.intent, 200, null);
		screen.resume();
		// After the result, the screen reloads its accounts and shows the card number.
		Backend.waitFor(() -> "6222020200112345679".equals(text(withdraw, R.id.text_yinlian)));
		// Alipay was selected earlier, yet the withdrawal goes to the card, so binding from the
		// offer makes the card the selected account.
		tryAmount(withdraw, "100");
		Backend.waitFor(withdraw::isFinishing);
		Store store = Backend.server.store();
		assertEquals("提现到银行卡6222020200112345679", store.wallet.get(store.wallet.size() - 1).title);
	}
}
