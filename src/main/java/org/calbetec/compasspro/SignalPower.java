/*
 * Draws five vertical bars as a signal meter and shows the last activeBars of them at full
 * opacity, the rest dimmed. The top of bar i sits at y = i·barStep, so each bar to the right is
 * shorter. onMeasure derives width, spacing and height step from the view size and sets both
 * stroke widths, so drawing needs it first; setSignal maps a value to a bar count and redraws.
 */
package org.calbetec.compasspro;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Класс <code>SignalPower</code> рисует индикатор уровня сигнала из пяти полосок
 */
public class SignalPower extends View
{


	private Paint strokePaint;
	private Paint dimPaint;

	private float baseY = 0;
	private float barStep = 0;
	private float barSpacing = 0;
	private float barAreaHeight = 0;
	private float barWidth = 0;
	private float barOffsetX = 0;
	private final int barCount = 5;
	int activeBars = 0;
	double maxSignal = 80;

	public SignalPower(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initPaints(context);
	}

	public SignalPower(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		initPaints(context);
	}

	public SignalPower(Context context)
	{
		super(context);
		initPaints(context);
	}

	private void initPaints(Context context)
	{
		strokePaint = new Paint();
		strokePaint.setAntiAlias(true);
		strokePaint.setColor(Color.WHITE);
		strokePaint.setStyle(Paint.Style.STROKE);

		dimPaint = new Paint(strokePaint);
		// Alpha 120 out of 255 makes inactive bars faint; the copy keeps white colour and stroke
		// style.
		dimPaint.setAlpha(120);
	}


	@Override
	protected void onDraw(Canvas canvas)
	{
		for (int i = 0; i < barCount; i++)
		{
			float barX = i * barSpacing + barOffsetX;
			float barHeight = i * barStep;

			// With activeBars 2, indices 0 to 2 are dimmed and 3 and 4 are bright.
			if (i < barCount - activeBars)
			{
				canvas.drawLine(barX, baseY, barX, barHeight, dimPaint);
			}
			else
			{
				canvas.drawLine(barX, baseY, barX, barHeight, strokePaint);
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		float width = getMeasuredWidth();
		baseY = getMeasuredHeight();

		// Example: a height of 100 gives barStep 20, so the tops are at 0, 20, 40, 60 and 80;
		// barAreaHeight ends as 80.
		barAreaHeight = baseY * 0.2f;
		barStep = (baseY - barAreaHeight) / 4f;
		barAreaHeight = baseY - barAreaHeight;

		barWidth = (width / barCount) * 0.6f;
		barOffsetX = barWidth / 2f;

		strokePaint.setStrokeWidth(barWidth);
		dimPaint.setStrokeWidth(barWidth);

		// Example: a width of 100 gives barWidth 12, offset 6 and spacing 17.6, so the bar centres
		// run from 6 to 76.4.
		barSpacing = (width - barWidth) / barCount;
		setMeasuredDimension((int) width, (int) baseY);
	}

	void setSignal(double output)
	{
		if (output > maxSignal)
		{
			activeBars = barCount;
		}
		else if (output < 1)
		{
			activeBars = 0;
		}
		else
		{
			// Above maxSignal (80) all five bars light and below 1 none do; otherwise the share is
			// truncated, so 50 gives (int)3.125 = 3 and values from 1 to 15 give 0.
			activeBars = (int) (barCount * (output / maxSignal));
		}
		invalidate();
	}

}
