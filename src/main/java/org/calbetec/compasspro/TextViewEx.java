package org.calbetec.compasspro;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * A class that extends TextView in order to allow us to have custom font, specified by using an additional attribute.
 */
public class TextViewEx extends AppCompatTextView {
    /**
     * This constructor has no attributes to read, so it always applies the font named by
     * R.string.font_opensans_condlight.
     */
    public TextViewEx(Context context) {
        super(context);

        final String fontPath = context.getText(R.string.font_opensans_condlight).toString();
        Typeface typeface = FontLoader.loadTypeface(context, fontPath);
        setTypeface(typeface);
    }

    public TextViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypefaceFromAttributes(context, attrs);
    }

    public TextViewEx(Context context, AttributeSet attrs,
                      int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setTypefaceFromAttributes(context, attrs);
    }

    /**
     * The font path comes from index 0 of the TextViewEx styleable. If reading or loading it
     * throws, the font chosen by the superclass constructor is kept.
     */
    void setTypefaceFromAttributes(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.TextViewEx);
        try {
            Typeface typeface = FontLoader.loadTypeface(context, ta.getString(0));
            setTypeface(typeface);
        }
        catch (Throwable ignore) {
            // use default font already assigned by TextView constructor
        } finally {
            // The TypedArray must be recycled even when loading throws, which is why this is in
            // finally.
            ta.recycle();
        }
    }
}
