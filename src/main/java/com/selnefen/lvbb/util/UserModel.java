/*
 * Pairs a phone number with its password; both fields are set once in the constructor and have no
 * accessors.
 */
package com.selnefen.lvbb.util;

/** The saved sign-in, kept as Gson text {"phone":..,"pwd":..}. */
public class UserModel {

	private String phone;
	private String pwd;

	public UserModel(String phone, String pwd) {
		this.phone = phone;
		this.pwd = pwd;
	}
}
