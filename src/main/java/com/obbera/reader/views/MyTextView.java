/*
 * Sets the view's typeface from the font_style value of the fonts styleable, through the static
 * getAllerTypeface that MyEditText also uses; each construction loads the font file from the app's
 * assets again.
 */
package com.obbera.reader.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.obbera.reader.R;
import com.obbera.reader.utils.Constants;

/**
 * TextView drawn in an Aller font picked by index 0 of the fonts attributes, as MyButton is.
 */
public class MyTextView extends TextView {

	public MyTextView(Context context) {
		this(context, null);
	}

	public MyTextView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.textViewStyle);
	}

	public MyTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// In the layout editor the default typeface is kept and no asset is read.
		if (!isInEditMode())
			setTypeface(getAllerTypeface(context, attrs));
	}

	static Typeface getAllerTypeface(Context context, AttributeSet attrs) {
		TypedArray styledAttrs = context.obtainStyledAttributes(attrs, R.styleable.fonts);
		// Without the attribute, or with a value that matches neither the light nor the bold
		// constant, the regular font is used.
		int mTextStyle = styledAttrs.getInteger(R.styleable.fonts_font_style, Constants.FONT_STYLE_REGULAR);
		// The value is read before recycling, since a recycled TypedArray must not be used again.
		styledAttrs.recycle();
		if (mTextStyle == Constants.FONT_STYLE_LIGHT)
			return Typeface.createFromAsset(context.getAssets(), Constants.FONT_NAME_LIGHT);
		else if (mTextStyle == Constants.FONT_STYLE_BOLD)
			return Typeface.createFromAsset(context.getAssets(), Constants.FONT_NAME_BOLD);
		return Typeface.createFromAsset(context.getAssets(), Constants.FONT_NAME_REGULAR);
	}
}
