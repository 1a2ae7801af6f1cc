/*
 * Turns a list of Rank beans into leaderboard rows. Each row shows the points with the localized
 * points suffix, the name, the position number, a background chosen by position and an avatar
 * loaded through Utils.displayImage.
 */
package com.obbera.reader.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.obbera.reader.R;
import com.obbera.reader.beans.Rank;
import com.obbera.reader.utils.Utils;
import com.obbera.reader.views.MyTextView;

import java.util.ArrayList;

public class RankAdapter extends ArrayAdapter<Rank> {
	/**
	 * The same list handed to ArrayAdapter, read directly by position in getView.
	 */
	private ArrayList<Rank> ranking;

	public RankAdapter(Context context, int textViewResourceId, ArrayList<Rank> objects) {
		super(context, textViewResourceId, objects);
		ranking = objects;
	}

	@Override
	public int getCount() {
		// A null list gives zero rows, so getView never reads from it.
		return ranking == null ? 0 : super.getCount();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Rank rank = ranking.get(position);
		LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A new row is inflated on every call, and convertView is never reused.
		View v = vi.inflate(R.layout.adapter_ranking, null);

		MyTextView txtNumberOfPoints = (MyTextView) v.findViewById(R.id.points);
		MyTextView txtFullName = (MyTextView) v.findViewById(R.id.name);
		MyTextView txtPosition = (MyTextView) v.findViewById(R.id.rank);
		FrameLayout mRankContainer = (FrameLayout) v.findViewById(R.id.rank_container);
		ImageView imgAvatar = (ImageView) v.findViewById(R.id.imgUserAvatar);

		// Points 120 become "120" followed directly by the R.string.points text, with no space
		// added.
		txtNumberOfPoints.setText(rank.getPoints() + getContext().getString(R.string.points));
		txtFullName.setText(rank.getFull_name());
		txtPosition.setText(String.valueOf(rank.getPosition()));
		// Positions 1, 2 and 3 get rank_4, rank_3 and rank_2. Every other value, including 0 or
		// negative numbers, gets rank_1.
		if (rank.getPosition() == 1)
			mRankContainer.setBackgroundResource(R.drawable.rank_4);
		else if (rank.getPosition() == 2)
			mRankContainer.setBackgroundResource(R.drawable.rank_3);
		else if (rank.getPosition() == 3)
			mRankContainer.setBackgroundResource(R.drawable.rank_2);
		else
			mRankContainer.setBackgroundResource(R.drawable.rank_1);
		System.err.println(rank.getImage());
		
		Utils.displayImage(getContext(), rank.getImage(), imgAvatar);

		return v;
	}
}
