/*
 * Wallet screen that shows the account balance and opens separate activities for transaction
 * details, recharge, withdrawal, Alipay and bank card binding. setOnCreate wires all five controls
 * to the single onClick switch. It also sets the balance from getLandStatue, and onResume
 * refreshes it from date.center each time the screen returns.
 */
package com.ixretec.company.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixretec.company.BaseMainActivity;
import com.ixretec.company.R;

import java.text.DecimalFormat;

// 钱包页面设置
public class WalletActivity extends BaseMainActivity implements View.OnClickListener {

    /**
     * Always two decimals, e.g. 12.5 becomes "12.50" and 7 becomes "7.00", before the "元" suffix
     * is appended.
     */
    private DecimalFormat df = new DecimalFormat("0.00");

    private TextView balance;// 余额积分
    private TextView yinghangka;// 银行卡
    private TextView zhifubao;// 支付宝
    private Button detail;// 交易明细
    private Button recharge;// 我要充值
    private Button withdraw;// 我要提现

    @Override
    public void setOnCreate() {
        setBaseMainContentView(R.layout.activity_wallet);
        balance = (TextView) findBaseMainViewById(R.id.id_aw_balance);
        yinghangka = (TextView) findBaseMainViewById(R.id.id_aw_yinghang);
        yinghangka.setOnClickListener(this);
        zhifubao = (TextView) findBaseMainViewById(R.id.id_aw_zhifubao);
        zhifubao.setOnClickListener(this);
        detail = (Button) findBaseMainViewById(R.id.id_aw_detail);
        detail.setOnClickListener(this);
        recharge = (Button) findBaseMainViewById(R.id.id_aw_recharge);
        recharge.setOnClickListener(this);
        withdraw = (Button) findBaseMainViewById(R.id.id_aw_withdraw);
        withdraw.setOnClickListener(this);

        // Without a login status the balance text keeps whatever the layout provides.
        if (date.getLandStatue() != null) {
            balance.setText(df.format(date.getLandStatue().getBalance()) + "元");
        }
        setTitle("财务管理");
    }

    @Override
    public void onClick(View v) {
        // Each case starts its target with startActivity, so no result comes back here; unknown
        // ids do nothing.
        switch (v.getId()) {
            // 交易明细
            case R.id.id_aw_detail:
                startActivity(new Intent(getApplicationContext(),
                        DetailActivity.class));
                break;
            // 我要充值
            case R.id.id_aw_recharge:
                startActivity(new Intent(getApplicationContext(),
                        RechangeActivity.class));
                break;
            // 我要提现
            case R.id.id_aw_withdraw:
                startActivity(new Intent(getApplicationContext(),
                        WithdrawActivity.class));
                break;
            // 添加支付宝
            case R.id.id_aw_zhifubao:
                startActivity(new Intent(getApplicationContext(),
                        AlipayActivity.class));
                break;
            // 添加银行卡
            case R.id.id_aw_yinghang:
                startActivity(new Intent(getApplicationContext(),
                        YinlianActivity.class));
                break;
            default:
                break;
        }

    }

    @Override
    protected void onResume() {
        // Runs on every return to this screen, so a balance changed elsewhere is shown again.
        if (date.getLandStatue() != null) {
            balance.setText(df.format(date.center.getBalance()) + "元");
        }
        super.onResume();
    }

}
