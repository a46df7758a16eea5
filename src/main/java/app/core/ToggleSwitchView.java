/*
 * Draws an animated on/off switch: a rounded track, a white inner area that shrinks when on, and a
 * knob with a radial shadow that slides between the ends. The state takes four values: resting off
 * (1), animating on (2), animating off (3) and resting on (4). A tap on a resting switch enters an
 * animating state and calls the listener. The default listener answers with transitionTo, which
 * sets the matching resting state and restarts the progress values. onDraw lowers both progress
 * values by 0.1 per frame and places the knob from state minus previousState.
 */
package app.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 开关控件
 */
public class ToggleSwitchView extends View {

	public interface OnStateChangedListener {

		/**
		 * 开关由关闭拨向开启时触发
		 */
		void onTurnOn(ToggleSwitchView toggle);

		/**
		 * 开关由开启拨向关闭时触发
		 */
		void onTurnOff(ToggleSwitchView toggle);
	}

	/**
	 * 关闭后的静止状态
	 */
	private static final int STATE_TURNOFF_NORMAL_STATUS = 1;

	/**
	 * 关-开间的动画过度状态
	 */
	private static final int STATE_TURNON_ANIMATION_STATUS = 2;

	/**
	 * 开-关间的动画过度状态
	 */
	private static final int STATE_TURNOFF_ANIMATION_STATUS = 3;

	/**
	 * 开启后的静止状态
	 */
	private static final int STATE_TURNON_NORMAL_STATUS = 4;

	private float shiftX;

	private float shiftY;
	private float adjustedTravel;

	private float trackBottom;

	private float verticalOffset;

	/**
	 * 圆球移动的距离范围
	 */
	private float travelDistance;

	/**
	 * knob圆球的半径
	 */
	private float radius;

	/**
	 * 轨道左上角顶点的X轴坐标
	 */
	private float offsetX;

	/**
	 * 轨道左上角顶点的Y轴坐标
	 */
	private float offsetY;

	private float trackHeight;

	private float viewWidth;

	private float knobSize;

	private float trackRight;

	private float shadowOffset;

	/**
	 * 圆球的投影宽度
	 */
	private float gradientSize;

	/**
	 * 轨道放大比例
	 */
	private float scaleAnim;

	/**
	 * 轨道内白色区域的最大缩放比例
	 */
	private float scaleFactor;

	private int width;

	private int viewHeight;

	private float anchorX;

	private float anchorY;

	private float centerX;

	private float centerY;

	private float fullWidth;

	/**
	 * 上一次的开关状态
	 */
	private int previousState;

	/**
	 * 当前的开关状态
	 */
	private int state;

	/**
	 * Starts at 1 and falls to 0 over about ten frames; it drives both knob travel and knob
	 * stretch.
	 */
	private float animProgress;

	/**
	 * 圆球阴影的径向渐变
	 */
	private RadialGradient shadowGradient;

	/**
	 * 画笔
	 */
	private final Paint paint = new Paint();

	private final Path trackPath = new Path();

	private final Path knobPath = new Path();

	private final RectF rect = new RectF();

	/**
	 * 边框宽度
	 */
	private float borderWidth;

	/**
	 * 开关回调
	 */
	private OnStateChangedListener listener;

	public ToggleSwitchView(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.state = STATE_TURNOFF_NORMAL_STATUS;
		this.previousState = this.state;
		// The default listener completes each tap by calling transitionTo. A listener set through
		// setOnStateChangedListener must bring the switch to a resting state itself, or the switch
		// stays animating and ignores taps.
		this.listener = new FileUtils(this);
		setLayerType(View.LAYER_TYPE_SOFTWARE, null);
	}

