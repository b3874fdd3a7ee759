/*
 * Runs a four-tab screen (home, YouTube page, downloads, person) that shows one fragment at a time
 * in R.id.content, with a bottom bar of icon and text pairs. Views, fragments, the fragment
 * manager and the pending bundle are all static, so the static handlers and initUMPush can switch
 * tabs from outside the activity. Every tab switch goes through setSelectionTab: it greys all
 * tabs, hides every created fragment, then creates or shows the chosen one in one transaction.
 * onCreate must run init before any of these static entry points, because they all dereference
 * manager and the views.
 */
package com.selvozo.topmobile.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.message.PushAgent;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;
import com.selvozo.topmobile.R;
import com.selvozo.topmobile.fragment.DownFragment;
import com.selvozo.topmobile.fragment.DownloadsFragment;
import com.selvozo.topmobile.fragment.HomeFragment;
import com.selvozo.topmobile.fragment.PersonFragment;
import com.selvozo.topmobile.fragment.YoutubeWeb;
import com.selvozo.topmobile.utlis.Constant;

import java.util.ArrayList;

public class MainActivity extends FragmentActivity implements View.OnClickListener {

	/**
	 * Set to the current activity in onCreate; the static methods use it for YoutubeWeb.setData
	 * and for reading the "down" preferences.
	 */
	private static Context context;
	private int currentPage = 0;
	private Fragment currentFragment;
	/**
	 * Filled only by initFragment; changeTab and the clickTab methods index into it, and index 1
	 * is the YouTube fragment.
	 */
	public static ArrayList<Fragment> fragmentArrayList;// 所有的界面
	public static YoutubeWeb youtufragment;
	private static HomeFragment homeFragment;
	public static DownFragment downFragment;
	public static DownloadsFragment loadsFragment;
	private static PersonFragment persFragment;

	/**
	 * Static so that the handlers and initUMPush can build transactions; manager is assigned in
	 * init.
	 */
	private static FragmentTransaction transaction;
	private static FragmentManager manager; // 管理Fragment

	private static RelativeLayout home, youtube, down, person; // 主页，youtube,下载，个人
	private static TextView hometx, yoututx, downtext, persontext,downsum; // 放字
	private static ImageView home_img, youtube_img, down_img, person_img; // 放图片
	private PushAgent pushAgent;
	private long firstTime = 0;
	/**
	 * Editor for the "down" preferences, through which handler stores the fields of the last
	 * download message.
	 */
	private static SharedPreferences.Editor edit;// 数据保存

	/**
	 * Editor for the "serdata" preferences, which changeTab clears and rewrites when it switches
	 * to the YouTube fragment.
	 */
	private static SharedPreferences.Editor editdata;// 数据保存
	/**
	 * Number of download messages since the downloads tab was last opened, shown in downsum;
	 * opening tab 2 resets it to 0.
	 */
	private static int count = 0;
	private SharedPreferences searchdata;
	private SharedPreferences preferences;
	/**
	 * Set by initUMPush so that onResume selects tab 1 once more and then clears it.
	 */
	private static boolean isPush=false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Fragments are not restored: a recreated activity makes each tab's fragment anew in init.
		super.onCreate(null);
        // Window features must be requested before setContentView adds content, otherwise Android
        // throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		context = this;
		setContentView(R.layout.activity_main);
		preferences = getSharedPreferences("down", Context.MODE_PRIVATE);
		searchdata = getSharedPreferences("serdata", Context.MODE_PRIVATE);
		edit = preferences.edit();
		editdata = searchdata.edit();
		// 共同的地址
		// Set before any fragment is created, so fragments read the cache directory as their
		// shared path.
		Constant.path = getCacheDir().getAbsolutePath();
		pushAgent = PushAgent.getInstance(context);
		init();
		setSelectionTab(0);

