/*
 * Displays a list of banner images, one row per BannerAdvBean, loading each picture by its URL
 * through Universal Image Loader. getView builds a row the first time and reuses it after that: a
 * FrameLayout holds an inflated child with an image and a cover, and a ViewHolder is kept in the
 * row's tag. Each bind stores the current bean on the image view, and the one click listener
 * attached at creation reads the bean from there. A click opens WebViewActivity with the bean's
 * link when its picType is "1" and the link is not empty.
 */
package app.core;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.obverix.haoqidai.doman.BannerAdvBean;
import com.obverix.hqdapp.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

import java.util.ArrayList;

public final class BannerAdapter extends BaseAdapter {
	private final int maxCount;
	private int itemWidth;
	private ArrayList<BannerAdvBean> banners;
	private MainActivity context;
	/**
	 * Sized from maxCount in the constructor, so it always has 100 entries whatever the number of
	 * banners; nothing in this class reads it.
	 */
	public boolean[] flags;
	private DisplayImageOptions displayOptions;

	public BannerAdapter(ArrayList<BannerAdvBean> banners, MainActivity context, int itemWidth) {
		this.maxCount = 100;
		this.banners = banners;
		this.context = context;
		this.itemWidth = itemWidth;

		this.flags = new boolean[this.maxCount];
		// The one set of display options shared by every row: the default banner drawable shows
		// while a picture loads and when it fails, results are cached in memory and on disk, and
		// RGB_565 decodes at two bytes per pixel with no alpha.
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
		builder.showImageOnLoading(R.drawable.banner_default_1);
		builder.showImageOnFail(R.drawable.banner_default_1);
		builder.cacheInMemory(true);
		builder.cacheOnDisk(true);
		Bitmap.Config bitmapConfig = Bitmap.Config.RGB_565;
		if (bitmapConfig == null) {
			throw new IllegalArgumentException("bitmapConfig can't be null");
		}

		builder.bitmapConfig(bitmapConfig);
		this.displayOptions = builder.build();
	}

	public final int getCount() {
		return this.banners.size();
	}

	public final Object getItem(int position) {
		return banners.get(position);
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	public final View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		FrameLayout rootView;
		if (convertView != null) {
			viewHolder = (ViewHolder) convertView.getTag();
			rootView = (FrameLayout) convertView;
		} else {
			rootView = new FrameLayout(context);
			ViewGroup.LayoutParams params = rootView.getLayoutParams();
			// A fixed 64:31 width-to-height ratio using integer division, so the height is rounded
			// down: width 640 gives 310, and width 100 gives 3100 / 64 = 48.
			int itemHeight = (itemWidth * 31) / 64;
			if (params == null) {
				params = new AbsListView.LayoutParams(itemWidth, itemHeight);
			}
			params.width = itemWidth;
			params.height = itemHeight;
			rootView.setLayoutParams(params);

			viewHolder = new ViewHolder();
			View childView = View.inflate(context, R.layout.child_special_offer, null);
			viewHolder.image = (ImageView) childView.findViewById(R.id.special_offer_image);
			viewHolder.cover = (ImageView) childView.findViewById(R.id.special_offer_cover);
			rootView.addView(childView);

			final BannerAdapter adapter = this;
			viewHolder.image.setOnClickListener(new DebouncedClickListener() {
				@Override
				public void onDebouncedClick(View v) {
					if (null == adapter.banners)
						return;
					if (0 == adapter.banners.size())
						return;

					BannerAdvBean adv = (BannerAdvBean) v.getTag();
					if ("1".equals(adv.getPicType()) && !TextUtils.isEmpty(adv.getLinkUrl())) {
						Intent intent = new Intent(adapter.context, WebViewActivity.class);
						intent.putExtra("url", adv.getLinkUrl());
						adapter.context.startActivity(intent);
					}
				}
			});

			viewHolder.animator = new FadeScaleAnimator(rootView, viewHolder);

			rootView.setTag(viewHolder);
		}

		// Runs for both new and reused rows, so the tag, the picture and the cover state always
		// match the current position.
		BannerAdvBean data = this.banners.get(position);
		viewHolder.image.setTag(data);
		ImageLoader.getInstance().displayImage(data.getPicUrl(), new ImageViewAware(viewHolder.image),
				this.displayOptions, null);
		// Hides the cover on every bind, so a reused row does not keep the cover state from its
		// last position.
		viewHolder.cover.setVisibility(View.GONE);
		return rootView;
	}

	final class ViewHolder {
		ImageView image;
		ImageView cover;
		BannerAdapter.FadeScaleAnimator animator;
		private BannerAdapter adapter;

		ViewHolder() {
			this.adapter = BannerAdapter.this;
		}
	}

	public final class FadeScaleAnimator {
		private Handler handler;
		private BannerAdapter adapter;
		private Runnable animation;
		private FrameLayout layout;

		public FadeScaleAnimator(final FrameLayout layout, final BannerAdapter.ViewHolder holder) {
			this.adapter = BannerAdapter.this;
			this.handler = new Handler();
			this.animation = null;
			this.layout = null;
			this.layout = layout;
			// Builds a new AnimatorSet each time it runs: the cover fades from 1 to 0 over 750 ms
			// while the row scales from 0.6 through 0.8 to 1.0 on both axes over 500 ms.
			this.animation = new Runnable() {
				public final void run() {
					AnimatorSet animators = new AnimatorSet();
					ObjectAnimator alpha = ObjectAnimator.ofFloat(holder.cover, "alpha", new float[] { 1.0F, 0.0F })
							.setDuration(750L);
					ObjectAnimator scalex = ObjectAnimator.ofFloat(layout, "scaleX", new float[] { 0.6F, 0.8F, 1.0F })
							.setDuration(500L);
					ObjectAnimator scaley = ObjectAnimator.ofFloat(layout, "scaleY", new float[] { 0.6F, 0.8F, 1.0F })
							.setDuration(500L);
					animators.playTogether(new Animator[] { alpha, scalex, scaley });
					animators.start();
				}
			};
		}
	}
}
