/*
 * Holds one student's id and phone, set once in the constructor and read through public fields.
 */
package com.ixretec.company.bean;

/**
 * 选中的学生 (人才库邀约的收信人)
 */
public class Studen {

	public int stuid;// 学生id
	public String phone;// 学生手机号

	public Studen(int stuid, String phone) {
		this.stuid = stuid;
		this.phone = phone;
	}

}
