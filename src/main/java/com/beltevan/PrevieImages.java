/*
 * Shows ComicDetails.previewImages in a swipeable pager with one Picasso-loaded page per url,
 * opening at the index from the previewimagenumber extra.
 */
package com.beltevan;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

public class PrevieImages extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.preview_images);
		// The preview urls stay in ComicDetails; only the index to start at comes as an extra.
		int previewimagenumber = getIntent().getIntExtra("previewimagenumber", 0);
		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				// The count is read from the static array on each call, so the array must be
				// filled before this screen opens.
				return ComicDetails.previewImages.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// Each page is its own key, because instantiateItem returns the inflated view
				// itself, so matching is by identity.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				View page = getLayoutInflater().inflate(R.layout.image_item, container, false);
				ImageView imgView = (ImageView) page.findViewById(R.id.imgView);
				Picasso.with(getApplicationContext())
						.load(ComicDetails.previewImages[position])
						.placeholder(R.drawable.preview_image_loader).into(imgView);
				// The page was inflated with attachToRoot false, so it is added to the container
				// here, and destroyItem removes the same view.
				container.addView(page);
				return page;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		// Set after the adapter so the index applies to a known count; ViewPager clamps an
		// out-of-range index.
		pager.setCurrentItem(previewimagenumber);
	}
}
