/*
 * Lets the user type an amount, pick one of three channels and charge it through PayClient. Only
 * when PayClient reports the payment as done does recharge tell the server, and a positive answer
 * replaces the shared balance and closes the screen. payType and money are fields because the
 * PayClient callback reads them later, after pay has returned. A text watcher keeps the typed
 * amount to two decimal places.
 */
package com.ixretec.company.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ixretec.company.BaseMainActivity;
import com.ixretec.company.R;
import com.ixretec.company.tool.UtilsTool;

import org.json.JSONException;
import org.json.JSONObject;

import payment.PayClient;

/**
 * 充值：输入金额，选择支付宝/银联/微信，支付完成后用 Command 160 通知后台。
 */
public class RechangeActivity extends BaseMainActivity implements View.OnClickListener {
	private EditText editText;
	private LinearLayout zhifubaoLayout, yinlianLayout, weixinLayout;
	private ImageView zfb, yl, wx;
	/**
	 * The chosen channel: 0 none, otherwise PayClient.ALIPAY / UNIONPAY / WECHAT (1, 2, 3).
	 */
	private int payType = 0;
	/**
	 * The amount parsed on the last pay tap; the same value goes to PayClient and later to
	 * recharge.
	 */
	private double money = 0;

	@Override
	public void setOnCreate() {
		setTitle("充值");
		setBaseMainContentView(R.layout.activity_rechange);

		editText = (EditText) findBaseMainViewById(R.id.edt_rechange_money);
		zhifubaoLayout = (LinearLayout) findBaseMainViewById(R.id.llayout_rechange_alipay);
		zhifubaoLayout.setOnClickListener(this);
		yinlianLayout = (LinearLayout) findBaseMainViewById(R.id.llayout_rechange_yinlian);
		yinlianLayout.setOnClickListener(this);
		weixinLayout = (LinearLayout) findBaseMainViewById(R.id.llayout_rechange_weixin);
		weixinLayout.setOnClickListener(this);
		zfb = (ImageView) findBaseMainViewById(R.id.img_rechange_alipay);
		yl = (ImageView) findBaseMainViewById(R.id.img_rechange_yinlian);
		wx = (ImageView) findBaseMainViewById(R.id.img_rechange_weixin);

		// 限制只能输入两位
		editText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				String str = s.toString();
				if (str.contains(".")) {
					// Catches more than two digits after the point: for "1.234" the length 5 minus
					// index 1 is 4, so the last character is cut, giving "1.23".
					if (str.length() - str.indexOf(".") > 3) {
						str = str.substring(0, str.length() - 1);
						// A cut result that is not above 0 becomes "0"; e.g. "0.001" is cut to
						// "0.00", which parses as 0.
						if (Double.parseDouble(str) > 0) {
							editText.setText(str);
						} else {
							editText.setText("0");
						}
						// setText fires this watcher again, but the new text has at most two
						// decimals so nothing more is cut; the cursor is put back at the end so
						// typing continues there.
						editText.setSelection(editText.getText().length());
						UtilsTool.setToast(getApplicationContext(), "小数点后只能有两位哦");
					}
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Tapping the chosen channel clears the choice; choosing one clears the others.
		int type = 0;
		// Clicks from any other view return here and leave the choice unchanged.
		switch (v.getId()) {
		case R.id.llayout_rechange_alipay:
			type = PayClient.ALIPAY;
			break;
		case R.id.llayout_rechange_yinlian:
			type = PayClient.UNIONPAY;
			break;
		case R.id.llayout_rechange_weixin:
			type = PayClient.WECHAT;
			break;
		default:
			return;
		}
		// With alipay chosen, tapping alipay again sets payType to 0 and clears all three icons;
		// tapping weixin leaves only wx selected.
		if (payType == type) {
			payType = 0;
		} else {
			payType = type;
		}
		zfb.setSelected(payType == PayClient.ALIPAY);
		yl.setSelected(payType == PayClient.UNIONPAY);
		wx.setSelected(payType == PayClient.WECHAT);
	}

	/**
	 * 支付按钮：金额大于0且选了支付方式才去支付。
	 */
	public void pay(View v) {
		try {
			// Empty or non-numeric text throws and is treated as 0, so it fails the check below.
			money = Double.valueOf(editText.getText().toString());
		} catch (NumberFormatException e) {
			money = 0;
		}
		if (money <= 0) {
			UtilsTool.setToast(getApplicationContext(), "请输入充值金额");
			return;
		}
		if (payType == 0) {
			UtilsTool.setToast(getApplicationContext(), "请选择支付方式");
			return;
		}
		PayClient.pay(payType, money, new PayClient.PayListener() {

			@Override
			public void onPayResult(boolean paid) {
				if (paid) {
					// payType and money are read when the callback runs, so the values sent are
					// those of the fields at that moment.
					recharge(payType, money);
				} else {
					UtilsTool.setToast(getApplicationContext(), "支付未完成");
				}
			}
		});
	}

	/**
	 * 支付完成后通知后台充值（Command 160），成功后更新本地余额。
	 */
	private void recharge(int type, double sum) {
		JSONObject jsonObject = new JSONObject();
		try {
			// Sends the amount and the channel code; no result code is set for the caller.
			jsonObject.put("Command", 160);
			jsonObject.put("UserId", date.getLandStatue().getUserId());
			jsonObject.put("money", sum);
			jsonObject.put("payType", type);
			dialog.show();
			reQueue(jsonObject, new Response.Listener<JSONObject>() {

				@Override
				public void onResponse(JSONObject response) {
					dialog.dismiss();
					try {
						// Any other Result shows the server's ErrorMsg and keeps the screen open.
						if (response.getInt("Result") > 0) {
							// WalletActivity shows this balance again in its onResume.
							date.getCompanyCenter().setBalance(response.getDouble("balance"));
							UtilsTool.setToast(getApplicationContext(), "充值成功");
							finish();
						} else {
							UtilsTool.setToast(getApplicationContext(), response.getString("ErrorMsg"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					dialog.dismiss();
					UtilsTool.setToast(getApplicationContext(), "网络错误");
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
