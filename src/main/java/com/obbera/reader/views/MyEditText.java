package com.obbera.reader.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * EditText drawn in the Aller font that the fonts attributes pick, as MyTextView is.
 */
public class MyEditText extends EditText {

	public MyEditText(Context context) {
		this(context, null);
	}

	public MyEditText(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.editTextStyle);
	}

	public MyEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		if (!isInEditMode())
			setTypeface(MyTextView.getAllerTypeface(context, attrs));
	}
}
