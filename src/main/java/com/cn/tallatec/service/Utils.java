package com.cn.tallatec.service;

public class Utils {

	/**
	 * Public and mutable array; any caller can overwrite the weights for all users.
	 */
	public static float[] EARTH_WEIGHT = { 0.1f, 0.2f, 0.4f, 0.6f, 0.8f }; // 推算用的权重参数

	// 百度地图坐标 (BD09)
	public final static String CoorType_BD09MC = "bd09"; 
	// 国家测量局坐标 (GCJ02)
	public final static String CoorType_GCJ02 = "gcj02";
	// 百度经纬度坐标 (BD09LL)
	public final static String CoorType_BD09LL = "bd09ll";
}
