/*
 * Draws a round button showing an azimuth as text and reports short taps to an AzimuthListener.
 * onTouch records the press time and pressed state. onRelease reports a click only when the finger
 * lifts within clickTimeoutMs. setAngle chooses the text and its size. onDraw paints a darker halo
 * while pressed, the filled and stroked circle, and the text centred on the view, then invalidates
 * itself so it keeps redrawing.
 */
package org.calbetec.compasspro;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class ButtonAzimuth extends View implements View.OnTouchListener {

    private final String label = "Invert Button";
    protected float width = 100;
    protected float height = 100;
    protected Paint strokePaint;
    protected Paint fillPaint;
    protected Paint pressedPaint;
    protected float centerX;
    protected float centerY;
    protected int primaryDarkColor;
    private boolean pressed = false;
    /**
     * Set on ACTION_DOWN; onRelease measures the press duration from it.
     */
    protected Long pressTime;
    /**
     * A release at 300 ms counts as a click; one at 600 ms does not.
     */
    protected final int clickTimeoutMs = 500;
    /**
     * init sets this to half of 54dp, which is 27dp, against a 24dp radius, so the pressed halo
     * extends 3dp past the button.
     */
    protected float pressedRadius = 1;
    protected float radius = 1;
    protected AzimuthListener listener;
    /**
     * Added to centerY to get the text baseline. Half the glyph height below the centre places the
     * glyph's middle on the centre.
     */
    protected float textOffset;
    protected int angle = -1;
    private Paint textPaint;
    private float largeTextSize;
    private float smallTextSize;
    private float digitHalfHeight;
    private float letterHalfHeight;
    private String angleText = "0";

    public ButtonAzimuth(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public ButtonAzimuth(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ButtonAzimuth(final Context context) {
        super(context);
        init(context);
    }

    private void init(final Context context) {
        int colorPrimary = ContextCompat.getColor(context, R.color.colorPrimary);
        primaryDarkColor = ContextCompat.getColor(context, R.color.colorPrimaryDark);

        Typeface typeface = FontLoader.loadTypeface(context, context.getText(R.string.font_opensans_condlight).toString());

        pressedRadius = DisplayUtils.dpToPx(context, 54) * 0.5f;
        radius = DisplayUtils.dpToPx(context, 24);

        smallTextSize = DisplayUtils.spToPx(context, 24);
        largeTextSize = DisplayUtils.spToPx(context, 32);

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(smallTextSize);
        textPaint.setTypeface(typeface);

        Rect bounds = new Rect();
        // The letter height is measured at the small size and the digit height at the large size.
        // The paint is left at the large size to match the initial textOffset.
        textPaint.getTextBounds("W", 0, 1, bounds);
        letterHalfHeight = bounds.height() / 2.0f;

        textPaint.setTextSize(largeTextSize);
        textPaint.getTextBounds("1", 0, 1, bounds);
        digitHalfHeight = bounds.height() / 2.0f;
        textOffset = digitHalfHeight;

        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setColor(0xCCFFFFFF);
        strokePaint.setStrokeWidth(DisplayUtils.dpToPx(context, 1));
        strokePaint.setStyle(Paint.Style.STROKE);

        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setColor(colorPrimary);
        fillPaint.setStyle(Paint.Style.FILL);

        pressedPaint = new Paint();
        pressedPaint.setAntiAlias(true);
        pressedPaint.setColor(primaryDarkColor);
        pressedPaint.setStyle(Paint.Style.FILL);

        setOnTouchListener(this);
    }

    private void onPress() {
        pressTime = System.currentTimeMillis();
        pressed = true;
    }

    protected void onRelease() {
        // pressed is cleared whether or not the press was short enough to count as a click.
        if ((System.currentTimeMillis() - pressTime) < clickTimeoutMs) {
            if (listener != null) {
                listener.onClick(this);
            }
        }
        pressed = false;
    }

    /**
     * The halo is drawn first so the button circle covers its middle. The fill is drawn before the
     * stroke so the outline stays visible.
     */
    @Override
    protected void onDraw(final Canvas canvas) {
        if (pressed) {
            canvas.drawCircle(centerX, centerY, pressedRadius, pressedPaint);
        }
        canvas.drawCircle(centerX, centerY, radius, fillPaint);
        canvas.drawCircle(centerX, centerY, radius, strokePaint);
        canvas.drawText(angleText, centerX, centerY + textOffset, textPaint);

        // Schedules another draw on every frame, so changes to pressed state and angle appear
        // without calling invalidate elsewhere.
        invalidate();
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        this.width = getMeasuredWidth();
        this.height = getMeasuredHeight();

        // The centre comes from the measured size and is used by every drawCircle and drawText
        // call.
        centerX = this.width / 2;
        centerY = this.height / 2;

        setMeasuredDimension((int) this.width, (int) this.height);
    }

    @Override
    public boolean onTouch(final View v, final MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                onPress();
                break;
            case MotionEvent.ACTION_UP:
                onRelease();
                break;
            case MotionEvent.ACTION_CANCEL:
                pressed = false;
                break;
            default:
                break;
        }

        // Consuming every event, including DOWN, is what lets the matching UP reach this listener.
        // CANCEL clears the pressed state without a click.
        return true;
    }

    /**
     * Example: 90 gives "E" at the large size with the digit offset; 45 gives "45" at the small
     * size with the letter offset. 360 is a multiple of 90 but is not a cardinal case, so it shows
     * "360" at the large size.
     */
    public void setAngle(final int angle) {
        switch (angle) {
            case 0:
                angleText = "N";
                break;
            case 90:
                angleText = "E";
                break;
            case 180:
                angleText = "S";
                break;
            case 270:
                angleText = "W";
                break;
            default:
                angleText = String.valueOf(angle);
                break;
        }

        if (angle % 90 == 0) {
            if (textPaint != null) {
                textPaint.setTextSize(largeTextSize);
            }
            textOffset = digitHalfHeight;
        } else {
            if (textPaint != null) {
                textPaint.setTextSize(smallTextSize);
            }
            textOffset = letterHalfHeight;
        }
    }

    /**
     * Null is accepted; onRelease then skips the callback.
     */
    public void setListener(final AzimuthListener listener) {
        this.listener = listener;
    }

}
