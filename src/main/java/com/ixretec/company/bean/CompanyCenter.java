package com.ixretec.company.bean;

import com.google.gson.annotations.SerializedName;

/**
 * 企业信息 (Gson: the whole Command 106 answer)
 */
public class CompanyCenter {

	@SerializedName("Result")
	private int result;// 请求结果
	private String comName;// 企业名称
	private String phone;// 手机号
	private String logoImgUrl;// 头像
	private int status;// 认证状态 -1未通过 0未认证 1审核中 2已认证
	private float evalStar;// 评分
	private double balance;// 余额
	private int comoanyId;// 企业id

	public int getResult() {
		return result;
	}

	/**
	 * "" when the answer has no name.
	 */
	public String getComName() {
		return comName == null ? "" : comName;
	}

	public String getPhone() {
		return phone;
	}

	public String getLogoImgUrl() {
		return logoImgUrl;
	}

	public void setLogoImgUrl(String logoImgUrl) {
		this.logoImgUrl = logoImgUrl;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public float getEvalStar() {
		return evalStar;
	}

	public double getBalance() {
		return balance;
	}

	public void setBalance(double balance) {
		this.balance = balance;
	}

	public int getComoanyId() {
		return comoanyId;
	}

}
