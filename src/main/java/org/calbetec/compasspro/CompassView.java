package org.calbetec.compasspro;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * Класс <code>CompassView</code> добавляет к экрану компас
 * Компас рисуется с помощью линий.
 */

public class CompassView extends View
{
	private AppPreferences settings = null;

	private String textAzimuth = "";

	private float radius;
	private float centerX;
	private float centerY;
	private float ringStrokeWidth;
	private float halfRingWidth;
	private float markerHeight;
	private float markerHalfWidth;
	private float minorTickLength;
	private float majorTickLength;
	private float padding;
	private float markerOffset;
	private float labelOffset;
	private float cardinalOffset;
	private float labelY;
	private float cardinalY;

	private float declination;
	private float azimuthTarget;
	private float displayedAzimuth;

	private Paint backgroundPaint;
	private Paint ringPaint;
	private Paint markerPaint;
	private Paint tickPaint;
	private Paint majorTickPaint;
	private Paint labelPaint;
	private Paint cardinalPaint;

	/**
	 * Multiples of 30 that are not cardinal points. 0, 90, 180 and 270 are drawn from
	 * cardinalLabels instead.
	 */
	private int[] majorLabelDegrees = new int[]{30, 60, 120, 150, 210, 240, 300, 330};
	private String[] cardinalLabels = new String[]{"N", "E", "S", "W"};

	public int getTargetIncline()
	{
		return targetIncline;
	}

	// угол наклона компаса
	private int targetIncline = 0;

	private AzimuthMode mode = AzimuthMode.GEOGRAPHICAL;

	public String getTextAzimuth()
	{
		return textAzimuth;
	}

	private String[] directionLabels = new String[]{
			"N", "NE", "E", "SE", "S", "SW", "W", "NW"
	};

	// Путь для отрисовки маркера
	private Path markerPath = new Path();
	private long lastFrameTime = System.currentTimeMillis();

	private final int fullCircle = 360;

	/**
	 * There are 36 ten-degree ticks around the circle.
	 */
	private final int majorTickCount = fullCircle / 10;

	private final String tag = "CompassView";

	/**
	 * Each tick takes 4 floats (x0, y0, x1, y1), the layout Canvas.drawLines expects. That gives
	 * 360 one-degree segments.
	 */
	private float[] minorTickPoints = new float[fullCircle * 4];

	private float[] majorTickPoints = new float[majorTickCount * 4];

	/**
	 * Создается объект класса <code>CompassView</code>
	 *
	 * @param context используется для извлечения параметров класса
	 */
	public CompassView(Context context)
	{
		super(context);
		initPaints(context);
	}