		PushAgent.getInstance(context).onAppStart();


	}

	/**
	 * Looks up the tab bar views and makes this activity their click listener; setSelectionTab
	 * relies on these fields being set.
	 */
	private void init() {
		manager = getSupportFragmentManager();
		// Fragments held from an earlier instance belong to its manager.
		homeFragment = null;
		youtufragment = null;
		downFragment = null;
		persFragment = null;

		home = (RelativeLayout) findViewById(R.id.homelayout);
		youtube = (RelativeLayout) findViewById(R.id.youtubelayout);
		down = (RelativeLayout) findViewById(R.id.downlayout);
		person = (RelativeLayout) findViewById(R.id.personlayout);

		home_img = (ImageView) findViewById(R.id.home_img);
		hometx = (TextView) findViewById(R.id.hometext);
		youtube_img = (ImageView) findViewById(R.id.youtube_img);
		yoututx = (TextView) findViewById(R.id.youtubetext);
		down_img = (ImageView) findViewById(R.id.down_img);
		downtext = (TextView) findViewById(R.id.downtext);
		person_img = (ImageView) findViewById(R.id.person_img);
		persontext = (TextView) findViewById(R.id.persontext);
		downsum = (TextView)findViewById(R.id.sum);

		home.setOnClickListener(this);
		youtube.setOnClickListener(this);
		down.setOnClickListener(this);
		person.setOnClickListener(this);

		// Tags 0 to 3 match the indexes of setSelectionTab, although onClick chooses the tab by
		// view id.
		home.setTag(0);
		youtube.setTag(1);
		down.setTag(2);
		person.setTag(3);

	}

	private static Bundle bundle;
	/**
	 * Wraps seaUrl in a fresh bundle that setSelectionTab hands to the YouTube fragment and then
	 * drops. Either value of push selects tab 1 at once; push = true also makes onResume select it
	 * again.
	 */
	public static void initUMPush(String seaUrl, boolean push) {
		isPush=push;
		
		bundle = new Bundle();
		bundle.putString("seaUrl", seaUrl);
		if (push) {
			setSelectionTab(1);

		} else {
			setSelectionTab(1);
		}
	}

	/**
	 * Builds one fragment per tab in tab order and shows tab 0 through changeTab.
	 */
	private void initFragment() {
		fragmentArrayList = new ArrayList<Fragment>(3);
		fragmentArrayList.add(new HomeFragment());
		fragmentArrayList.add(new YoutubeWeb());
		fragmentArrayList.add(new DownFragment());
		fragmentArrayList.add(new PersonFragment());
		home.setSelected(true);
		changeTab(0);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.homelayout:
			setSelectionTab(0);
			break;
		case R.id.youtubelayout:
			setSelectionTab(1);
			break;
		case R.id.downlayout:
			setSelectionTab(2);
			break;
		case R.id.personlayout:
			setSelectionTab(3);
			break;
		}
	}

	private static int currentIndex = 0;

	/**
	 * 设置点击选项卡的事件处理
	 * 
	 * @param index
	 *            每个选项卡按钮的下标 选项包括 0 1 2 3
	 */
	private static void setSelectionTab(int index) {
		currentIndex = index;
		// 每次选中之前先清楚掉上次的选中状态
		clearSelection();
		// Each fragment is created and added the first time its tab is chosen and only shown after
		// that; the others are hidden earlier in this same transaction.
		transaction = manager.beginTransaction();
		// 开启一个Fragment事务
		// 先隐藏掉所有的Fragment，以防止有多个Fragment显示在界面上的情况
		hideFragment(transaction);
		switch (index) {
		case 0:

			home_img.setImageResource(R.drawable.home_button_pause);
			hometx.setTextColor(Color.parseColor("#D81A24"));
			if (homeFragment == null) {
				homeFragment = new HomeFragment();

				transaction.add(R.id.content, homeFragment);
			} else {
				transaction.show(homeFragment);
			}

			// Pauses the YouTube fragment directly whenever another tab takes the screen; case 1
			// resumes it.
			if (youtufragment != null) {
				youtufragment.onPause();
			}
			break;
		case 1:
			youtube_img.setImageResource(R.drawable.youtube_down);
			yoututx.setTextColor(Color.parseColor("#D81A24"));
			if (youtufragment == null) {
				Log.e("afafafa", "为空");
				youtufragment = new YoutubeWeb();
				youtufragment.setData(bundle, context);
				transaction.add(R.id.content, youtufragment);
			} else {
				youtufragment.setData(bundle, context);
				transaction.show(youtufragment);
			}

			// The bundle is used once: it is cleared after setData, so a later plain tab click
			// passes null.
			bundle = null;
			youtufragment.onResume();
			break;
		case 2:
			down_img.setImageResource(R.drawable.ic_file_download_down);
			downtext.setTextColor(Color.parseColor("#D81A24"));
			if (downFragment == null) {
				downFragment = new DownFragment();

				transaction.add(R.id.content, downFragment);
				System.out.println("NULL");
			} else {
				System.out.println("SHOW");
				// handler can create downFragment without adding it, so being non-null does not
				// mean it is in the manager yet.
				if (!downFragment.isAdded()) {
					transaction.add(R.id.content, downFragment);
				}
				transaction.show(downFragment);
			}
			downsum.setVisibility(View.INVISIBLE);
			downFragment.setCurrItem();
			if (youtufragment != null) {
				youtufragment.onPause();
			}
			// Opening the downloads tab clears the badge, the counter and every key stored in the
			// "down" preferences.
			downsum.setText("");
			count = 0;
			SharedPreferences preferences = context.getSharedPreferences("down", Context.MODE_PRIVATE);
			preferences.edit().clear().commit();
			break;
		case 3:
			person_img.setImageResource(R.drawable.ic_person_black_down);
			persontext.setTextColor(Color.parseColor("#D81A24"));
			if (persFragment == null) {
				persFragment = new PersonFragment();

				transaction.add(R.id.content, persFragment);
			} else {
				transaction.show(persFragment);
			}
			if (youtufragment != null) {
				youtufragment.onPause();
			}
			break;
		}
		// 提交事务
		// A push click may switch tabs while the activity is stopped, after its state was saved.
		transaction.commitAllowingStateLoss();
	}

	/**
	 * 清除掉所有的选中状态。
	 * 
	 * 恢复为未选中的图标
	 */
	private static void clearSelection() {
		home_img.setImageResource(R.drawable.ic_home_black_up);
		hometx.setTextColor(Color.parseColor("#666666"));
		youtube_img.setImageResource(R.drawable.youtube_up);
		yoututx.setTextColor(Color.parseColor("#666666"));
		down_img.setImageResource(R.drawable.ic_file_download_up);
		downtext.setTextColor(Color.parseColor("#666666"));
		person_img.setImageResource(R.drawable.ic_person_up);
		persontext.setTextColor(Color.parseColor("#666666"));

	}

	/**
	 * 将所有的Fragment都置为隐藏状态
	 * 
	 * @param transaction
	 *            用于对Fragment执行操作的事务
	 */
	private static void hideFragment(FragmentTransaction transaction) {
		// Only fragments that have been created are hidden; the null ones were never added.
		if (homeFragment != null) {
			transaction.hide(homeFragment);
		}
		if (youtufragment != null) {
			transaction.hide(youtufragment);
		}
		if (downFragment != null) {
			transaction.hide(downFragment);
		}
		if (persFragment != null) {
			transaction.hide(persFragment);
		}
	}

	private static Fragment mCurrentFragment;

	/**
	 * Switches tabs using fragmentArrayList and class-name tags, so initFragment must have filled
	 * the list first. It hides the previously shown fragment, reuses one the manager already holds
	 * under that tag, and otherwise adds the list entry under the tag.
	 */
	private static void changeTab(int index) {

		currentIndex = index;
		home.setSelected(index == 0 ? true : false);
		youtube.setSelected(index == 1 ? true : false);
		down.setSelected(index == 2 ? true : false);
		person.setSelected(index == 3 ? true : false);
		FragmentTransaction ft = manager.beginTransaction();

		if (mCurrentFragment != null) {
			ft.hide(mCurrentFragment);
		}

		Fragment fragment = manager
				.findFragmentByTag(fragmentArrayList.get(currentIndex).getClass().getName());

		if (fragment == null) {
			fragment = fragmentArrayList.get(index);
		}

		mCurrentFragment = fragment;

		if (fragment != null && fragment instanceof YoutubeWeb) {
			// "serdata" is cleared on every switch to the YouTube fragment, and the three URL keys
			// are written only when a bundle is pending.
			editdata.clear().commit();
			if (bundle != null) {
				editdata.putString("seaUrl", bundle.getString("seaUrl"));
				editdata.putString("sDpath", bundle.getString("sDpath"));
				editdata.putString("getUrl", bundle.getString("getUrl"));
				editdata.commit();
			}

		}

		if (!fragment.isAdded()) {
			ft.add(R.id.content, fragment, fragment.getClass().getName());
		} else {
			ft.show(fragment);
		}
		ft.commit();

	}

	/**
	 * Each clickTabNLayout highlights tab N, greys the other three and pauses or resumes
	 * fragmentArrayList entry 1 directly; none of them runs a fragment transaction.
	 */
	private void clickTab1Layout() {
		home_img.setImageResource(R.drawable.home_button_pause);
		hometx.setTextColor(Color.parseColor("#D81A24"));
		youtube_img.setImageResource(R.drawable.youtube_up);
		yoututx.setTextColor(Color.parseColor("#666666"));
		down_img.setImageResource(R.drawable.ic_file_download_up);
		downtext.setTextColor(Color.parseColor("#666666"));
		person_img.setImageResource(R.drawable.ic_person_up);
		persontext.setTextColor(Color.parseColor("#666666"));
		Fragment fragment = fragmentArrayList.get(1);
		fragment.onPause();
	}

	public void clickTab2Layout() {
		home_img.setImageResource(R.drawable.ic_home_black_up);
		hometx.setTextColor(Color.parseColor("#666666"));
		youtube_img.setImageResource(R.drawable.youtube_down);
		yoututx.setTextColor(Color.parseColor("#D81A24"));
		down_img.setImageResource(R.drawable.ic_file_download_up);
		downtext.setTextColor(Color.parseColor("#666666"));
		person_img.setImageResource(R.drawable.ic_person_up);
		persontext.setTextColor(Color.parseColor("#666666"));
		Fragment fragment = fragmentArrayList.get(1);
		fragment.onResume();
	}

	public void clickTab3Layout() {
		home_img.setImageResource(R.drawable.ic_home_black_up);
		hometx.setTextColor(Color.parseColor("#666666"));
		youtube_img.setImageResource(R.drawable.youtube_up);
		yoututx.setTextColor(Color.parseColor("#666666"));
		down_img.setImageResource(R.drawable.ic_file_download_down);
		downtext.setTextColor(Color.parseColor("#D81A24"));
		person_img.setImageResource(R.drawable.ic_person_up);
		persontext.setTextColor(Color.parseColor("#666666"));
		Fragment fragment = fragmentArrayList.get(1);
		fragment.onPause();
		// Same badge and "down" preference reset as case 2 of setSelectionTab.
		downsum.setVisibility(View.INVISIBLE);
		downsum.setText("");
		count = 0;
		SharedPreferences preferences = context.getSharedPreferences("down", Context.MODE_PRIVATE);
		preferences.edit().clear().commit();

	}

	private void clickTab4Layout() {
		home_img.setImageResource(R.drawable.ic_home_black_up);
		hometx.setTextColor(Color.parseColor("#666666"));
		youtube_img.setImageResource(R.drawable.youtube_up);
		yoututx.setTextColor(Color.parseColor("#666666"));
		down_img.setImageResource(R.drawable.ic_file_download_up);
		downtext.setTextColor(Color.parseColor("#666666"));
		person_img.setImageResource(R.drawable.ic_person_black_down);
		persontext.setTextColor(Color.parseColor("#D81A24"));
		Fragment fragment = fragmentArrayList.get(1);
		fragment.onPause();
	}

	/**
	 * Returns at once if fragment is already current; otherwise currentFragment must already be
	 * set, since it is hidden in the same transaction.
	 */
	private void addOrShowFragment(Fragment fragment, String tag) {
		if (currentFragment == fragment)
			return;
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		if (!fragment.isAdded()) { // 如果当前fragment未被添加，则添加到Fragment管理器中
			transaction.hide(currentFragment).add(R.id.content, fragment, tag).commit();
		} else {
			transaction.hide(currentFragment).show(fragment).commit();
		}
		currentFragment = fragment;
	}

	/**
	 * Puts map under "seaUrl", passes it to fragment as a YoutubeWeb, hides homeFragment and adds
	 * or shows fragment, committing at once.
	 */
	private static void addOrShowFragment(FragmentTransaction transaction, Fragment fragment, String map) {
		if (fragment == null) {
			youtufragment = new YoutubeWeb();
		}
		Bundle bundle = new Bundle();
		bundle.putString("seaUrl", map);
		((YoutubeWeb) fragment).setData(bundle, context);

		if (!fragment.isAdded()) { // 如果当前fragment未被添加，则添加到Fragment管理器中
			transaction.hide(homeFragment).add(R.id.content, fragment).commit();
		} else {
			transaction.hide(homeFragment).show(fragment).commit();
		}
	}

	public static DownloadsFragment getLoadfragment() {
		return loadsFragment;
	}

	/**
	 * Handles three kinds of message: what 8 switches to the YouTube tab, a message whose data
	 * holds url, title and photo records a download, and what 2 refreshes the downloads fragment.
	 */
	public static Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (msg.what == 8) {
				youtube_img.setImageResource(R.drawable.youtube_down);
				yoututx.setTextColor(Color.parseColor("#D81A24"));
				down_img.setImageResource(R.drawable.ic_file_download_up);
				downtext.setTextColor(Color.parseColor("#383838"));
				mCurrentFragment = youtufragment;
				currentIndex = 1;
				setSelectionTab(1);
			}
			if (msg != null) {
				// Message.getData creates an empty bundle when none was set, so the check that
				// decides anything is the non-null test on url, title and photo.
				if (msg.getData() instanceof Bundle) {

					Log.e("dd", "你大爷");
					String url = msg.getData().getString("url");
					String title = msg.getData().getString("title");
					String photo = msg.getData().getString("photo");
					String video = msg.getData().getString("video");
					// video may be missing and is then stored as null. For example, with count at
					// 2, a message holding url, title and photo stores the four keys, refreshes
					// downFragment and shows "3" on the badge.
					if (url != null && title != null && photo != null) {
							edit.putString("url", url);
							edit.putString("title", title);
							edit.putString("photo", photo);
							edit.putString("video", video);
							edit.commit();
							if (downFragment == null) {
								downFragment = new DownFragment();
							}

							downFragment.refresh(context);
							Log.e("dd", "下载点击");
							count = count + 1;
							downsum.setVisibility(View.VISIBLE);
							downsum.setText(count + "");
							Log.e("ccccccccc", count + "");

						}

				} 
				if (msg.what == 2) {
					downFragment.refresh(context);
					Log.e("dd", "tab点击");
				}

			}
		};
	};
	/**
	 * Takes the message bundle as the pending YouTube data, highlights the YouTube tab and selects
	 * it; setSelectionTab hands the bundle to the fragment and then clears it.
	 */
	public static Handler handler2 = new Handler() {

		public void handleMessage(android.os.Message msg) {

			if (msg.getData() instanceof Bundle) {
				bundle = msg.getData();
				home_img.setImageResource(R.drawable.ic_home_black_up);
				hometx.setTextColor(Color.parseColor("#666666"));
				youtube_img.setImageResource(R.drawable.youtube_down);
				yoututx.setTextColor(Color.parseColor("#D81A24"));
				mCurrentFragment = youtufragment;
				currentIndex = 1;
				setSelectionTab(1);

			}

		};
	};

	static Fragment fragment = null;
	static Fragment currfragment = null;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {

			// firstTime starts at 0, so the first press always shows the toast. After a press at t
			// = 1000 ms, a second press at 2500 ms (1500 ms later) exits the process, while one at
			// 3500 ms shows the toast again and resets the timer.
			long secondTime = System.currentTimeMillis();
			if (secondTime - firstTime > 2000) {

				Toast.makeText(this, "Press twice to exit the program", Toast.LENGTH_SHORT).show();
				firstTime = secondTime;
				if (youtufragment!=null) {
					// Each toast press also steps the YouTube fragment's view back.
					youtufragment.getView().goBack();
				}

				return true;
			} else {
				System.exit(0);
			}
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Shows the custom text of the message and starts MainActivity.
	 */
	UmengNotificationClickHandler notificationClickHandler = new UmengNotificationClickHandler() {
		@Override
		public void dealWithCustomAction(Context context, UMessage msg) {
			Toast.makeText(context, msg.custom, Toast.LENGTH_LONG).show();
			Intent intent = new Intent(context, MainActivity.class);
			startActivity(intent);

		}
	};

	@Override
	protected void onResume() {
		super.onResume();	
		Log.e("mmmmmmm", "啊父爱覅按"+isPush);
		// Selects the YouTube tab after a push click brought the app forward, then clears the flag
		// so that later resumes keep the current tab.
		if (isPush) {
			setSelectionTab(1);
			isPush=false;
		}
	}

}
