/*
 * Full-screen pager over image URIs passed in the launching intent, starting at a given index.
 * onCreate reads the array and the index, prepares the shared ImageLoader and one set of display
 * options, and hands the array to an inner PagerAdapter. Each page inflates its own layout and
 * asks the loader to fill its ImageView, showing a spinner until the load ends either way. Pages
 * are added to and removed from the pager container as the ViewPager asks.
 */
package com.example.fuvision.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.galraro.dse.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * 相册大图浏览：dataArray 为当天照片的 file:// 地址，从 dataPosition 那张开始，左右滑动切换
 */
public class Activity_albumImagePager extends BaseActivity {

	private ViewPager pager;
	private DisplayImageOptions options;
	private ImageLoader imageLoader = ImageLoader.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_image_pager);

		Bundle bundle = getIntent().getExtras();
		// The caller must supply dataArray; getCount reads its length directly.
		String[] imageUrls = bundle.getStringArray("dataArray");
		// Defaults to the first page when the extra is absent.
		int pagerPosition = bundle.getInt("dataPosition", 0);

		// 已初始化时 init 不做任何事
		imageLoader.init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
		// RGB_565 uses 2 bytes per pixel instead of 4, which halves memory for large photos.
		// EXACTLY scales to the view size, and EXIF rotation is applied. Empty or failed URIs show
		// picture_no.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.picture_no)
				.showImageOnFail(R.drawable.picture_no)
				.resetViewBeforeLoading(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.considerExifParams(true)
				.build();

		pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(new ImagePagerAdapter(imageUrls));
		// Set after the adapter, so the index refers to pages that exist.
		pager.setCurrentItem(pagerPosition);
	}

	private class ImagePagerAdapter extends PagerAdapter {

		private String[] images;
		private LayoutInflater inflater;

		ImagePagerAdapter(String[] images) {
			this.images = images;
			inflater = getLayoutInflater();
		}

		@Override
		public int getCount() {
			return images.length;
		}

		@Override
		public Object instantiateItem(ViewGroup view, int position) {
			// Not attached on inflate; it is added to the container explicitly below.
			View imageLayout = inflater.inflate(R.layout.item_pager_image, view, false);
			ImageView imageView = (ImageView) imageLayout.findViewById(R.id.image);
			final ProgressBar spinner = (ProgressBar) imageLayout.findViewById(R.id.loading);

			// The load is asynchronous; the listener shows and hides only this page's spinner.
			imageLoader.displayImage(images[position], imageView, options, new SimpleImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					spinner.setVisibility(View.VISIBLE);
				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					spinner.setVisibility(View.GONE);
				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					spinner.setVisibility(View.GONE);
				}
			});

			// The child index does not matter here, because ViewPager places pages by their
			// position.
			view.addView(imageLayout, 0);
			return imageLayout;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// object is the layout that instantiateItem returned for this position.
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// The key object for each page is its view itself.
			return view.equals(object);
		}
	}
}
