/*
 * Holder for one cached model row; ModebaseUtil maps Mode_id and Mode_name to the mode_id and
 * mode_name columns.
 */
package com.dordelio.post.datebase.Datecache;

/**
 * 本地缓存的乐器型号
 */
public class ModeInfo {
	private String Mode_id;
	private String Mode_name;

	public String getMode_id() {
		return Mode_id;
	}

	public void setMode_id(String mode_id) {
		Mode_id = mode_id;
	}

	public String getMode_name() {
		return Mode_name;
	}

	public void setMode_name(String mode_name) {
		Mode_name = mode_name;
	}
}