	/**
	 * Создается объект класса <code>CompassView</code>
	 *
	 * @param context используется для извлечения параметров класса
	 * @param attrs   указывает на расположение атрибутов, которые использовались при создании класса
	 *                (но на данный момент я не использую эту информацию )
	 */
	public CompassView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initPaints(context);
	}

	/**
	 * Создается объект класса <code>CompassView</code>
	 *
	 * @param context  используется для извлечения параметров класса
	 * @param attrs    указывает на расположение атрибутов, которые использовались при создании класса
	 * @param defStyle (но на данный момент я не использую эту информацию)
	 */
	public CompassView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		initPaints(context);
	}

	/**
	 * Инициализация обсолютных значений размеров и цветов объектов, используемых при рисовании
	 * @param context контекст запрашиваемых ресурсов
	 */

	private void initPaints(Context context)
	{
		// The preferences stay null only before this point. The incline methods still check for
		// null before saving.
		settings = AppPreferences.getInstance(context);
		int colorPrimary = ContextCompat.getColor(context, R.color.colorPrimary);
		int colorAccent = ContextCompat.getColor(context, R.color.colorAccent);
		int red = ContextCompat.getColor(context, R.color.red);
		int background = DisplayUtils.resolveColorAttr(context, R.attr.colorBackground);
		float lineWidth = DisplayUtils.dpToPx(context, 0.5f);
		float strokeWidth = DisplayUtils.dpToPx(context, 1f);
		float labelTextSize = DisplayUtils.spToPx(context, 20f);
		float cardinalTextSize = DisplayUtils.spToPx(context, 25f);
		Typeface lightTypeface = FontLoader.loadTypeface(context, context.getText(R.string.font_roboto_light).toString());
		Typeface thinTypeface = FontLoader.loadTypeface(context, context.getText(R.string.font_roboto_Thin).toString());

		ringStrokeWidth = DisplayUtils.dpToPx(context, 50f);
		halfRingWidth = ringStrokeWidth / 2f;
		markerHeight = DisplayUtils.dpToPx(context, 15f);
		markerHalfWidth = DisplayUtils.dpToPx(context, 9f);
		minorTickLength = DisplayUtils.dpToPx(context, 5f);
		majorTickLength = DisplayUtils.dpToPx(context, 12f);
		labelOffset = DisplayUtils.dpToPx(context, 12f);
		cardinalOffset = DisplayUtils.dpToPx(context, 10f);
		padding = DisplayUtils.dpToPx(context, 24f);
		markerOffset = DisplayUtils.dpToPx(context, 2f);

		ringPaint = new Paint();
		ringPaint.setAntiAlias(true);
		ringPaint.setColor(colorPrimary);
		ringPaint.setStyle(Paint.Style.STROKE);
		ringPaint.setStrokeWidth(ringStrokeWidth);
		backgroundPaint = new Paint();
		backgroundPaint.setAntiAlias(true);
		backgroundPaint.setColor(background);
		backgroundPaint.setStyle(Paint.Style.FILL);


		markerPaint = new Paint();
		markerPaint.setAntiAlias(true);
		markerPaint.setColor(red);
		markerPaint.setStyle(Paint.Style.FILL);

		tickPaint = new Paint();
		tickPaint.setAntiAlias(true);
		tickPaint.setColor(Color.WHITE);
		tickPaint.setStyle(Paint.Style.STROKE);
		tickPaint.setStrokeWidth(lineWidth);

		majorTickPaint = new Paint(tickPaint);
		majorTickPaint.setStrokeWidth(strokeWidth);

		labelPaint = new Paint();
		labelPaint.setAntiAlias(true);
		labelPaint.setColor(Color.WHITE);
		labelPaint.setTextAlign(Paint.Align.CENTER);
		labelPaint.setTypeface(thinTypeface);
		labelPaint.setTextSize(labelTextSize);

		cardinalPaint = new Paint(labelPaint);
		cardinalPaint.setTypeface(lightTypeface);
		cardinalPaint.setTextSize(cardinalTextSize);
	}
	/**
	 * Вычисление <code>radius</code> – размер радиуса компаса
	 * @param width размер экрана
	 * @param height в пикселях
	 * @return размер компаса в пикселях
	 */

	private float computeRadius(float width, float height)
	{
		float availableWidth = width - padding;
		// Half of the smaller side, less room for the marker above the ring. At density 3, with
		// padding 72 px and markerHeight 45 px, a 1080x1600 view gives min(1008, 1600) / 2 - 45 =
		// 459 px.
		float candidate = Math.min(availableWidth, height) / 2f - markerHeight;
		float maxRadiusPx = 35f * getMmInPx();

		// The dial radius is capped at 35 mm, so large screens do not get an oversized compass.
		if (candidate / getMmInPx() > 35f)
		{
			candidate = maxRadiusPx;
		}

		return candidate;
	}

	/**
	 * Вычисляет координаты и заливает в массив <code>minorTickPoints</code> отрезки делений компаса
	 * с шагом 1 градус и в массив <code>majorTickPoints</code> отрезки делений
	 * с шагом 10 градусов
	 * @param radius внешний радиус в пикселях, на котором располагаются деления
	 */
	private void computeTickPoints(float radius)
	{
		// Angle 0 points along +x. Because canvas y grows downward, increasing angles run
		// clockwise.
		for (int degree = 0; degree < fullCircle; degree++)
		{
			int index = degree * 4;
			double angle = Math.toRadians(degree);
			float cos = (float) Math.cos(angle);
			float sin = (float) Math.sin(angle);

			// The segment runs inward from the outer radius by minorTickLength, so every tick
			// touches the outer edge.
			minorTickPoints[index] = centerX + (radius - minorTickLength) * cos;
			minorTickPoints[index + 1] = centerY + (radius - minorTickLength) * sin;
			minorTickPoints[index + 2] = centerX + radius * cos;
			minorTickPoints[index + 3] = centerY + radius * sin;
		}

		for (int i = 0; i < majorTickCount; i++)
		{
			int index = i * 4;
			double angle = Math.toRadians(i * 10f);
			float cos = (float) Math.cos(angle);
			float sin = (float) Math.sin(angle);

			// Ten-degree ticks use the longer majorTickLength, so they reach further inward than
			// the one-degree ticks.
			majorTickPoints[index] = centerX + (radius - majorTickLength) * cos;
			majorTickPoints[index + 1] = centerY + (radius - majorTickLength) * sin;
			majorTickPoints[index + 2] = centerX + radius * cos;
			majorTickPoints[index + 3] = centerY + radius * sin;
		}
	}


	public float normalizeAngle(float angle)
	{
		// Angles between -360 and 0 are shifted up by 360, so -10 becomes 350.
		float positive = angle < 0 ? fullCircle + angle : angle;
		// When the magnitude is above 360 only the remainder is kept, and it keeps its sign. 370
		// gives 10, and -370 gives -10.
		return Math.abs(angle) > fullCircle ? angle % fullCircle : positive;
	}

	/**
	 * Gives current - target along the shorter way around the circle. With target 350 and current
	 * 10 the result is 20, not -340.
	 */
	float angleDifference(float target, float current)
	{
		if (target - current > 180f)
		{
			return fullCircle - target + current;
		}

		if (current - target > 180f)
		{
			return current - fullCircle - target;
		}

		return current - target;
	}

	/**
	 * Runnable определяет задачи которые должны выполниться при перерисове активити
	 *
	 */
	private Runnable animationRunnable = new Runnable()
	{

		public void run()
		{
			int frameTimeMs = (int) (System.currentTimeMillis() - lastFrameTime);
			lastFrameTime = System.currentTimeMillis();
			float step;
			float difference = angleDifference(azimuthTarget, displayedAzimuth);

			// A gap above 25 degrees closes over about 300 ms, and a smaller one over about 550
			// ms.
			if (Math.abs(difference) > 25f)
			{
				// Each frame removes the fraction elapsed/300 of the remaining gap. The factor is
				// clamped to 1, so after a long pause the needle jumps straight to the target
				// instead of overshooting.
				step = frameTimeMs < 300 ? frameTimeMs / 300f : 1f;
			}
			else
			{
				step = frameTimeMs < 550 ? frameTimeMs / 550f : 1f;
			}
			// Subtracting the difference moves displayedAzimuth toward azimuthTarget, wrapping
			// through 0 when that way is shorter.
			displayedAzimuth -= difference * step;
			displayedAzimuth = normalizeAngle(displayedAzimuth);
			// The text shows whole degrees only, because the cast truncates the fraction.
			textAzimuth = String.format(" %d°", (int) displayedAzimuth);

			// The runnable reposts itself every 20 ms until stop() removes it.
			postDelayed(this, 20);
			invalidate();
		}
	};

	/**
	 * Начинается работа таймера, который вызовет перерисовку Runnable
	 */
	public void start()
	{
		targetIncline = settings.getTargetAngle();
		mode = settings.getPole();
		// Removing first keeps only one animation chain alive. Two chains would advance the needle
		// twice per frame.
		removeCallbacks(animationRunnable);
		// в начале убираем отрисовщик, на всякий случай
		post(animationRunnable);
	}

	/**
	 * Отрисовщик Runnable убирается и сама отрисовка.
	 */
	public void stop()
	{
		removeCallbacks(animationRunnable);
	}

	/**
	 * Увеличивает угол указателя на 1 градус и сохраняет его
	 */
	public void incrementIncline()
	{
		targetIncline++;
		// Stepping up from 359 wraps to 0.
		if (targetIncline > (fullCircle - 1))
		{
			targetIncline = 0;
		}
		if (settings != null)
		{
			settings.setTargetAngle(targetIncline);
		}

	}

	public void decrementIncline()
	{
		targetIncline--;
		// Stepping down from 0 wraps to 359.
		if (targetIncline < 0)
		{
			targetIncline = fullCircle - 1;
		}
		if (settings != null)
		{
			settings.setTargetAngle(targetIncline);
		}
	}

	public void rotateToNextCardinal()
	{
		// Moves to the next multiple of 90 above the current value. 45 gives 90, 90 gives 180, and
		// 300 wraps to 0.
		targetIncline += 90;

		if (targetIncline < fullCircle)
		{
			targetIncline = (targetIncline / 90) * 90;
		}
		else
		{
			targetIncline = 0;
		}
		if (settings != null)
		{
			settings.setTargetAngle(targetIncline);
		}
	}

	/**
	 * The number of pixels in one millimetre on this display.
	 */
	protected float getMmInPx()
	{
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, 1, getResources().getDisplayMetrics());
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		// The background disk reaches out to the marker tip, so it clears the area the rotating
		// marker sweeps.
		canvas.drawCircle(centerX, centerY, radius + markerHeight, backgroundPaint);
		canvas.save();
		// The whole dial turns opposite to the heading, which keeps north on the dial pointing
		// north.
		canvas.rotate(-displayedAzimuth, centerX, centerY);

		canvas.save();
		// The marker gets an extra rotation by the user-set incline, nested inside the dial
		// rotation.
		canvas.rotate(targetIncline, centerX, centerY);
		canvas.drawPath(markerPath, markerPaint);
		canvas.restore();

		canvas.drawCircle(centerX, centerY, radius - halfRingWidth, ringPaint);
		// One-degree ticks use the thin paint and ten-degree ticks use the thicker one.
		canvas.drawLines(minorTickPoints, tickPaint);
		canvas.drawLines(majorTickPoints, majorTickPaint);

		for (int degree : majorLabelDegrees)
		{
			canvas.save();
			canvas.rotate(degree, centerX, centerY);
			canvas.drawText(String.valueOf(degree), centerX, labelY, labelPaint);
			canvas.restore();
		}

		for (int i = 0; i < cardinalLabels.length; i++)
		{
			canvas.save();
			canvas.rotate(i * 90, centerX, centerY);
			canvas.drawText(cardinalLabels[i], centerX, cardinalY, cardinalPaint);
			canvas.restore();
		}

		canvas.restore();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int measuredWidth = getMeasuredWidth();
		int measuredHeight = getMeasuredHeight();

		centerX = measuredWidth / 2f;
		centerY = measuredHeight / 2f;
		radius = computeRadius(measuredWidth, measuredHeight);

		computeTickPoints(radius);

		// Labels sit inside the band of the ring, measured from its inner edge.
		labelY = centerY - radius + ringStrokeWidth - labelOffset;
		cardinalY = centerY - radius + ringStrokeWidth - cardinalOffset;

		markerPath.rewind();
		// A triangle whose apex points outward, just beyond the top of the dial.
		markerPath.moveTo(centerX - markerHalfWidth, centerY - radius - markerOffset);
		markerPath.lineTo(centerX, centerY - radius - markerHeight - markerOffset);
		markerPath.lineTo(centerX + markerHalfWidth, centerY - radius - markerOffset);
		markerPath.close();

		setMeasuredDimension(measuredWidth, measuredHeight);

	}

	public void setAzimuth(float azimuth)
	{
		// In GEOGRAPHICAL mode the declination is added to the sensor azimuth. Any mode not listed
		// leaves the previous target unchanged.
		switch (mode)
		{
			case GEOGRAPHICAL:
				azimuthTarget = azimuth + declination;
				break;
			case GEOMAGNETIC:
				azimuthTarget = azimuth;
		}
	}

	public void setDeclination(float declination)
	{
		this.declination = declination;
	}
}
