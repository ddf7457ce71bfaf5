/*
 * Application subclass that runs one-time setup when the process starts and keeps process-wide
 * state in static fields. onCreate reads the debug flag, creates the storage folders and
 * configures the image loader, then opens the preference file through Settings.readSetting and
 * starts ActiveAndroid. It goes on to build the emoticon tags, start ShareSDK, publish the context
 * and instance, and initialise the EMChat SDK. The statics hold the running main activity and
 * service, the in-memory login flag, chat credentials, cached server data and the exitShowing
 * guard used by BaseActivity.showExit; they last only as long as the process.
 */
package com.cyvevio.doctor.utils;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;

import cn.britenor.android.library.movingdoctor.entity.Account;
import cn.britenor.android.library.movingdoctor.entity.GetWorkBenchData;
import cn.britenor.android.library.movingdoctor.entity.WaitCount;
import cn.sharesdk.framework.ShareSDK;

import com.activeandroid.ActiveAndroid;
import com.cyvevio.doctor.R;
import com.cyvevio.doctor.service.MyService;
import com.cyvevio.doctor.ui.MainActivity;
import com.cyvevio.doctor.ui.Option;
import com.easemob.chat.EMChat;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.File;
import java.util.Set;

public class Global extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		// debug becomes true only when the string resource equals "true" exactly; any other value
		// keeps the default false.
		if (getResources().getString(R.string.debug).equals("true"))
			debug = true;
		initImageLoader(this);
		// Must run before any Settings getter or put, because those use a static preferences and
		// editor that stay null until this call.
		Settings.readSetting(this);

		ActiveAndroid.initialize(getApplicationContext());

		Emo.setExpressionIMG();
		// 集成Sharesdk
		ShareSDK.initSDK(this);

		// Set before the EMChat init below, which is given this context.
		Global.applicationContext = this;
		instance = this;
		/**
		 * 初始化环信EMChat SDK
		 */
		EMChat.getInstance().init(Global.applicationContext);

		/**
		 * debugMode为true时LogCat才能看到详细日志
		 */
		EMChat.getInstance().setDebugMode(true);
		Log.d("EMChat Demo", "initialize EMChat SDK");
	}

	public static final String RING = "tip_ring";

	public static final String SHAKE = "tip_shake";

	/**
	 * Stays null until something assigns it, so readers must check for null.
	 */
	public static Set<Integer> setVip = null;

	private static Global instance = null;
	private static MainActivity mainActivity = null;
	private static MyService myService = null;

	/**
	 * A boxed Boolean: passing null to setIsLogin makes getIsLogin return null, and callers that
	 * unbox it would throw.
	 */
	private static Boolean isLogin = false;
	/**
	 * 环信登录信息
	 */
	private static Account account = null;

	public static final String path = Environment.getExternalStorageDirectory()
			+ "/movingdoctor/";
	/**
	 * Because path already ends in a slash, this yields <external storage>/movingdoctor//image/;
	 * photoPath and apkPath follow the same pattern.
	 */
	public static final String imagePath = path + "/image/";
	public static final String photoPath = path + "/photo/";
	public static final String apkPath = path + "/apk/";

	private static Option option = null;
	private static GetWorkBenchData getWorkBenchData = null;

	private static WaitCount waitCount = null;

	/**
	 * 重新登录提示框是否显示
	 */
	public static boolean exitShowing = false;
	public static int newNotice = 0;

	public static Global getInstance() {
		return instance;
	}

	public static MainActivity getMainActivity() {
		return mainActivity;
	}

	public static void setMainActivity(MainActivity mainActivity) {
		Global.mainActivity = mainActivity;
	}

	public static MyService getMyService() {
		return myService;
	}

	public static void setMyService(MyService myService) {
		Global.myService = myService;
	}

	public static Boolean getIsLogin() {
		return isLogin;
	}

	public static void setIsLogin(Boolean isLogin) {
		Global.isLogin = isLogin;
	}

	public static Account getAccount() {
		return account;
	}

	/**
	 * Reuses one Account object, so a reference taken earlier from getAccount sees the new uid and
	 * password.
	 */
	public static void setAccount(String uid, String password) {
		if (account == null)
			account = new Account();
		account.setAccount(uid);
		account.setPassword(password);
	}

	public static String cityName = "";

	public static double longitude = 0;
	public static double latitude = 0;

	public static boolean debug = false;

	public static int patientCount = 0;
	public static int groupCount = 0;
	public static int peerCount = 0;

	private void initImageLoader(Context context) {

		File cacheDir = new File(imagePath);
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}
		cacheDir = new File(photoPath);
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}
		cacheDir = new File(apkPath);
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}

		// Display defaults: decode with power-of-two downsampling into ARGB_8888 and cache both in
		// memory and on disk. The Handler is created on the thread running onCreate, the main
		// thread, so display callbacks are posted there.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.resetViewBeforeLoading(false).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(false)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.bitmapConfig(Bitmap.Config.ARGB_8888).cacheOnDisk(true)
				.handler(new Handler()).build();

		// Decoded images kept in memory are capped at 480 by 800. Three loader threads run at
		// Thread.NORM_PRIORITY - 1, which is 4, taking tasks first in, first out. 2 * 1024 * 1024
		// gives 2,097,152 bytes for the LRU memory cache. cacheDir still points at apkPath from
		// the last folder step, so that is the disk-cache folder. The later
		// defaultDisplayImageOptions(options) call replaces the createSimple defaults.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context)
				.memoryCacheExtraOptions(480, 800)
				// max width, max height，即保存的每个缓存文件的最大长宽
				.diskCacheExtraOptions(480, 800, null)
				// Can slow ImageLoader, use it carefully (Better don't use it)
				// 设置缓存的详细信息，最好不要设置这个
				.threadPoolSize(3)
				// 线程池内加载的数量
				.threadPriority(Thread.NORM_PRIORITY - 1)
				.tasksProcessingOrder(QueueProcessingType.FIFO)
				.denyCacheImageMultipleSizesInMemory()
				.memoryCache(new LruMemoryCache(2 * 1024 * 1024))
				.memoryCacheSize(2 * 1024 * 1024).memoryCacheSizePercentage(13)
				.diskCache(new UnlimitedDiscCache(cacheDir))
				.diskCacheSize(50 * 1024 * 1024).diskCacheFileCount(100)
				// 缓存的文件数量
				.diskCacheFileNameGenerator(new HashCodeFileNameGenerator())
				.imageDownloader(new BaseImageDownloader(context))
				.imageDecoder(new BaseImageDecoder(true))
				.defaultDisplayImageOptions(DisplayImageOptions.createSimple())
				.writeDebugLogs().defaultDisplayImageOptions(options).build();

		// Done in Application.onCreate so the loader is configured before any activity asks it to
		// display an image.
		ImageLoader.getInstance().init(config);
	}

	public static Option getOption() {
		return option;
	}

	public static void setOption(Option option) {
		Global.option = option;
	}

	public static GetWorkBenchData getGetWorkBenchData() {
		return getWorkBenchData;
	}

	public static void setGetWorkBenchData(GetWorkBenchData getWorkBenchData) {
		Global.getWorkBenchData = getWorkBenchData;
	}

	public static WaitCount getWaitCount() {
		return waitCount;
	}

	public static void setWaitCount(WaitCount waitCount) {
		Global.waitCount = waitCount;
	}

	public static Context applicationContext;
	// login user name
	private String userName = null;
}
