package app.core;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obverix.hqdapp.R;

/**
 * Title bar of every screen (layout title_bar): a left area (back by default), the title in the
 * middle and a right area that shows a text or an icon once a screen gives it one.
 */
public class TitleBar extends LinearLayout {

	private LinearLayout leftArea;
	private LinearLayout rightArea;
	private ImageView leftIcon;
	private TextView titleText;
	private TextView rightText;
	private ImageView rightIcon;

	private TitleBarClickListener leftListener;
	private TitleBarClickListener rightListener;

	public TitleBar(Context context) {
		super(context);
		init(context);
	}

	public TitleBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater.from(context).inflate(R.layout.title_bar, this, true);
		leftArea = (LinearLayout) findViewById(R.id.titleLeftArea);
		rightArea = (LinearLayout) findViewById(R.id.titleRightArea);
		leftIcon = (ImageView) findViewById(R.id.titleLeftIcon);
		titleText = (TextView) findViewById(R.id.title);
		rightText = (TextView) findViewById(R.id.titleRightText);
		rightIcon = (ImageView) findViewById(R.id.titleRightIcon);

		// Without a listener of its own the left area closes the screen.
		leftArea.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (leftListener != null) {
					leftListener.onClick();
				} else if (getContext() instanceof Activity) {
					((Activity) getContext()).finish();
				}
			}
		});
		rightArea.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (rightListener != null) {
					rightListener.onClick();
				}
			}
		});
		rightText.setVisibility(View.GONE);
		rightIcon.setVisibility(View.GONE);
	}

	public void setTitle(CharSequence title) {
		titleText.setText(title);
	}

	public void setTitle(int titleId) {
		titleText.setText(titleId);
	}

	/**
	 * false hides the left area, so the screen cannot be left from the title bar.
	 */
	public void setLeftAreaValid(boolean valid) {
		leftArea.setVisibility(valid ? View.VISIBLE : View.INVISIBLE);
		leftArea.setEnabled(valid);
	}

	public void setTitleBackground(int color) {
		setBackgroundColor(color);
	}

	public void setLeftIcon(int resId) {
		leftIcon.setImageResource(resId);
	}

	public void setRightText(String text) {
		rightText.setText(text);
		rightText.setVisibility(View.VISIBLE);
	}

	public void setRightIcon(Drawable icon) {
		rightIcon.setImageDrawable(icon);
		rightIcon.setVisibility(View.VISIBLE);
	}

	/** An icon after the title (a drop-down mark where the title opens a choice). */
	public void setMidIcon(int resId) {
		titleText.setCompoundDrawablesWithIntrinsicBounds(0, 0, resId, 0);
	}

	public void setMidTitleAreaOnClickListener(final TitleBarClickListener listener) {
		titleText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onClick();
			}
		});
	}

	public void setLeftTitleAreaOnClickListener(TitleBarClickListener listener) {
		leftListener = listener;
	}

	public void setRightTitleAreaOnClickListener(TitleBarClickListener listener) {
		rightListener = listener;
	}
}
