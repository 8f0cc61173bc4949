package com.cn.tallatec.service;

/**
 * 下载更新异步过程监听
 * 
 */
public interface UpdateProgressListener {
	
	/**
	 * 下载更新开始
	 */
	void start();
	
	/**
	 * 下载更新结束
	 */
	void success();
	
	/**
	 * 下载更新出错
	 */
	void error();
	
	/**
	 * 下载更新进度
	 * @param percent 下载进度
	 */
	void update(int percent);
}
