package app.core;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.obverix.hqdapp.R;

/**
 * The home-screen advertisement (layout dialog_on_board). It has three looks, chosen by the caller
 * through the containers' visibility: a text tip (textContainer), an image with title and text
 * (imageContainer) and a full image (adImageView). The image looks are shown once their image has
 * loaded; tapping the ad opens linkUrl in WebViewActivity.
 */
public final class AdDialog extends ButtonDialog {

	private Activity activity;

	/** false once the caller finds nothing to show. */
	public boolean enabled = true;
	public String title;
	public String content;
	public String imageUrl;
	public String linkUrl;

	public View imageContainer;
	public View textContainer;
	public ImageView adImageView;
	public ImageView imageView;
	public TextView titleText;
	public TextView contentText;
	public TextView tipTitleText;
	public TextView tipContentText;

	public AdDialog(Activity activity) {
		super(activity);
		this.activity = activity;
		View view = View.inflate(activity, R.layout.dialog_on_board, null);
		super.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		imageContainer = view.findViewById(R.id.on_board_layout_with_icon);
		textContainer = view.findViewById(R.id.on_board_layout_without_icon);
		adImageView = (ImageView) view.findViewById(R.id.on_board_image_only);
		imageView = (ImageView) view.findViewById(R.id.on_board_layout_image);
		titleText = (TextView) view.findViewById(R.id.on_board_layout_title_icon);
		contentText = (TextView) view.findViewById(R.id.on_board_layout_text_icon);
		tipTitleText = (TextView) view.findViewById(R.id.on_board_layout_title_without_icon);
		tipContentText = (TextView) view.findViewById(R.id.on_board_layout_text_without_icon);
		view.findViewById(R.id.on_board_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		view.findViewById(R.id.on_board_layout_button).setOnClickListener(new ClickListener(this));
		imageView.setOnClickListener(new ClickListener(this));
	}

	/**
	 * Opens the ad's link, if it has one, and closes the ad.
	 */
	static final class ClickListener implements View.OnClickListener {
		private final AdDialog dialog;

		ClickListener(AdDialog dialog) {
			this.dialog = dialog;
		}

		@Override
		public void onClick(View v) {
			if (!TextUtils.isEmpty(dialog.linkUrl)) {
				Intent intent = new Intent(dialog.activity, WebViewActivity.class);
				intent.putExtra("url", dialog.linkUrl);
				dialog.activity.startActivity(intent);
			}
			dialog.dismiss();
		}
	}

	/**
	 * Shows the image-with-text ad once its image is there.
	 */
	static final class ImageLoadListener extends SimpleImageLoadingListener {
		private final AdDialog dialog;

		ImageLoadListener(AdDialog dialog) {
			this.dialog = dialog;
		}

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (dialog.enabled && !dialog.activity.isFinishing()) {
				dialog.show();
			}
		}
	}

	/**
	 * Shows the full-image ad once its image is there.
	 */
	static final class ImageLoadListener2 extends SimpleImageLoadingListener {
		private final AdDialog dialog;

		ImageLoadListener2(AdDialog dialog) {
			this.dialog = dialog;
		}

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (dialog.enabled && !dialog.activity.isFinishing()) {
				dialog.show();
			}
		}
	}
}
