package cn.selmero.mylibrary.view;

/**
 * 告知通过此接口拉取至底部或至顶部
 * 
 */
public interface Pullable {
	/**
	 * 判断是否滑动到顶部
	 * @return
	 */
	boolean canPullDown();

	/**
	 * 判断是否滑动到底部
	 * @return
	 */
	boolean canPullUp();

}
