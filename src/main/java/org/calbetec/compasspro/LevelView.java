/*
 * Draws a spirit level: two crossing lines and a bubble whose position follows the device tilt.
 * setTilt only stores target angles. A runnable posted by start() runs every 20 ms, moves
 * currentX/currentY part of the way toward the targets, turns them through sine into a pixel
 * offset and invalidates. Bubble offsets stay zero until onMeasure sets maxBubbleOffset, and
 * stop() removes the runnable.
 */
package org.calbetec.compasspro;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

/**
 * Класс <code>LevelView</code> рисует уровень: два взаимно перпендикулярных отрезка
 * и пузырек, смещающийся в зависимости от наклона
 */
public class LevelView extends View
{
	/**
	 * Each line spans 80 % of the smaller side of the view.
	 */
	private final float lineRatio = 0.8f;
	/**
	 * The translucent outer bubble radius is 40 % of half a line, and the same value caps how far
	 * the bubble can move.
	 */
	private final float dotRatio = 0.4f;

	private float top;
	private float left;
	private float centerX;
	private float centerY;
	private float lineLength;
	private float outerRadius;
	private float innerRadius;
	private float maxBubbleOffset;
	private float bubbleOffsetX;
	private float bubbleOffsetY;
	private float currentX;
	private float currentY;
	private float targetX;
	private float targetY;
	private Paint dotPaint;
	private Paint linePaint;
	private Paint outerPaint;

	private int width;
	private int height;

	private long lastFrameTime = System.currentTimeMillis();

	public LevelView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initPaints(context);
	}

	public LevelView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		initPaints(context);
	}

	/**
	 * Создается объект класса <code>LevelView</code>
	 *
	 * @param context specifies the activity
	 */

	public LevelView(Context context)
	{
		super(context);
		initPaints(context);
	}

	/**
	 * Создаются объекты для рисования
	 *
	 * @param context specifies the activity
	 */

	private void initPaints(Context context)
	{
		float strokeWidth = DisplayUtils.dpToPx(context, 0.7f);
		float bubbleRadius = DisplayUtils.dpToPx(context, 1f);
		int colorDot = DisplayUtils.resolveColorAttr(context, R.attr.colorLevel);
		int colorFill = ContextCompat.getColor(context, R.color.colorPrimary);

		linePaint = new Paint();
		linePaint.setAntiAlias(true);
		linePaint.setColor(colorDot);
		// setColor replaces the whole ARGB value, so the alpha of 70 out of 255 has to be set
		// after it.
		linePaint.setAlpha(70);
		linePaint.setStrokeWidth(strokeWidth);
		linePaint.setStyle(Paint.Style.STROKE);

		// The inner dot stays 1 dp whatever the view size, while the outer circle scales in
		// onMeasure.
		innerRadius = bubbleRadius;
		dotPaint = new Paint();
		dotPaint.setAntiAlias(true);
		dotPaint.setColor(colorFill);
		dotPaint.setStyle(Paint.Style.FILL);

		outerPaint = new Paint();
		outerPaint.setAntiAlias(true);
		outerPaint.setColor(colorDot);
		outerPaint.setAlpha(70);
		outerPaint.setStyle(Paint.Style.FILL);
	}

	/**
	 * Runnable определяет задачи которые должны выполниться при перерисовке активити
	 */
	private Runnable animationRunnable = new Runnable()
	{
		public void run()
		{
			final float movementDurationThreshold = 300f;
			final float stillDurationTarget = 700f;
			final float bigDiffThreshold = 25f;

			float movementSmoothingFactor;

			// Frame time is measured between runs; it is nominally 20 ms but grows when the
			// runnable is delayed.
			int diffTime = (int) (System.currentTimeMillis() - lastFrameTime);
			lastFrameTime = System.currentTimeMillis();
			float deltaX = targetX - currentX;
			float deltaY = targetY - currentY;
			// Example with a 20 ms frame: a 30° gap uses 20/300, moving 2° this frame, while a 10°
			// gap uses 20/700, about 0.29°; a frame of 300 ms or more (700 ms for small gaps)
			// jumps straight to the target.
			if (Math.abs(deltaX) > bigDiffThreshold || Math.abs(deltaY) > bigDiffThreshold)
			{
				movementSmoothingFactor = diffTime < movementDurationThreshold ? diffTime / movementDurationThreshold : 1f;
			}
			else
			{
				movementSmoothingFactor = diffTime < stillDurationTarget ? diffTime / stillDurationTarget : 1f;
			}
			currentX += deltaX * movementSmoothingFactor;
			currentY += deltaY * movementSmoothingFactor;
			// Axes are swapped: tilt around X moves the bubble vertically and tilt around Y moves
			// it horizontally with its sign flipped. Example: currentX of 30° gives sin 0.5, so
			// the bubble sits half of maxBubbleOffset below centre.
			double sinX = Math.sin(Math.toRadians(currentX));
			double sinY = -Math.sin(Math.toRadians(currentY));
			bubbleOffsetY = (float) (sinX * maxBubbleOffset);
			bubbleOffsetX = (float) (sinY * maxBubbleOffset);
			postDelayed(this, 20);
			invalidate();
		}
	};

	public void start()
	{
		removeCallbacks(animationRunnable);
		// Removing first keeps a single copy of the runnable queued even if start() is called
		// twice.
		post(animationRunnable);
	}

	void setTilt(float tiltAroundX, float tiltAroundY)
	{
		targetX = tiltAroundX;
		targetY = tiltAroundY;
	}

	public void stop()
	{
		removeCallbacks(animationRunnable);
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		canvas.drawLine(centerX, top, centerX, top + lineLength, linePaint);
		canvas.drawLine(left, centerY, left + lineLength, centerY, linePaint);
		// The translucent circle is drawn before the dot so the dot stays on top.
		canvas.drawCircle(centerX + bubbleOffsetX, centerY + bubbleOffsetY, outerRadius, outerPaint);
		canvas.drawCircle(centerX + bubbleOffsetX, centerY + bubbleOffsetY, innerRadius, dotPaint);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		width = getMeasuredWidth();
		height = getMeasuredHeight();

		centerX = width / 2f;
		centerY = height / 2f;
		lineLength = Math.min(width, height) * lineRatio;
		float halfLine = lineLength / 2f;
		top = centerY - halfLine;
		left = centerX - halfLine;
		// Example: a 200×300 view gives lineLength 160, halfLine 80, and outerRadius and
		// maxBubbleOffset 32.
		outerRadius = halfLine * dotRatio;
		maxBubbleOffset = outerRadius;

		setMeasuredDimension(width, height);
	}

}
