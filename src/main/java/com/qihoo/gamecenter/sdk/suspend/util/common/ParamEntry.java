/*
 * Holds one request parameter as a name and a value, both null until set.
 */
package com.qihoo.gamecenter.sdk.suspend.util.common;

/**
 * 请求参数名值对
 */
public final class ParamEntry {
	private String name;
	private String value;

	public void setName(String name) {
		this.name = name;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
