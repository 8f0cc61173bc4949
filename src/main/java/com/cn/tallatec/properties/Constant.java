/*
 * Shared app-wide constants: a broadcast action, default and sentinel values, and two mutable
 * static settings.
 */
package com.cn.tallatec.properties;

public class Constant {
	public static String LOOK_INTRDOUCE_VERSION = "LOOK_INTRDOUCE";

	/**
	 * Not final, so any code can reassign it, and every reader in the process sees the change.
	 */
	public static Integer PAGENUMHOW = 0;

	// 获取位置的广播
	public static final String ACTION_GETLOCATION = "com.tcgj.broadcast.location";

	public static final boolean DEFAULT_BOOL = false;
	public static final int ZERO_INT = 0;
	public static final int NEGATIVE_ONE = -1;

	public static final String NULL_STRING = "null";
	public static final String EMPTY_STRING = "";
	public static final String STRING_EMPTY = "";

	public static int topPicDimen = 3;

}
