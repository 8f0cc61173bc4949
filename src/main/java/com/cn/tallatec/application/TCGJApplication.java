/*
 * Sets up process-wide services at app start: share-platform keys, a default crash handler, a
 * Baidu location client and map SDK, stored version info, and the Universal Image Loader. onCreate
 * runs these in a fixed order, and initBaduLocation must fill the static option before the
 * location client reads it. The static instance, option and imageLoader fields let other classes
 * reach the context, location settings and loader once onCreate has run.
 */
package com.cn.tallatec.application;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;

import cn.selmero.mylibrary.utils.SystemTool;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.cn.tallatec.activity.R;
import com.cn.tallatec.properties.DE;
import com.cn.tallatec.service.Utils;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.umeng.socialize.Config;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.UMShareAPI;

public class TCGJApplication extends Application{
	
	public static Context instance;
	public static LocationClientOption option;
	public LocationClient mLocClient;
	@Override
	public void onCreate() {
		super.onCreate();
		UMShareAPI.get(this);
		Config.DEBUG = true;
		//微信 appid appsecret
		PlatformConfig.setWeixin("YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
		//qq
		PlatformConfig.setQQZone("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
		
		
		// The application context is kept in a static field so code without a Context can reach
		// it, and it is set only once.
		if (instance == null) {
			instance = this.getApplicationContext();
		}
		
		// 拦截未捕获的异常,只能捕获java产生的异常，不能捕获native c++产生的异常
	    setDefaultUncaughtExceptionHandler();
	    //定位
		initBaduLocation();
		// This relies on initBaduLocation having just assigned the static option; building the
		// client before that call would pass it a null option.
		mLocClient = new LocationClient(getApplicationContext());
		mLocClient.setLocOption(option);	
		SDKInitializer.initialize(getApplicationContext());
		
		DE.setVersion(this, SystemTool.getVersionCode(this));
		DE.setVersionName(this,SystemTool.getVersionName(this));
		//加载图片
		initImageLoader(getApplicationContext());
	}
	


	/**
	 * Installed early in onCreate so that exceptions thrown later in startup already reach the
	 * crash handler, which gets the application context first.
	 */
	private void setDefaultUncaughtExceptionHandler(){
		CrashHandler crashHandler = CrashHandler.getInstance();
		crashHandler.init(getApplicationContext());

		Thread.setDefaultUncaughtExceptionHandler(crashHandler);
	}

	/**
	 * Returns the static context, and fills it lazily if onCreate has not set it yet.
	 */
	public Context getContext() {
		if (instance == null) {
			instance = this.getApplicationContext();
		}
		return instance;
	}

	private void initBaduLocation(){
		
		option = new LocationClientOption();
		option.setCoorType(Utils.CoorType_BD09LL); // 设置定位结果类型
		// 100000 ms means a new fix is requested every 100 seconds while the client runs.
		option.setScanSpan(100000); // 自动定位时间间隔，单位ms
		option.setIsNeedAddress(true); // 定位信息包含地址信息
		option.setIsNeedLocationDescribe(true); // 定位信息包含位置语义描述
		option.setIsNeedLocationPoiList(true); // 定位信息包含POI
		option.setOpenGps(false); // 不打开GPS
		option.setLocationNotify(true); // 设置是否定位到正确位置时提示
		option.setIgnoreKillProcess(true); // 设置是否忽略杀进程，true为忽略
		option.setEnableSimulateGps(false); // 设置是否允许模拟GPS
	}

	private void initImageLoader(Context context) {

		// Thread priority is NORM_PRIORITY - 2, i.e. 5 - 2 = 3. LIFO loads the most recently
		// requested image first, and disk-cache files are named by MD5 hashes of their URIs.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context).threadPriority(Thread.NORM_PRIORITY - 2)
				. denyCacheImageMultipleSizesInMemory().discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO).writeDebugLogs() // Remove for release app
				.build();//开始构建
		// The loader is stored in the static field so that all classes share this one configured
		// loader.
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(config);
		
		initImage();
	}

	public static ImageLoader imageLoader;

	/**
	 * 加载图片参数设置
	 */
	public static void initImage() {

		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.icon_load_defult) // 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.icon_load_defult) // 设置图片加载/解码过程中错误时候显示的图片
				.resetViewBeforeLoading(false) // default 设置图片在加载前是否重置、复位
				.delayBeforeLoading(1000)// 下载前的延迟时间
				.cacheInMemory(false) // default 设置下载的图片是否缓存在内存中
				
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)//设置图片以如何的编码方式显示   
				.bitmapConfig(Bitmap.Config.ARGB_8888)//设置图片的解码类型  	
				.displayer(new SimpleBitmapDisplayer()) // default 设置图片显示方式
				.handler(new Handler()) // default
				.build();
		
	}

	/**
	 * Builds new options on each call. resId is shown for an empty URI and on failure, the view is
	 * reset before loading, and bitmaps are cached in memory.
	 */
	public static DisplayImageOptions getOption(int resId) {
		DisplayImageOptions options = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(resId) // 设置图片Uri为空或是错误的时候显示的图片
		.showImageOnFail(resId) // 设置图片加载/解码过程中错误时候显示的图片
		.resetViewBeforeLoading(true)    /** 载入图片前重置ImageView **/
		.cacheInMemory(true) // default 设置下载的图片是否缓存在内存中
		.build();
		return options;
	}
	
}
