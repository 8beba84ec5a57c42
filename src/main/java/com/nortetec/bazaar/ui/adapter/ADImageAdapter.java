/*
 * Supplies a ViewPager with ad banner pages that cycle endlessly through a list of ads. Whenever
 * the list is non-empty the page count is Integer.MAX_VALUE, and each position maps to an ad by
 * position modulo list size. Each page inflates a layout and sizes its image view to the width and
 * height given at construction. It then loads the ad's image through Fresco when the URL contains
 * ".gif", or through Universal Image Loader otherwise. Completed non-GIF loads record their ad
 * index, so a counter tracks how many distinct ads have loaded, and isAdImageDownLoadComplete
 * compares that counter with the list size.
 */
package com.nortetec.bazaar.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.nortetec.bazaar.R;
import com.nortetec.bazaar.engine.data.AdDataBody;
import com.nortetec.bazaar.util.CommonUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ADImageAdapter extends PagerAdapter {

	/**
	 * Number of distinct ad indexes whose non-GIF image finished loading; raised only when an
	 * index is newly added to mDownloadedIndexes.
	 */
	private int mDownloadImageCount = 0;
	/** Ads whose image has loaded, by list index: pages repeat each ad, and each counts once. */
	private Set<Integer> mDownloadedIndexes = new HashSet<Integer>();
	protected ImageLoader mImageLoader;
	protected DisplayImageOptions options;
	private List<? extends AdDataBody> mADList;
	private Context mContext;
	private LayoutInflater mInflater;
	private int mWidth; // 图片宽
	private int mHeight;// 图片高

	public ADImageAdapter(List<? extends AdDataBody> adlist, Context context,
			int width, int height) {
		this.mADList = adlist;
		this.mContext = context;
		this.mWidth = width;
		this.mHeight = height;

		if (mImageLoader == null) {
			mImageLoader = ImageLoader.getInstance();
		}
		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisc(true).resetViewBeforeLoading(true).build();
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		// Integer.MAX_VALUE makes the pager effectively endless; a null or empty list gives zero
		// pages, so instantiateItem's modulo is never reached with a zero size.
		return mADList == null || mADList.size() == 0 ? 0 : Integer.MAX_VALUE;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	public Object getItem(int position) {
		// Example: with three ads, position 7 gives 7 % 3 = 1, the second ad.
		return mADList.get(position % mADList.size());
	}

	public long getItemId(int position) {
		return position;
	}

	public boolean isAdImageDownLoadComplete() {
		// True once every list index has loaded at least once; with three ads, pages 0, 4 and 8
		// cover indexes 0, 1 and 2, giving 3 == 3.
		return mDownloadImageCount == mADList.size();
	}

	public void setDataList(List<? extends AdDataBody> list) {
		// Replaces the list without resetting the download counter or the index set, and without
		// notifying the pager.
		mADList = list;
	}

	@Override
	public Object instantiateItem(ViewGroup collection, int position) {
		// Same modulo mapping as getItem; the index is final so the load listener below can record
		// it.
		final int index = position % mADList.size();
		final AdDataBody item = mADList.get(index);

		View view = mInflater.inflate(R.layout.ad_item, null);
		// 设置ImageView
		SimpleDraweeView icon = (SimpleDraweeView) view
				.findViewById(R.id.adapter_picture_set_img);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				mWidth, mHeight);
		icon.setLayoutParams(layoutParams);
		String path = "";
		if (item instanceof AdDataBody) {
			path = item.getImg();
		}
		String imageUrl = CommonUtils.getValidImageUrl(mContext, path);
		// This is a substring test, so any URL containing ".gif" anywhere is handed to Fresco with
		// animation autoplay.
		if (!TextUtils.isEmpty(imageUrl) && imageUrl.contains(".gif")) {
			// GIF交给Fresco加载并自动播放
			Uri uri = Uri.parse(imageUrl);
			ImageRequest request = ImageRequestBuilder
					.newBuilderWithSource(uri).build();
			DraweeController controller = Fresco.newDraweeControllerBuilder()
					.setImageRequest(request).setAutoPlayAnimations(true)
					.build();
			icon.setController(controller);
		} else {
			mImageLoader.displayImage(imageUrl, new ImageViewAware(icon,
					true), options, new SimpleImageLoadingListener() {
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					// Set.add returns false for an index already present, so a second page showing
					// the same ad, or a reload, does not count twice.
					if (mDownloadedIndexes.add(index)) {
						mDownloadImageCount++;
					}
				}
			});
		}

		// The page view itself is the key handed back to the pager, which is why isViewFromObject
		// compares by identity and destroyItem removes the object directly.
		collection.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup collection, int position, Object view) {
		collection.removeView((View) view);
	}

}
