/*
 * Column list reply from getColumns: the server code (-1 when absent) and the parsed columns,
 * empty when there are none.
 */
package com.melvetra.yuemeclient.api;

import com.melvetra.yuemeclient.model.Option;

import java.util.List;

/**
 * 栏目列表接口的返回
 */
public class Result {
	private int code;
	private List<Option> options;

	public Result(int code, List<Option> options) {
		this.code = code;
		this.options = options;
	}

	public int getCode() {
		return code;
	}

	public List<Option> getOptions() {
		return options;
	}
}
