package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

/** Stand-in for Google Mobile Ads' banner, which can't be had here: an empty view; no ad is served. */
public class AdView extends View {
	public AdView(Context context) {
		super(context);
	}

	public void setAdSize(AdSize size) {
	}

	public void setAdUnitId(String id) {
	}

	public void setAdListener(AdListener listener) {
	}

	public void loadAd(AdRequest request) {
	}

	public void pause() {
	}

	public void resume() {
	}

	public void destroy() {
	}
}
