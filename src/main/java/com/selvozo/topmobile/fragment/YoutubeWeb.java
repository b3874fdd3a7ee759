/*
 * Shows the mobile YouTube site in a WebView, with a search box, a back button, a banner ad and a
 * download button. The start page comes from a bundle given to setData, or from a default address.
 * On every resource load the WebViewClient copies the page URL into strurl and shows or hides the
 * download icon. A download tap turns strurl into a get_video_info URL and fetches it on a worker
 * thread through DownTaskUtlis, unless it matches the static cache; it then opens a ListDialog.
 * The worker reports back through the handler, which hides the progress view.
 */
package com.selvozo.topmobile.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.tencent.stat.StatService;
import com.selvozo.topmobile.R;
import com.selvozo.topmobile.utlis.Constant;
import com.selvozo.topmobile.utlis.DownTaskUtlis;
import com.selvozo.topmobile.utlis.MemoryGetUtils;
import com.selvozo.topmobile.view.ListDialog;

import java.util.Properties;

public class YoutubeWeb extends BaseFragment {
	private WebView webView;
	View view;
	private EditText search;
	private String searchUrl=null;
	private String getUrl =null;
	private String strurl;
	private Bundle bundle;
	private SharedPreferences searchdata;
	private ImageView down_icon;
	private static boolean TAGS = false;
	private LinearLayout progress;
	private String videoInfoUrl;
	private ImageView bar;
	private Animation loadAnimation;
	/**
	 * Static, so it outlives this fragment: the last get_video_info URL a download was started
	 * for, cleared when that fetch fails. A repeat tap on the same video opens the dialog without
	 * downloading again.
	 */
	private static  String cache;
	/**
	 * Created with the no-argument constructor while the fragment is built, so it is bound to that
	 * thread's looper and handleMessage runs on the UI thread. Both codes first hide the progress
	 * view: 0 means the dialog path finished, and 1 means the fetch failed and shows a toast.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			progress.setVisibility(View.INVISIBLE);
			if (msg.what == 0) {
				loadAnimation.cancel();
			}

			if (msg.what == 1) {
				loadAnimation.cancel();
				Toast.makeText(getActivity(),
						"The network is bad and the connection timed out",
						Toast.LENGTH_SHORT).show();
			}
		};

	};

	private ViewGroup layout;
	private AdView mAdView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.youtube_pager, null);
		loadAnimation = AnimationUtils.loadAnimation(getActivity(),
				R.anim.anima);
		
		// Begins and ends the same custom event at once, so each view creation counts one
		// "serach_mta" event with the "YoutubeWeb" value.
		Properties prop = new Properties();
		prop.setProperty("serach", "YoutubeWeb");
		StatService.trackCustomBeginKVEvent(getActivity(), "serach_mta", prop);
		StatService.trackCustomEndKVEvent(getActivity(), "serach_mta", prop);
		initUI();
		return view;
	}

	@Override
	public void onPause() {
		// loadAd runs in initUI before webView is assigned, so a non-null webView means mAdView
		// exists too.
		if (webView != null) {
			webView.onPause();
			mAdView.pause();
		}
		super.onPause();
	}

	@Override
	public void onResume() {
		if (webView != null) {
			webView.onResume();
			mAdView.resume();
		}
		super.onResume();
	}

	@Override
	public void onDestroy() {
		if (webView != null) {
			webView.destroy();
			mAdView.destroy();
		}
		super.onDestroy();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		if (webView != null) {
			webView.onPause();
		}
		super.onSaveInstanceState(outState);
	}

	/**
	 * Download folder, passed both to loadDownFile and to ListDialog.
	 */
	String path=Constant.path+"/youtube/";
	private void initUI() {
		loadAd();
		 
		searchdata = getActivity().getSharedPreferences("serdata", Context.MODE_PRIVATE);
		down_icon = (ImageView) view.findViewById(R.id.downvideo);
		getArguments();
		// Values given through setData before the view existed are applied here.
		if(bundle!=null){
		    searchUrl=bundle.getString("seaUrl", null);
		    getUrl=bundle.getString("getUrl", null);
		    System.out.println("HHHHHHHH" +getUrl+"    "+searchUrl);
		}
		webView = (WebView) view.findViewById(R.id.webview);
		RelativeLayout back = (RelativeLayout) view.findViewById(R.id.backss);
		search = (EditText) view.findViewById(R.id.edt_search);
		progress = (LinearLayout) view.findViewById(R.id.progress);
		bar = (ImageView) view.findViewById(R.id.bar);
		// Stays hidden until onLoadResource sees a watch page.
		down_icon.setVisibility(View.GONE);
		down_icon.setOnClickListener(downClick);
		back.setOnClickListener(backClick);
		search.setText(getUrl);
		search.setOnTouchListener(touchListener);
		search.setOnEditorActionListener(actionListener);
		search.setOnFocusChangeListener(focus);

		// Used when setData gave no "seaUrl", or never ran before the view was built.
		if(searchUrl==null){searchUrl="https://m.youtube.com/";}
		webView.loadUrl(searchUrl);
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		// Keep navigation inside the WebView and show the download icon on video pages
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the link here and returning true keeps every navigation inside this
				// WebView instead of handing it to another app.
				view.loadUrl(url);
				return true;
			}
 
