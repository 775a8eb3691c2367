/*
 * Click handler that dismisses an ad: it removes the layout's children, drops its adView reference
 * and hides it; INVISIBLE still keeps the layout's space.
 */
package app.web;

import android.view.View;

import com.evrator.android.util.AdRelativeLayout;

public final class AdCloseListener implements View.OnClickListener {
	public final AdRelativeLayout adLayout;

	public AdCloseListener(AdRelativeLayout adLayout) {
		this.adLayout = adLayout;
	}

	public final void onClick(View view) {
		adLayout.removeAllViews();
		adLayout.adView = null;
		adLayout.setVisibility(View.INVISIBLE);
	}
}
