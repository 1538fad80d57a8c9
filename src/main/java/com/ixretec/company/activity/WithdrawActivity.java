/*
 * Lets the user withdraw part of their balance to one of two bound account types: type 1 (shown
 * through zfb) or type 2 (shown through yhk). On creation and on each resume, requestDate sends
 * three queries. Two of them store the first account of each type in zfbJson and yhkJson; the
 * third narrows maxMoney and minMoney, which setTishi shows as two hint lines. Tapping an account
 * row makes that account resultJson and tags it with drawType, or, if none is bound, offers to
 * open the binding screen. A successful bind preselects that type, so the next reload picks it up.
 * withdraw checks the amount against the range and sends the request from resultJson.
 */
package com.ixretec.company.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ixretec.company.BaseMainActivity;
import com.ixretec.company.R;
import com.ixretec.company.tool.StaticIsTool;
import com.ixretec.company.tool.UtilsTool;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WithdrawActivity extends BaseMainActivity implements View.OnClickListener {
	private EditText editText;
	private LinearLayout zhifubaoLayout, yinghangkalayout;
	private ImageView zfb, yhk;
	private TextView zhfText, yhkText, tishi1, tishi2;
	/**
	 * zfbJson and yhkJson hold the first account returned for each type, or null when none is
	 * bound; resultJson points at whichever one is selected, so writing drawType into it changes
	 * that same object.
	 */
	private JSONObject zfbJson = null, yhkJson = null, resultJson = null;
	/**
	 * maxMoney starts as the cached company balance and may be lowered by the server limit;
	 * minMoney stays 0 until the limits reply arrives; money is the last amount parsed by
	 * withdraw.
	 */
	double maxMoney = 0, minMoney = 0, money = 0;

	@Override
	public void setOnCreate() {
		setTitle("提现");
		setBaseMainContentView(R.layout.activity_withdraw);

		editText = (EditText) findBaseMainViewById(R.id.edt_money);
		zhifubaoLayout = (LinearLayout) findBaseMainViewById(R.id.llayout_alipay);
		zhifubaoLayout.setOnClickListener(this);
		yinghangkalayout = (LinearLayout) findBaseMainViewById(R.id.llayout_yinlian);
		yinghangkalayout.setOnClickListener(this);
		zfb = (ImageView) findBaseMainViewById(R.id.img_alipay);
		yhk = (ImageView) findBaseMainViewById(R.id.img_yinlian);
		zhfText = (TextView) findBaseMainViewById(R.id.text_alipay);
		yhkText = (TextView) findBaseMainViewById(R.id.text_yinlian);
		tishi1 = (TextView) findBaseMainViewById(R.id.tv_tishi1);
		tishi2 = (TextView) findBaseMainViewById(R.id.tv_tishi2);

		// The hint is drawn here with min 0, before any limits are known; requestDate redraws it
		// once the server replies.
		maxMoney = date.getCompanyCenter().getBalance();
		setTishi(maxMoney, minMoney);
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
					// When more than two characters follow the dot, the last one is dropped, e.g.
					// "12.345" (dot at 2, length 6, 6 - 2 = 4 > 3) becomes "12.34". The new text
					// passes this check, so the setText call triggers this watcher again without
					// trimming further.
					if (str.indexOf(".") < str.length()
							&& (str.length() - str.indexOf(".") > 3)) {
						str = str.substring(0, str.length() - 1);
						if (Double.parseDouble(str) > 0) {
							editText.setText(str);
						} else {
							editText.setText("0");
						}
						UtilsTool
								.setToast(getApplicationContext(), "小数点后只能有两位哦");
					}
				}
			}
		});

		requestDate();
	}

	private void setTishi(double max, double min) {
		String tishiText = "最多可提现金额" + max + "元";
		SpannableStringBuilder maxStyled = new SpannableStringBuilder(tishiText);
		ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.RED);
		ForegroundColorSpan graySpan = new ForegroundColorSpan(
				getResources().getColor(R.color.gray));
		// Gray covers the label prefix and the final unit character; red starts at index 7, just
		// after the seven-character label, and runs to the unit. For example, max 150 gives
		// "…150.0元" with "150.0" in red.
		maxStyled.setSpan(graySpan, 0, 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		maxStyled.setSpan(graySpan, tishiText.length() - 1, tishiText.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		maxStyled.setSpan(redSpan, 7, tishiText.length() - 1,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		tishi1.setText(maxStyled);

		tishiText = "最少应提现金额" + min + "元";
		SpannableStringBuilder minStyled = new SpannableStringBuilder(tishiText);
		minStyled.setSpan(graySpan, 0, 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		minStyled.setSpan(graySpan, tishiText.length() - 1, tishiText.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		minStyled.setSpan(redSpan, 7, tishiText.length() - 1,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		tishi2.setText(minStyled);
	}

	private void requestDate() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("Command", 159);
			jsonObject.put("UserId", date.getLandStatue().getUserId());
			jsonObject.put("accountType", 1);
			// Account-type reply: only the first entry of ListAccountEntit is used. If the icon
			// was already selected (as onActivityResult does after a bind), that account also
			// becomes resultJson.
			reQueue(jsonObject, new Response.Listener<JSONObject>() {

				@Override
				public void onResponse(JSONObject response) {
					try {
						double blance = response.getDouble("balance");
						JSONArray jsonArray = response
								.getJSONArray("ListAccountEntit");
						if (jsonArray.length() > 0) {
							zfbJson = jsonArray.getJSONObject(0);
							zhfText.setText(zfbJson
									.getString("account"));
							date.getLandStatue().setBalance(blance);
							if (zfb.isSelected()) {
								resultJson = zfbJson;
								resultJson.put("drawType", 1);// 1为支付宝
							}
						} else {
							zfbJson = null;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					UtilsTool.setToast(getApplicationContext(),
							"获取账户信息失败！");
				}
			});

			// The same request object is reused with only accountType changed, to query the type 2
			// account.
			jsonObject.put("accountType", 2);
			reQueue(jsonObject, new Response.Listener<JSONObject>() {

				@Override
				public void onResponse(JSONObject response) {
					try {
						double blance = response.getDouble("balance");
						JSONArray jsonArray = response
								.getJSONArray("ListAccountEntit");
						if (jsonArray.length() > 0) {
							yhkJson = jsonArray.getJSONObject(0);
							yhkText.setText(yhkJson
									.getString("account"));
							date.getLandStatue().setBalance(blance);
							if (yhk.isSelected()) {
								resultJson = yhkJson;
								resultJson.put("drawType", 2);// 2为银行卡
							}
						} else {
							yhkJson = null;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					UtilsTool.setToast(getApplicationContext(),
							"获取账户信息失败！");
				}
			});

			JSONObject json = new JSONObject();
			json.put("Command", 176);
			json.put("userType", 1);
			reQueue(json, new Response.Listener<JSONObject>() {

				@Override
				public void onResponse(JSONObject response) {
					try {
						if (response.getInt("Result") == 1) {
							// The server maximum only lowers the limit. For example, balance 500
							// and Max_draw 200 give 200, while balance 80 keeps 80. Min_draw is
							// always taken as given.
							if (maxMoney > response.getDouble("Max_draw")) {
								maxMoney = response.getDouble("Max_draw");
							}
							minMoney = response.getDouble("Min_draw");
							setTishi(maxMoney, minMoney);
						} else {
							UtilsTool.setToast(getApplicationContext(),
									"获取账户信息失败！继续提现可能操作失败");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					UtilsTool.setToast(getApplicationContext(),
							"获取账户信息失败！");
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void withdraw(View v) {
		// When isEditTextNotEmpty returns true, the text is parsed. Otherwise, or when it is no
		// number (such as "."), -1 makes the range check below fail.
		if (StaticIsTool.isEditTextNotEmpty(editText)) {
			try {
				money = Double.valueOf(editText.getText().toString());
			} catch (NumberFormatException e) {
				money = -1;
			}
		} else {
			money = -1;
		}
		// The lower bound is exclusive and the upper bound inclusive: with min 10 and max 200, 10
		// is rejected, while 10.01 and 200 are accepted. Any unparsed input (-1) always fails.
		if (money > minMoney && money <= maxMoney) {
			if (resultJson != null) {
				JSONObject jsonObject = new JSONObject();
				try {
					jsonObject.put("Command", 162);
					jsonObject.put("UserId", date.getLandStatue().getUserId());
					jsonObject.put("userType", date.getLandStatue()
							.getUserType());
					jsonObject.put("drawMoney", Double.valueOf(editText
							.getText().toString()));
					// drawType was written into the selected account object when it was selected
					// (onClick, or requestDate after binding).
					jsonObject.put("drawType", resultJson.getInt("drawType"));
					jsonObject.put("accountName",
							resultJson.getString("accountName"));
					jsonObject.put("account", resultJson.getString("account"));
					// The progress dialog is shown only after the request body is built, and every
					// response and error path below dismisses it.
					dialog.show();
					reQueue(jsonObject, new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject response) {
							try {
								if (response.getInt("Result") > 0) {
									UtilsTool.setToast(getApplicationContext(),
											"提现成功,等待审核");
									// On success the cached company balance is reduced locally by
									// the amount, so the next screen sees the new figure without
									// another query.
									date.center.setBalance(date.center
											.getBalance() - money);
									dialog.dismiss();
									finish();
								} else {
									UtilsTool.setToast(getApplicationContext(),
											"数据异常提现未成功");
									dialog.dismiss();
								}
							} catch (JSONException e) {
								e.printStackTrace();
								dialog.dismiss();
							}
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError err) {
							System.out.println("wangluoyichang");
							dialog.dismiss();
						}
					});
				} catch (NumberFormatException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				UtilsTool.setToast(getApplicationContext(), "选择提现账户");
			}
		} else {
			UtilsTool.setToast(getApplicationContext(), "合理选择提现金额");
		}
	}

	@Override
	public void onClick(View v) {
		// Each row toggles its own selection and clears the other, so at most one type is selected
		// and resultJson follows it. Deselecting sets resultJson to null.
		switch (v.getId()) {
		case R.id.llayout_alipay:
			if (zfbJson != null) {
				if (zfb.isSelected()) {
					zfb.setSelected(false);
					resultJson = null;
				} else {
					zfb.setSelected(true);
					yhk.setSelected(false);
					resultJson = zfbJson;
					try {
						resultJson.put("drawType", 1);// 1为支付宝
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			} else {
				// No type 1 account is bound yet; 200 becomes the request code for the binding
				// screen.
				showTishi(200);
			}
			break;
		case R.id.llayout_yinlian:
			if (yhkJson != null) {
				if (yhk.isSelected()) {
					yhk.setSelected(false);
					resultJson = null;
				} else {
					yhk.setSelected(true);
					zfb.setSelected(false);
					resultJson = yhkJson;
					try {
						resultJson.put("drawType", 2);// 2为银行卡
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			} else {
				showTishi(100);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * code picks the binding screen and doubles as the request code that onActivityResult checks:
	 * 100 opens YinlianActivity, and any other value opens AlipayActivity with 200. Cancel only
	 * closes the dialog.
	 */
	private void showTishi(final int code) {
		AlertDialog.Builder builder = (new AlertDialog.Builder(this))
				.setTitle("操作指导：")
				.setIcon(getResources().getDrawable(R.drawable.ic_launcher))
				.setMessage("还没有绑定该类型账号");
		builder.setPositiveButton("前往绑定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (code == 100) {
							startActivityForResult(new Intent(
									getApplicationContext(),
									YinlianActivity.class), 100);
						} else {
							startActivityForResult(new Intent(
									getApplicationContext(),
									AlipayActivity.class), 200);
						}
					}
				});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).create().show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 200 is the result code YinlianActivity and AlipayActivity set after a successful save. The
		// request code tells which account type was just bound; the reload in onResume makes that
		// account the one withdrawn to.
		if (resultCode == 200) {
			resultJson = null;
			if (requestCode == 100) {
				yhk.setSelected(true);
				zfb.setSelected(false);
			} else {
				yhk.setSelected(false);
				zfb.setSelected(true);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onResume() {
		// Reloading on every resume is what turns a freshly bound account, selected in
		// onActivityResult, into resultJson.
		requestDate();
		super.onResume();
	}
}