			@Override
			public void onLoadResource(WebView view, String url) {
				// Reads the page URL, not the resource URL, so the icon follows the page currently
				// shown even when the site changes it without a full reload.
				strurl = view.getUrl();
				if (strurl.contains("watch?v=") || strurl.contains("watch?list=")) {
					down_icon.setVisibility(View.VISIBLE);
				} else {
					down_icon.setVisibility(View.GONE);
				}
			}
		});
	}

	/**
	 * Can run before or after the view exists. Before, the bundle is kept for initUI to read.
	 * After, the page and search text change at once.
	 */
	public void setData(Bundle bundle, Context context) {
		this.bundle=bundle;
		if(bundle!=null){
		    searchUrl=bundle.getString("seaUrl", null);
		    getUrl=bundle.getString("getUrl", null);
		    if(webView!=null){
		    	webView.loadUrl(searchUrl);
		    	search.setText(getUrl);
		    }
		    
		}
	}

	View.OnClickListener downClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			progress.setVisibility(View.VISIBLE);

			SharedPreferences sp = getActivity().getSharedPreferences("wifi",
					Context.MODE_PRIVATE);
			boolean isNoWifi = sp.getBoolean("isNoWifi", true);

			int netWorkState = MemoryGetUtils
					.getNetworkState(getActivity());
			// State 0 hands control to switch_wifi and removes the progress view; no URL is built
			// and no thread is started.
			if (netWorkState == 0) {
				MemoryGetUtils.switch_wifi(netWorkState, getActivity());
				progress.setVisibility(View.GONE);

			} else {
				// States 1 to 4 start the spinner. Any other non-zero state goes on to the
				// download without animating it.
				if (netWorkState == 1) {
					progress.setVisibility(View.VISIBLE);
					bar.setAnimation(loadAnimation);
					bar.startAnimation(loadAnimation);
				} else if(netWorkState == 2 ||netWorkState == 3 ||netWorkState == 4) {
					progress.setVisibility(View.VISIBLE);
					bar.setAnimation(loadAnimation);
					bar.startAnimation(loadAnimation);
				}
				// Later checks override earlier ones. For "watch?v=abc&t=5" the id is "abc". For
				// "watch?list=PL1&v=xyz&index=2" the first check gives "PL1", the second gives
				// "2", and the third settles on "xyz".
				if (strurl.contains("=")) {
					videoInfoUrl = "https://www.youtube.com/get_video_info?video_id="
							+ strurl.split("=")[1].split("&")[0];
				}
				if(strurl.contains("watch?list=")){
					// Takes everything after the last "=", so for "watch?list=PL1&index=2" this
					// gives "2".
					String lastValue = strurl.substring(strurl.lastIndexOf("=") + 1,strurl.length());
					Log.e("da", lastValue);
					videoInfoUrl = "https://www.youtube.com/get_video_info?video_id="+ lastValue;
				}
				// playlist page: take the video id from the "v" parameter
				if(strurl.contains("watch?list=")&&strurl.contains("&v=")){
					String videoId = strurl.split("&v=")[1].split("&")[0];
					videoInfoUrl = "https://www.youtube.com/get_video_info?video_id="	+ videoId;
				}
				
				Runnable runnable=null ;
				// A repeat of the last started URL skips the fetch. The dialog is told to use what
				// is already on disk.
				if(cache!=null&&cache.equals(videoInfoUrl)){
					   showListDialog(true);
					   handler.sendEmptyMessage(0);
				}else{
					 // loadDownFile runs off the UI thread; its outcome reaches the UI only
					 // through the handler. It fetches the URL of this tap, which a later tap may
					 // change in videoInfoUrl.
					 final String url = videoInfoUrl;
					 runnable = new Runnable() {
						public void run() {
							boolean isfile = DownTaskUtlis.loadDownFile(url,
									path, getActivity());
							if (isfile) {
								showListDialog(false);
								handler.sendEmptyMessage(0);
							} else {
								cache = null;
								handler.sendEmptyMessage(1);
							}
						}
					};
				}
				// Set on every tap that reaches here, before the worker has finished; a failed
				// fetch clears it again.
				cache=videoInfoUrl;
				
				// On a cache hit runnable is still null, so this thread has no work and ends at
				// once.
				new Thread(runnable).start();
			}

		}
	};
	View.OnClickListener backClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Walks back through the WebView's own history, not the fragment back stack.
			webView.goBack();

		}
	};
	View.OnClickListener delgoogle = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
		}
	};

	// A tap on the right compound drawable of the search box starts the search
	View.OnTouchListener touchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Index 2 of getCompoundDrawables is the right-hand drawable (left, top, right,
			// bottom).
			Drawable drawable = search.getCompoundDrawables()[2];
			if (drawable != null) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					// Accepts only taps inside the drawable strip. For example, with width 600,
					// right padding 20 and a 48-wide icon, x must exceed 532.
					if (event.getX() > search.getWidth()
							- search.getPaddingRight()
							- drawable.getIntrinsicWidth()) {
						youtubeSearch();
						down_icon.setVisibility(View.GONE);
					}
				}
			}
			// Returning false lets the EditText still handle the touch, so focus and cursor
			// placement work as usual.
			return false;
		}
	};

	TextView.OnEditorActionListener actionListener = new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			boolean isDone = false;
			// IME_NULL is what the Enter key of a hardware keyboard sends.
			if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_NULL) {
				youtubeSearch();
				down_icon.setVisibility(View.GONE);
				isDone = true;
			}
			return isDone;
		}
	};

	// Hide the hint while the field has focus and restore it afterwards
	View.OnFocusChangeListener focus = new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// The hint is kept in the view's tag while focused, so the tag must be set before
			// focus is lost again.
			EditText ed = (EditText) v;
			if (hasFocus) {
				String hint = ed.getHint().toString();
				ed.setTag(hint);
				ed.setHint("");
			} else {
				String hint = ed.getTag().toString();
				ed.setHint(hint);
			}
		}
	};

	private void youtubeSearch() {
		String wordUrl = "https://www.youtube.com/results?search_query=";
		String linkUrl = "https://www.youtube.com/watch?v=";
		// This local hides the field of the same name, so a search never changes the getUrl field.
		String getUrl = search.getText().toString().trim();
		if(getUrl.contains("watch")){
			searchUrl=linkUrl+Uri.parse(getUrl).getQueryParameter("v");
		}else{
		searchUrl=wordUrl+Uri.encode(getUrl);
		}
		webView.loadUrl(searchUrl);
		webView.getSettings().setJavaScriptEnabled(true);
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
		        Context.INPUT_METHOD_SERVICE);
		// Closes the soft keyboard once the search has been sent.
		imm.hideSoftInputFromWindow(search.getWindowToken(),0);
		System.out.println(searchUrl+"   LLLLLLLLLLLLL");
	}

	/**
	 * Runs on the UI thread for a cached tap and on the worker thread after a fetch. The parameter
	 * hides the static cache field and only tells the dialog whether the file came from an earlier
	 * fetch.
	 */
	private void showListDialog(boolean cache) {
			handler.sendEmptyMessage(0);
			ListDialog dialog = new ListDialog(1, path, videoInfoUrl,cache);
			// Cleared once handed to the dialog, so the next tap must rebuild it from strurl.
			videoInfoUrl = null;
			FragmentTransaction ft = getActivity().getSupportFragmentManager()
					.beginTransaction();
			Fragment prev = getActivity().getSupportFragmentManager()
					.findFragmentByTag("basicDialog");
			// Removing any dialog under the same tag keeps only one "basicDialog" on screen.
			if (prev != null) {
				ft.remove(prev);
			}
			// Called from the worker too, which may finish after the activity saved its state.
			ft.add(dialog, "basicDialog").commitAllowingStateLoss();
	}
	
	/**
	 * Returns the WebView, not the inflated root, so callers of getView get the browser itself.
	 */
	@Override
	public WebView getView(){
		return webView;
	}
	
		/**
		 * Builds a smart banner in code and appends it to the framess container. The listener only
		 * logs; a failed ad does not change the rest of the screen.
		 */
		private void loadAd() {
			layout = (ViewGroup) view.findViewById(R.id.framess);
			mAdView = new AdView(getActivity());
		    mAdView.setAdSize(AdSize.SMART_BANNER);
		    
		    mAdView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
		    
			mAdView.setAdListener(new AdListener() {
				@Override
				public void onAdLoaded() {
					System.out.println(" \u5f53\u63a5\u6536\u5e7f\u544a\u65f6\u8c03\u7528");
					super.onAdLoaded();
				}

				@Override
				public void onAdFailedToLoad(int errorCode) {
					System.out.println("\u5f53\u5e7f\u544a\u8bf7\u6c42\u5931\u8d25\u65f6\u8c03\u7528" + errorCode);
					super.onAdFailedToLoad(errorCode);
				}

				@Override
				public void onAdClosed() {
					System.out.println("\u5f53\u7528\u6237\u5728\u70b9\u51fb\u5e7f\u544a\u540e\u8fd4\u56de\u5e94\u7528\u65f6\u8c03\u7528");
					super.onAdClosed();
				}

				@Override
				public void onAdOpened() {
					super.onAdOpened();
					Log.e("TGA", "Open ad");
				}

			});
			// A default request with no extra targeting; the ad loads on its own and is added to
			// the layout straight away.
			AdRequest adRequest = new AdRequest.Builder().build();
			mAdView.loadAd(adRequest);
			layout.addView(mAdView);
		}
	
}
