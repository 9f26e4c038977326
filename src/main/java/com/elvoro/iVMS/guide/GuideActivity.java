/*
 * Shows a four-page introduction in a ViewPager. It uses the Chinese layouts when the default
 * locale's language is zh and the _en layouts otherwise. Each page is a GuideFragment that reads
 * its index from its arguments; when its view is created, it finds that page's go-to image and
 * attaches the static clickListener. setListener creates that listener, along with a page-change
 * listener that moves the indicator. Tapping a go-to image ends the guide if it was opened with
 * the new_feature extra set to true; otherwise it starts RealPlayActivity and then ends the guide.
 * onDestroy clears the static fields.
 */
package com.elvoro.iVMS.guide;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.elvoro.iVMS.R;
import com.elvoro.iVMS.component.PageIndicatorsView;
import com.elvoro.iVMS.realplay.RealPlayActivity;

import java.util.Locale;

public class GuideActivity extends FragmentActivity {
	private static final String TAG = GuideActivity.class.getSimpleName();
	private PageAdapter mPageAdapter;
	private ViewPager mViewPager;
	/**
	 * Must match cases 0 to 3 in GuideFragment.onCreateView; any other index falls to the default
	 * branch, which shows the first page with no listener on its go-to image.
	 */
	private static final int PAGE_COUNT = 4;
	private PageIndicatorsView mPageIndicator;
	private int mSelectedPageIndex;
	/**
	 * Comes from the new_feature extra; when true, a tap on a go-to image only closes the guide
	 * and starts nothing.
	 */
	private boolean mIsFromHelp = false;

	/**
	 * Static views and listener are shared between the activity and its fragments; each fragment
	 * reads clickListener when its view is created, so it must be set before the pager builds
	 * pages.
	 */
	public static ImageView mGoToImageView1;
	public static ImageView mGoToImageView2;
	public static ImageView mGoToImageView3;
	public static ImageView mGoToImageView4;
	public static View.OnClickListener clickListener;

	/**
	 * Key under which getInstance stores the page index in the fragment arguments and onCreate
	 * reads it back.
	 */
	private static final String INDEX_KEY = "INDEX";

	/**
	 * FragmentPagerAdapter calls getItem only when its FragmentManager has no fragment yet for
	 * that position, so a fragment already added for a page is reused.
	 */
	private class PageAdapter extends FragmentPagerAdapter {

		public PageAdapter(FragmentManager fragmentManager) {
			super(fragmentManager);
		}

		@Override
		public int getCount() {
			return PAGE_COUNT;
		}

		@Override
		public Fragment getItem(int pageIndex) {
			return GuideFragment.getInstance(pageIndex);
		}
	}

	public static class GuideFragment extends Fragment {
		private int mPageIndex;

		/**
		 * The index travels in the arguments Bundle, so a fragment the framework rebuilds with its
		 * no-arg constructor still knows its page.
		 */
		public static GuideFragment getInstance(int pageIndex) {
			GuideFragment guideFragment = new GuideFragment();
			Bundle bundle = new Bundle();
			bundle.putInt(INDEX_KEY, pageIndex);
			guideFragment.setArguments(bundle);
			return guideFragment;
		}

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Falls back to page 0 when the fragment has no arguments, such as one built directly
			// with new GuideFragment().
			mPageIndex = getArguments() != null ? getArguments().getInt(
					INDEX_KEY) : 0;
		}

