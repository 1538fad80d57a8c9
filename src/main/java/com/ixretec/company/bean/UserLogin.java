package com.ixretec.company.bean;

/**
 * 登录用户信息 (Gson: the "UserLogin" object of the Command 101 answer)
 */
public class UserLogin {

	private int userId;// 用户id
	private String phone;// 手机号
	private String pwd;// 密码 (MD5)
	private double balance;// 余额
	private int userType;// 用户类型

	public int getUserId() {
		return userId;
	}

	public String getPhone() {
		return phone;
	}

	public String getPwd() {
		return pwd;
	}

	public double getBalance() {
		return balance;
	}

	public void setBalance(double balance) {
		this.balance = balance;
	}

	public int getUserType() {
		return userType;
	}

}
