/*
 * Sets up the process at start: it starts the download service, initializes ShareSDK, registers
 * with the Umeng push service and applies the saved language to the resources. A custom
 * notification-click handler turns the message's custom payload into a YouTube watch URL, brings
 * the app to the front and hands the URL to MainActivity.initUMPush. Static accessors expose the
 * download manager and a copied list of strings.
 */
package com.selvozo.topmobile.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.Log;

import cn.sharesdk.framework.ShareSDK;

import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;
import com.zhuiji7.filedownloader.download.DownLoadManager;
import com.zhuiji7.filedownloader.download.DownLoadService;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class MyappLication extends Application {
	/**
	 * Set in onCreate to the instance Android created, and returned by getappLication.
	 */
	private static MyappLication myApplication = null;

	private static DownLoadManager manager;

	private static List<String> sizearray;

	private static MyappLication mInstance;

	private SharedPreferences preferences;

	@Override
	public void onCreate() {
		super.onCreate();
		startService(new Intent(this, DownLoadService.class));
		ShareSDK.initSDK(this);
		myApplication = this;
		preferences = getSharedPreferences("langch", Context.MODE_PRIVATE);
		sizearray=new ArrayList<>();
		// Manager() fetches this again later if it is still null at this point.
		manager=DownLoadService.getDownLoadManager();
		PushAgent mPushAgent = PushAgent.getInstance(this);
	mPushAgent.register(new IUmengRegisterCallback() {

		@Override
		public void onSuccess(String deviceToken) {
		}

		@Override
		public void onFailure(String s, String s1) {
		}
	});
	
	UmengNotificationClickHandler notificationClickHandler = new UmengNotificationClickHandler() {
		@Override
		public void dealWithCustomAction(Context context, UMessage msg) {
			Log.e("afkajf", msg.custom);
			String watchUrl="https://www.youtube.com/watch?v="+msg.custom;
			boolean isBackground;
			ActivityManager activityManager=(ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			// Returns up to 100 running tasks, most recent first. The app counts as background
			// when the list is empty or when the top task's top activity belongs to another
			// package.
			List<ActivityManager.RunningTaskInfo> list = activityManager.getRunningTasks(100); 
			if (list.isEmpty()||!list.get( 0 ).topActivity.getPackageName() .equals(context.getPackageName())) {
				isBackground=true;
			}else {
				isBackground=false;
			}
			
			
			if (isBackground) {
				 // 若应用的任务仍在运行，则把它切到前台
				 Iterator<ActivityManager.RunningTaskInfo> iterator = list .iterator();  
				 ActivityManager.RunningTaskInfo task = null ;  
				 while (iterator.hasNext()){  
				 task = iterator.next();  
				 // Starting an activity from a context that is not an Activity needs
				 // FLAG_ACTIVITY_NEW_TASK; SINGLE_TOP reuses the top activity instead of stacking
				 // a copy.
				 if (task.topActivity.getPackageName().equals(context.getPackageName())) {  
				 Intent intent = new Intent();    
				 intent.setComponent( task.topActivity );   
				intent.setFlags( Intent.FLAG_ACTIVITY_SINGLE_TOP );   
				if(!( context instanceof Activity)) {   
				intent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );   
				} 
				context.startActivity( intent );  
				
				// Passing true makes MainActivity.onResume select the YouTube tab again once the
				// activity is in front.
				MainActivity.initUMPush(watchUrl, true);
				 return;  
				 } }  
				// When no task of this package is found, only the launch intent is started, and
				// the watch URL is not passed on.
				PackageManager packageManager = context.getPackageManager();
				Intent launchIntent = packageManager.getLaunchIntentForPackage(context.getPackageName());
				context.startActivity(launchIntent);
			}else {
				// In the foreground, the YouTube tab is selected at once with the URL.
				MainActivity.initUMPush(watchUrl, false);
			}
		}
	};
	//使用自定义的NotificationHandler，来处理消息通知
	mPushAgent.setNotificationClickHandler(notificationClickHandler);
	mPushAgent.getRegistrationId();
	
	mPushAgent.setDebugMode(false);
	
	Resources resources = getResources();
	DisplayMetrics dm = resources.getDisplayMetrics();
	Configuration config = resources.getConfiguration();
	config.locale =getSetLocale(); // 使用保存的语言设置
	
	resources.updateConfiguration(config, dm);

	}

	private Locale getSetLocale(){
		// "1" or no saved value gives English, "2" gives simplified Chinese, and any other value
		// falls back to English.
		String lang = preferences.getString("locale", "1");
		if (lang != null && lang.equals("1")) {
			return Locale.ENGLISH;
		}else if (lang != null && lang.equals("2")) {
			return Locale.SIMPLIFIED_CHINESE;
		}else {
			return Locale.ENGLISH;
		}
	}
	public static MyappLication getInstance() {
		if (mInstance == null) {
			mInstance = new MyappLication();
		}
		return mInstance;
	}
	
	public static MyappLication getappLication() {  
		return myApplication;   
	}	

	public static DownLoadManager Manager(){
		if (manager==null) {
			manager=DownLoadService.getDownLoadManager();
			System.out.println("manager    ------------"+manager);
		}
		return manager;
	}
	
	public static List<String> getSizelist(){
		return sizearray;
	}
	/**
	 * Copies each element into a new list, so later changes to sizelist do not reach sizearray; a
	 * null argument throws NullPointerException.
	 */
	public static void setSizelist(List<String> sizelist){
		sizearray=new ArrayList<>();
		for (int i = 0; i < sizelist.size(); i++) {
			sizearray.add(sizelist.get(i));
		}
	}
}