		@Override
		public View onCreateView(LayoutInflater inflater,
				ViewGroup container, Bundle savedInstanceState) {
			View view;
			// Only the language part is compared, so zh_CN and zh_TW both get the Chinese layouts.
			if ("zh".equals(Locale.getDefault().getLanguage())) {
				switch (mPageIndex) {
				case 0: {
					view = inflater.inflate(R.layout.guide_layout_1, container,
							false);
					mGoToImageView1 = (ImageView) view
							.findViewById(R.id.guide_goto1);
					// Attaches whatever clickListener holds at this moment; if it is still null,
					// tapping this image does nothing.
					mGoToImageView1.setOnClickListener(clickListener);
				}
					break;

				case 1: {
					view = inflater.inflate(R.layout.guide_layout_2, container,
							false);
					mGoToImageView2 = (ImageView) view
							.findViewById(R.id.guide_goto2);
					mGoToImageView2.setOnClickListener(clickListener);
				}
					break;
				case 2: {
					view = inflater.inflate(R.layout.guide_layout_3, container,
							false);
					mGoToImageView3 = (ImageView) view
							.findViewById(R.id.guide_goto3);
					mGoToImageView3.setOnClickListener(clickListener);
				}
					break;
				case 3: {
					view = inflater.inflate(R.layout.guide_layout_4, container,
							false);
					mGoToImageView4 = (ImageView) view
							.findViewById(R.id.guide_goto4);
					mGoToImageView4.setOnClickListener(clickListener);
				}
					break;
				// Reached only for an index outside 0 to 3; that page's go-to image never gets a
				// listener.
				default:
					view = inflater.inflate(R.layout.guide_layout_1, container,
							false);
					break;
				}
			} else {
				switch (mPageIndex) {
				case 0: {
					view = inflater.inflate(R.layout.guide_layout_1_en,
							container, false);
					mGoToImageView1 = (ImageView) view
							.findViewById(R.id.guide_goto1);
					mGoToImageView1.setOnClickListener(clickListener);
				}
					break;

				case 1: {
					view = inflater.inflate(R.layout.guide_layout_2_en,
							container, false);
					mGoToImageView2 = (ImageView) view
							.findViewById(R.id.guide_goto2);
					mGoToImageView2.setOnClickListener(clickListener);
				}
					break;
				case 2: {
					view = inflater.inflate(R.layout.guide_layout_3_en,
							container, false);
					mGoToImageView3 = (ImageView) view
							.findViewById(R.id.guide_goto3);
					mGoToImageView3.setOnClickListener(clickListener);
				}
					break;
				case 3: {
					view = inflater.inflate(R.layout.guide_layout_4_en,
							container, false);
					mGoToImageView4 = (ImageView) view
							.findViewById(R.id.guide_goto4);
					mGoToImageView4.setOnClickListener(clickListener);
				}
					break;
				default:
					view = inflater.inflate(R.layout.guide_layout_1_en,
							container, false);
					break;
				}
			}

			return view;
		}

	}

	private void setListener() {
		// Of the four callbacks, only onPageSelected does anything: it records the index and moves
		// the indicator dot.
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int pageIndex, float positionOffset,
					int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int pageIndex) {
				mSelectedPageIndex = pageIndex;
				mPageIndicator.setSelectIndex(pageIndex);
			}
		});
		// The anonymous listener keeps a reference to this activity until onDestroy clears it. It
		// has to be assigned before the pager's first page runs onCreateView, or that page's image
		// gets a null listener.
		clickListener = new View.OnClickListener() {
			public void onClick(View view) {
				if (mIsFromHelp) {
					finish();
				} else {
					startMainActivity();
				}
			}
		};
	}

	private void startMainActivity() {
		Intent intent = new Intent();
		intent.setClass(this, RealPlayActivity.class);
		// finish follows startActivity, so pressing back in RealPlayActivity does not return to
		// the guide.
		startActivity(intent);
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must run before setContentView, because the framework rejects a window feature
		// requested after content has been added.
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.guide_activity);
		Intent intent = getIntent();
		if (intent != null) {
			// A missing extra reads as false, so the guide then opens RealPlayActivity when a
			// go-to image is tapped.
			mIsFromHelp = intent.getBooleanExtra("new_feature", false);
		}

		mPageAdapter = new PageAdapter(getSupportFragmentManager());
		mViewPager = (ViewPager) this.findViewById(R.id.pager);
		mViewPager.setAdapter(mPageAdapter);
		mPageIndicator = (PageIndicatorsView) this
				.findViewById(R.id.page_indicator);

		// Runs last in onCreate, after the adapter and indicator are ready, because the
		// page-change callback uses mPageIndicator.
		setListener();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The static views and listener would otherwise keep this finished guide alive.
		mGoToImageView1 = mGoToImageView2 = mGoToImageView3 = mGoToImageView4 = null;
		clickListener = null;
	}

	/**
	 * Overridden without calling super, so neither view state nor fragment state goes into
	 * outState, and a recreated guide rebuilds its pages from scratch.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	}

}
