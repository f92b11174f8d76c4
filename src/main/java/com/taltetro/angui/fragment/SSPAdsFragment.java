/*
 * Hosts a banner ad inside a container that stays hidden until the ad SDK reports a switch to a
 * shown ad. onCreateView inflates the layout, sets the SDK keywords, and creates the AdView for
 * the slot id. It then attaches SspAdListener, adds the banner at full width and wrapped height,
 * and hides the container. From then on the listener alone shows the container on onAdSwitch and
 * hides it on onAdFailed.
 */
package com.taltetro.angui.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.baidu.mobads.AdSettings;
import com.baidu.mobads.AdView;
import com.baidu.mobads.AdViewListener;
import com.taltetro.angui.R;

import org.json.JSONObject;

public class SSPAdsFragment extends Fragment {

	View rootView;
	RelativeLayout adContainer;// 广告布局
	AdView adView;// 广告条
	String adSlotId = "YOUR_AD_PLACE_ID";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	// 初始化视图
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.sspads_layout, container, false);
		adContainer=(RelativeLayout)rootView.findViewById(R.id.ly_sspads);
		AdSettings.setKey(new String[] { "baidu", "中国" });
		adView =new AdView(getActivity(), adSlotId);
		adView.setListener(new SspAdListener(this));
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		adContainer.addView(adView, params);
		// The container starts hidden, so no empty banner space shows before onAdSwitch.
		adContainer.setVisibility(View.GONE);
		return rootView;
	}

	// Shows the banner only while an ad is there
	static class SspAdListener implements AdViewListener {
		private final SSPAdsFragment fragment;

		SspAdListener(SSPAdsFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onAdReady(AdView adView) {
			Log.i("SSPAdsFragment", "onAdReady");
		}

		@Override
		public void onAdShow(JSONObject info) {
			Log.i("SSPAdsFragment", "onAdShow");
		}

		@Override
		public void onAdClick(JSONObject info) {
			Log.i("SSPAdsFragment", "onAdClick");
		}

		@Override
		public void onAdFailed(String reason) {
			// A failed load hides the container again, even after an earlier ad was shown.
			fragment.adContainer.setVisibility(View.GONE);
		}

		@Override
		public void onAdSwitch() {
			fragment.adContainer.setVisibility(View.VISIBLE);
		}
	}
}
