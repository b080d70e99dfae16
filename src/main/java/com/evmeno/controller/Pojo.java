/*
 * Holds one mutable user string behind a getter and setter.
 */
package com.evmeno.controller;

public class Pojo {
	private String user;

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}
}
