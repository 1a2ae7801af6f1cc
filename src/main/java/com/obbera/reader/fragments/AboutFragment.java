/*
 * Shows the about text, rendered from an HTML string resource, in a scrollable text view. On every
 * resume it broadcasts a fragment_argument_title intent carrying its title and menu position 2.
 */
package com.obbera.reader.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obbera.reader.R;
import com.obbera.reader.utils.Utils;
import com.obbera.reader.views.MyTextView;

public class AboutFragment extends Fragment
{
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		ViewGroup rootView = (ViewGroup) inflater.inflate(
				R.layout.fragment_about, container, false);
		init(rootView);
		return rootView;
	}

	private void init(ViewGroup rootView)
	{
		MyTextView mAboutTextView = (MyTextView) rootView.findViewById(R.id.about_text);
		mAboutTextView.setText(Html.fromHtml(getString(R.string.about_text)));
		// Lets the text view scroll its own content, because the rendered HTML can be taller than
		// the view.
		mAboutTextView.setMovementMethod(new ScrollingMovementMethod());
	}

	@Override
	public void onResume()
	{
		super.onResume();
		Intent mIntent = new Intent("fragment_argument_title");
		mIntent.putExtra("title", getString(R.string.side_menu_about));
		mIntent.putExtra("position", 2);
		Utils.sendBroadcast(getActivity(), mIntent);
	}
}
