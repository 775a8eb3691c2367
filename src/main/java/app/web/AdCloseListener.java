package app.web;

import android.view.View;

import com.evrator.android.util.AdRelativeLayout;

public final class AdCloseListener implements View.OnClickListener {
	public final AdRelativeLayout adLayout;

	public AdCloseListener(AdRelativeLayout adrelativelayout) {
		adLayout = adrelativelayout;
	}

	public final void onClick(View view) {
		AdRelativeLayout layout = adLayout;
		layout.removeAllViews();
		layout.adView = null;
		layout.setVisibility(4);
	}
}