	public ToggleSwitchView(Context context) {
		this(context , null);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// Height is 65% of the given width whatever the height spec says; a 200 px wide view
		// becomes 130 px tall.
		int height = (int) (width * 0.65F);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		this.width = w;
		this.viewHeight = h;
		this.offsetY = 0;
		this.offsetX = 0;
		this.viewWidth = this.width;
		// Example for w=200, h=130: knobSize 118.3, radius ≈ 56.19, borderWidth ≈ 5.92,
		// travelDistance 81.7, shadowOffset ≈ 11.24, adjustedTravel ≈ 70.46, scaleFactor ≈ 0.95,
		// verticalOffset 11.7.
		this.knobSize = this.viewHeight * 0.91F;
		this.fullWidth = this.viewWidth;
		this.trackHeight = knobSize;
		this.centerX = this.viewWidth / 2.0F;
		this.centerY = this.knobSize / 2.0F;
		this.verticalOffset = this.viewHeight - this.knobSize;
		this.shiftX = 0;
		this.shiftY = 0;
		this.trackRight = this.trackBottom = this.knobSize;
		this.gradientSize = this.trackRight;
		float halfKnob = this.knobSize / 2.0F;
		this.radius = 0.95F * halfKnob;
		this.shadowOffset = this.radius * 0.2F;
		this.borderWidth = (halfKnob - this.radius) * 2.0F;
		this.travelDistance = this.fullWidth - this.gradientSize;
		this.adjustedTravel = this.travelDistance - this.shadowOffset;
		this.anchorX = 0;
		this.anchorY = 0;
		this.scaleFactor = 1.0F - this.borderWidth / this.trackHeight;

		// 轨道：两端为半圆
		RectF trackRect = new RectF(0.0F, 0.0F, this.knobSize, this.knobSize);
		// Two 180° arcs on knob-sized squares at each end, joined by close, form a stadium shape
		// across the full width.
		trackPath.reset();
		trackPath.arcTo(trackRect, 90.0F, 180.0F);
		trackRect.left = this.viewWidth - this.knobSize;
		trackRect.right = this.viewWidth;
		trackPath.arcTo(trackRect, 270.0F, 180.0F);
		trackPath.close();

		// rect is the knob's bounding box, inset vertically by half the border width; onDraw
		// rewrites its left and right edges on every frame.
		rect.left = 0.0F;
		rect.right = this.trackRight;
		rect.top = this.borderWidth / 2.0F;
		rect.bottom = this.trackBottom - this.borderWidth / 2.0F;

		// The shadow fades from black at the knob center to transparent at its edge.
		shadowGradient = new RadialGradient(gradientSize / 2.0F, gradientSize / 2.0F, gradientSize / 2.0F,
				Color.BLACK, Color.TRANSPARENT, Shader.TileMode.CLAMP);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		paint.setAntiAlias(true);
		// Colours follow the side the knob is leaving: animating off (3) still paints green and
		// animating on (2) still grey, until a resting state is set.
		boolean isOn = state == STATE_TURNON_NORMAL_STATUS || state == STATE_TURNOFF_ANIMATION_STATUS;

		// 轨道
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(isOn ? 0xFF4CD964 : 0xFFE3E3E3);
		canvas.drawPath(trackPath, paint);

		// Both values drop by 0.1 per draw and clamp at zero, so a value reset to 1 reaches 0
		// after about ten frames.
		scaleAnim = scaleAnim - 0.1F > 0.0F ? scaleAnim - 0.1F : 0.0F;
		animProgress = animProgress - 0.1F > 0.0F ? animProgress - 0.1F : 0.0F;

		// 轨道内的白色区域，开启时缩小，关闭时放大
		float scale = scaleFactor * (isOn ? scaleAnim : 1.0F - scaleAnim);
		// At rest on, scale is 0, so the white area vanishes toward a pivot near the knob's on
		// position. At rest off, scale is scaleFactor about the center, leaving a thin ring of
		// track colour.
		float scaleOffset = (travelDistance + radius - centerX) * (isOn ? 1.0F - scaleAnim : scaleAnim);
		canvas.save();
		canvas.scale(scale, scale, centerX + scaleOffset, centerY);
		paint.setColor(Color.WHITE);
		canvas.drawPath(trackPath, paint);
		canvas.restore();

		// 圆球的水平位置，按状态的变化插值
		canvas.save();
		float progress = animProgress;
		float knobX = 0.0F;
		// Example tap from off: the tap gives 1→2, placing the knob at 0. transitionTo(4) then
		// gives previousState 2 and state 4, which is case 2. There, with travelDistance 81.7 and
		// progress 0.5, the knob sits at 40.85, and it reaches 81.7 as progress hits 0.
		switch (state - previousState) {
			case -3:
				knobX = travelDistance * progress;
				break;
			case -2:
				if (state == STATE_TURNOFF_NORMAL_STATUS) {
					knobX = adjustedTravel * progress;
					break;
				}
				if (state == STATE_TURNON_ANIMATION_STATUS) {
					knobX = travelDistance * progress;
				}
				break;
			// A tap from on gives 4→3 here: the knob starts at travelDistance and eases toward
			// adjustedTravel. transitionTo(1) then gives case -2, which slides it from
			// adjustedTravel to 0.
			case -1:
				if (state == STATE_TURNOFF_ANIMATION_STATUS) {
					knobX = adjustedTravel + (travelDistance - adjustedTravel) * progress;
					break;
				}
				if (state == STATE_TURNOFF_NORMAL_STATUS) {
					knobX = 0.0F;
				}
				break;
			case 1:
				if (state == STATE_TURNON_ANIMATION_STATUS) {
					knobX = 0.0F;
					break;
				}
				if (state == STATE_TURNON_NORMAL_STATUS) {
					knobX = travelDistance - (travelDistance - adjustedTravel) * progress;
				}
				break;
			case 2:
				if (state == STATE_TURNON_NORMAL_STATUS) {
					knobX = travelDistance - travelDistance * progress;
					break;
				}
				if (state == STATE_TURNON_NORMAL_STATUS) {
					knobX = adjustedTravel - adjustedTravel * progress;
				}
				break;
			case 3:
				knobX = travelDistance - travelDistance * progress;
				break;
			// A difference of 0 means a settled state, so the knob sits at the matching end.
			default:
				if (state == STATE_TURNON_NORMAL_STATUS) {
					knobX = travelDistance;
					break;
				}
				if (state == STATE_TURNOFF_NORMAL_STATUS) {
					knobX = 0.0F;
				}
				break;
		}
		// The shadow is drawn lowered by verticalOffset; the knob itself is drawn after
		// translating back up.
		canvas.translate(knobX, verticalOffset);

		// 动画过度状态下圆球被拉伸
		float stretch = (state == STATE_TURNOFF_ANIMATION_STATUS || state == STATE_TURNON_ANIMATION_STATUS)
				? 1.0F - animProgress : animProgress;
		// In animating states stretch rises toward 1 as progress falls, widening the knob's right
		// half by up to shadowOffset. At rest it follows animProgress back to 0.
		knobPath.reset();
		rect.left = borderWidth / 2.0F;
		rect.right = trackRight - borderWidth / 2.0F;
		knobPath.arcTo(rect, 90.0F, 180.0F);
		rect.left = shadowOffset * stretch + borderWidth / 2.0F;
		rect.right = trackRight + shadowOffset * stretch - borderWidth / 2.0F;
		knobPath.arcTo(rect, 270.0F, 180.0F);
		knobPath.close();

		// 圆球阴影
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(0xFF333333);
		paint.setShader(shadowGradient);
		canvas.drawPath(knobPath, paint);
		paint.setShader(null);
		canvas.translate(0.0F, -verticalOffset);

		// 圆球及其边框
		canvas.scale(0.98F, 0.98F, gradientSize / 2.0F, gradientSize / 2.0F);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.WHITE);
		canvas.drawPath(knobPath, paint);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(borderWidth * 0.5F);
		paint.setColor(isOn ? 0xFF4CD964 : 0xFFBFBFBF);
		canvas.drawPath(knobPath, paint);
		canvas.restore();
		// reset clears the stroke settings; anti-aliasing is set again at the start of every
		// frame.
		paint.reset();

