/*
 * Stand-in for the ad service's banner view: the ad service is not rebuilt here. A loaded ad shows
 * a plain placeholder with the word "Ad"; a paused one is shown disabled until it resumes, and a
 * destroyed one shows nothing.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {

	public AdView(Context context) {
		super(context);
	}

	public void setAdSize(AdSize size) {
		setMinHeight((int) (size.heightDp * getResources().getDisplayMetrics().density));
	}

	public void setAdUnitId(String id) {
		// The placeholder serves no ad unit.
	}

	/**
	 * Requests no ad, unlike the library; it shows fixed text.
	 */
	public void loadAd(AdRequest request) {
		setGravity(Gravity.CENTER);
		setBackgroundColor(Color.rgb(60, 60, 60));
		setTextColor(Color.WHITE);
		setText("Ad");
	}

	public void pause() {
		setEnabled(false);
	}

	public void resume() {
		setEnabled(true);
	}

	public void destroy() {
		setText(null);
	}
}
