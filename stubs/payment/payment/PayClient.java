package payment;

/**
 * Stand-in for the Alipay / UnionPay / WeChat pay SDKs that a recharge goes through. Those are
 * billing services and are not rebuilt here: this class takes no money and reaches no one.
 * Written from what RechangeActivity needs, not from any SDK.
 *
 * It always answers unpaid (paid == false), unless paidForTests is set.
 */
public final class PayClient {

	/** 1 支付宝, 2 银联, 3 微信 (the payType RechangeActivity sends with Command 160). */
	public static final int ALIPAY = 1;
	public static final int UNIONPAY = 2;
	public static final int WECHAT = 3;

	/**
	 * Only test code sets this (to true, to act as a completed payment); the app never does.
	 */
	public static boolean paidForTests = false;

	public interface PayListener {
		/** paid is true only when the payment completed. */
		void onPayResult(boolean paid);
	}

	private PayClient() {
	}

	/** Asks to pay money (yuan) through channel payType and answers at once through listener. */
	public static void pay(int payType, double money, PayListener listener) {
		listener.onPayResult(paidForTests);
	}
}