		// Redraws keep being requested until both progress values reach zero.
		if (scaleAnim > 0.0F || animProgress > 0.0F) {
			invalidate();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Taps count only in a resting state while at least one progress value is zero.
		if ((state == STATE_TURNON_NORMAL_STATUS || state == STATE_TURNOFF_NORMAL_STATUS)
				&& scaleAnim * animProgress == 0.0F) {
			switch (event.getAction()) {
				// DOWN is consumed so that UP or CANCEL is delivered. The state flips on UP only.
				case MotionEvent.ACTION_DOWN:
					return true;
				case MotionEvent.ACTION_CANCEL:
					break;
				case MotionEvent.ACTION_UP:
					previousState = state;
					if (state == STATE_TURNOFF_NORMAL_STATUS) {
						previousState = state;
						state = STATE_TURNON_ANIMATION_STATUS;
						postInvalidate();
					} else if (state == STATE_TURNON_NORMAL_STATUS) {
						previousState = state;
						state = STATE_TURNOFF_ANIMATION_STATUS;
						postInvalidate();
					}
					// animProgress restarts at 1, and the listener runs after the state change, so
					// it sees state 2 or 3.
					animProgress = 1.0F;
					invalidate();
					if (listener != null) {
						if (state == STATE_TURNON_ANIMATION_STATUS) {
							listener.onTurnOn(this);
							break;
						}
						if (state == STATE_TURNOFF_ANIMATION_STATUS) {
							listener.onTurnOff(this);
						}
					}
					break;
				default:
					break;
			}
		}
		// All other events, including those on a non-resting switch, go to the default View
		// handling.
		return super.onTouchEvent(event);
	}

	/**
	 * Jumps straight to a resting state without restarting animProgress. When progress is already
	 * zero, the knob simply appears at the end for that state difference.
	 */
	public void setState(boolean isOn) {
		int newState = isOn ? STATE_TURNON_NORMAL_STATUS : STATE_TURNOFF_NORMAL_STATUS;
		previousState = state;
		state = newState;
		postInvalidate();
	}

	/**
	 * 以动画切换到开启或关闭的静止状态
	 */
	final synchronized void transitionTo(int newState) {
		// Other values are ignored. scaleAnim restarts only when previousState lies on the
		// opposite side, so the white area animates only for a real change. animProgress restarts
		// on every accepted call.
		if (newState == STATE_TURNON_NORMAL_STATUS || newState == STATE_TURNOFF_NORMAL_STATUS) {
			if (newState == STATE_TURNON_NORMAL_STATUS
					&& (previousState == STATE_TURNOFF_NORMAL_STATUS || previousState == STATE_TURNON_ANIMATION_STATUS)
					|| newState == STATE_TURNOFF_NORMAL_STATUS
					&& (previousState == STATE_TURNON_NORMAL_STATUS || previousState == STATE_TURNOFF_ANIMATION_STATUS)) {
				scaleAnim = 1.0F;
			}
			animProgress = 1.0F;
			previousState = state;
			state = newState;
			postInvalidate();
		}
	}

	public void setOnStateChangedListener(OnStateChangedListener listener) {
		this.listener = listener;
	}
}
