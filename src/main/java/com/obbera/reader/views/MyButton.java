/*
 * Button that picks one of three bundled Aller typefaces from assets, chosen by the font_style
 * attribute, and applies it to its text.
 */
package com.obbera.reader.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

import com.obbera.reader.R;
import com.obbera.reader.utils.Constants;

public class MyButton extends Button {
	/**
	 * Falls back to regular when the attribute, or the whole attribute set, is absent.
	 */
	private int mTextStyle;
	// Declaring our font.
	private static Typeface mTypeface;

	public MyButton(Context context) {
		this(context, null);
		init(context);
	}

	public MyButton(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		TypedArray styledAttrs = context.obtainStyledAttributes(attrs, R.styleable.fonts);
		mTextStyle = styledAttrs.getInteger(R.styleable.fonts_font_style, Constants.FONT_STYLE_REGULAR);
		init(context);
		styledAttrs.recycle();
	}

	public MyButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray styledAttrs = context.obtainStyledAttributes(attrs, R.styleable.fonts);
		mTextStyle = styledAttrs.getInteger(R.styleable.fonts_font_style, Constants.FONT_STYLE_REGULAR);
		init(context);
		styledAttrs.recycle();
	}

	private void init(Context context) {
		if (!isInEditMode()) {
			// Any value other than light or bold selects the regular font. The typeface field is
			// static, so each new button overwrites the one shared reference and then applies it
			// to itself.
			if (mTextStyle == Constants.FONT_STYLE_LIGHT)
				mTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/Aller_Light.ttf");
			else if (mTextStyle == Constants.FONT_STYLE_BOLD)
				mTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/Aller_Bold.ttf");
			else
				mTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/Aller_Regular.ttf");
			setTypeface(mTypeface);
		}
	}

}
