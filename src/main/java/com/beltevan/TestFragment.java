/*
 * Displays one page of a banner pager. It loads MainActivity.bannerImage at its index into a
 * full-width image whose height is 0.55 of the screen width. If the banner array is null, it
 * restarts MainActivity with a "message" type and finishes the host activity instead. A tap on the
 * banner opens the comic for the pager's current page through MainActivity.
 */
package com.beltevan;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.squareup.picasso.Picasso;

public final class TestFragment extends Fragment implements View.OnClickListener {
	/**
	 * The index into MainActivity.bannerImage, read from the arguments in onCreate.
	 */
	private int mContent = 0;
	int deviceWidth;

	/**
	 * This is an instance method returning a fresh fragment. mContent indexes
	 * MainActivity.bannerImage; it is kept in the arguments, so a fragment the system
	 * recreates shows the same banner.
	 */
	public TestFragment newInstance(int content) {
		TestFragment fragment = new TestFragment();
		Bundle args = new Bundle();
		args.putInt("content", content);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The arguments must have been set, as newInstance does; content reads as 0 if the key is
		// missing.
		mContent = getArguments().getInt("content");

		Display display = getActivity().getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		deviceWidth = size.x;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ImageView banner;

		banner = new ImageView(getActivity());

		LinearLayout.LayoutParams paramsVerticalLayout = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		banner.setLayoutParams(paramsVerticalLayout);
		banner.setScaleType(ImageView.ScaleType.FIT_XY);

		try {
			if (MainActivity.bannerImage != null) {
				Picasso.with(getActivity())
						.load(MainActivity.bannerImage[mContent])
						.placeholder(R.drawable.loading_banner)
						.error(R.drawable.no_image_banner)
						.resize(deviceWidth, (int) (deviceWidth * 0.55))
						.centerInside().into(banner);
				// onClick checks for id 50; only a banner that is being loaded gets this id and
				// the click listener.
				banner.setId(50);
				banner.setOnClickListener(this);
			} else {
				Intent i = new Intent(getActivity(), MainActivity.class);
				i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				i.putExtra("main_type", "message");
				i.putExtra("main_volume", "");
				i.putExtra("main_category", "");
				startActivity(i);
				getActivity().overridePendingTransition(R.anim.slide_in_up,
						R.anim.slide_out_up);
				getActivity().finish();
			}
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		}
		LinearLayout linearlayout = new LinearLayout(getActivity());
		linearlayout.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		linearlayout.addView(banner);
		return linearlayout;
	}

	@Override
	public void onClick(View v) {
		// The comic opened is chosen by MainActivity.currentBannerPage, not by this fragment's mContent.
		if (v.getId() == 50)
			MainActivity.openComicDetail(MainActivity.currentBannerPage);

	}
}
