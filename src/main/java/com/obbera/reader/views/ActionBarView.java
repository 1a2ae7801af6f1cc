/*
 * Header bar that inflates a layout with a left image button, a title and a right image button
 * into itself, and passes taps on the two buttons to one registered OnBarClickListener. The
 * two-argument constructor reads the icons and title from XML attributes before init() applies
 * them. The public setters can change them later at run time.
 */
package com.obbera.reader.views;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obbera.reader.R;
import com.obbera.reader.utils.Utils;

public class ActionBarView extends LinearLayout implements View.OnClickListener {
	private Context mContext;
	private View mView;
	private ImageView mLeftButton, mRightButton;
	private MyTextView txtActivityTitle;
	private int mLeftIconResID;
	private int mRighIconResID;
	private String mTitle;
	private OnBarClickListener mListenerClick;

	public interface OnBarClickListener {
		public void onLeftButtonClicked(View v);

		public void onRightButtonClicked(View v);
	}

	public ActionBarView(Context context) {
		super(context);
		// With no attributes the icon ids stay 0 and the title null, so both buttons start hidden
		// and the title empty.
		init(context);
	}

	public ActionBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray styledAttrs = context.obtainStyledAttributes(attrs, R.styleable.title_bar);
		// Icon id 0 means no icon, so that button is hidden. These must be read before init(),
		// which applies them.
		mLeftIconResID = styledAttrs.getResourceId(R.styleable.title_bar_icon_left, 0);
		mRighIconResID = styledAttrs.getResourceId(R.styleable.title_bar_icon_right, 0);
		mTitle = styledAttrs.getString(R.styleable.title_bar_title);
		init(context);
		styledAttrs.recycle();
	}

	private void init(Context context) {
		mContext = context;
		mView = LayoutInflater.from(context).inflate(R.layout.view_header, this);
		mLeftButton = (ImageView) mView.findViewById(R.id.left);
		mRightButton = (ImageView) mView.findViewById(R.id.right);
		txtActivityTitle = (MyTextView) mView.findViewById(R.id.title);
		// In layout preview only the inflation runs, so attribute icons and title are not applied
		// there and no click handling is wired.
		if (!isInEditMode()) {
			mRightButton.setOnClickListener(this);
			mLeftButton.setOnClickListener(this);
			setLeftIcon(mLeftIconResID);
			setRightIcon(mRighIconResID);
			setActivityTitle(mTitle);
		}
	}

	@Override
	public void onClick(View v) {
		// Taps made before a listener is set, or on any view other than the two buttons, are
		// dropped.
		if (null != mListenerClick) {
			switch (v.getId()) {
			case R.id.left:
				mListenerClick.onLeftButtonClicked(v);
				break;
			case R.id.right:
				mListenerClick.onRightButtonClicked(v);
				break;
			}
		}
	}

	public void setOnBarClickListener(OnBarClickListener listener) {
		mListenerClick = listener;
	}

	public void setActivityTitle(final String title) {
		((Activity) mContext).runOnUiThread(new Runnable() {

			@Override
			public void run() {
				txtActivityTitle.setText(title);
			}
		});
	}

	public void setLeftIcon(final int resID) {
		((Activity) mContext).runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// Id 0 hides the left button; a non-zero id shows it again, as for the right one.
				if (resID == 0) {
					// INVISIBLE rather than GONE keeps the button's space in the layout.
					mLeftButton.setVisibility(INVISIBLE);
				} else {
					mLeftButton.setVisibility(VISIBLE);
					mLeftButton.setImageResource(resID);
				}
			}
		});
	}

	public void setRightIcon(final int resID) {
		((Activity) mContext).runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (resID == 0) {
					mRightButton.setVisibility(INVISIBLE);
				} else {
					mRightButton.setVisibility(VISIBLE);
					mRightButton.setImageResource(resID);
				}
			}
		});
	}

	public void setRightIcon(final String url) {
		((Activity) mContext).runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// Unlike the id overload, this always shows the button, whatever the url. Loading
				// the image into it is left to Utils.displayImage.
				mRightButton.setVisibility(VISIBLE);
				Utils.displayImage(mContext, url, mRightButton);
			}
		});
	}

}
