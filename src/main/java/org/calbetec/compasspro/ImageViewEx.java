/*
 * Turns a touch-and-hold on the image into repeated onClick calls to the AzimuthListener, faster
 * the longer it is held. ACTION_DOWN posts a runnable that polls every 20 ms and fires a click
 * when enough time has passed since the last one; release or cancel removes it. pressStartTime and
 * lastClickTime are shared by the runnable and release to tell a short tap from a hold.
 */
package org.calbetec.compasspro;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class ImageViewEx extends AppCompatImageView implements View.OnTouchListener
{
	private boolean pressing = false;
	private long pressStartTime = 0;
	private long lastClickTime = 0;
	protected AzimuthListener listener;

	public ImageViewEx(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init(context);
	}

	public ImageViewEx(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context);
	}

	public ImageViewEx(Context context)
	{
		super(context);
		init(context);
	}

	private void init(Context context)
	{
		setOnTouchListener(this);
	}

	private Runnable repeatRunnable = new Runnable()
	{
		public void run()
		{
			if (listener == null)
			{
				// With no listener the runnable returns without posting itself again, so repeating
				// stops until the next press.
				return;
			}
			long pressTime = System.currentTimeMillis() - pressStartTime;
			if (pressTime < 1000)
			{
				// first second: click every 450ms
				if (System.currentTimeMillis() - lastClickTime > 450)
				{
					listener.onClick(ImageViewEx.this);
					lastClickTime = System.currentTimeMillis();
				}
			}
			else if (pressTime < 2000)
			{
				// second: click every 100ms
				if (System.currentTimeMillis() - lastClickTime > 100)
				{
					listener.onClick(ImageViewEx.this);
					lastClickTime = System.currentTimeMillis();
				}
			}
			else
			{ // after two seconds: click every 30ms
				if (System.currentTimeMillis() - lastClickTime > 30)
				{
					listener.onClick(ImageViewEx.this);
					lastClickTime = System.currentTimeMillis();
				}
			}
			postDelayed(this, 20);
		}
	};

	private void press()
	{
		// Both times get the same value; release relies on this equality to see that no repeated
		// click has fired yet.
		pressStartTime = lastClickTime = System.currentTimeMillis();
		pressing = true;
		startRepeat();
	}

	private void cancelRepeat()
	{
		removeCallbacks(repeatRunnable);
	}

	private void startRepeat()
	{
		cancelRepeat();
		post(repeatRunnable);
	}

	protected void release()
	{
		pressing = false;
		// a short press that produced no repeated click yet gives one click
		cancelRepeat();
		// Example: a 200 ms tap never passes the 450 ms gap, so the times stay equal and release
		// fires one click; a 600 ms hold already clicked near 460 ms, so release adds none.
		if ((lastClickTime == pressStartTime) && (listener != null))
			listener.onClick(this);
	}

	public boolean onTouch(View v, MotionEvent event)
	{
		switch (event.getActionMasked())
		{
			case MotionEvent.ACTION_DOWN:
				press();
				break;

			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_POINTER_UP:
				release();
				break;

			case MotionEvent.ACTION_CANCEL:
				// a cancelled gesture stops repeating and gives no click
				pressing = false;
				cancelRepeat();
				break;
		}
		// Returning true consumes the DOWN event, so this view also receives the matching UP or
		// CANCEL.
		return true;
	}

	public void setListener(AzimuthListener listener)
	{
		this.listener = listener;
	}
}
