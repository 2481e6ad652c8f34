/*
 * Shows a read-only list of 50 high scores stored in the "data" shared preferences under
 * "rankscore". onCreate fills mScoreList through getScoreInfos before it builds the adapter, which
 * is backed by that same list. Each row shows a rank label and the score in the asset font. The
 * top three rows also show a gold, silver or copper cup.
 */
package com.melravan.ballpuzzle;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

public class ScoreRankDialog extends Dialog {

	private class LevelInfo {
		int score;
	}

	private class LevelHolder {
		ImageView cupImage;
		TextView rankText;
		TextView scoreText;
	}

	private ArrayList<LevelInfo> mScoreList;
	private int[] scores;
	public MainActivity context;

	public ScoreRankDialog(MainActivity context) {
		super(context);
		this.context = context;
	}

	public ScoreRankDialog(MainActivity context, int theme) {
		super(context, theme);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rankdialog);

		ListView list = (ListView) findViewById(R.id.list);
		mScoreList = new ArrayList<ScoreRankDialog.LevelInfo>();
		// The array length fixes the row count, because getScoreInfos reads exactly this many
		// values.
		scores = new int[50];

		getScoreInfos();
		list.setAdapter(new TableView());

	}

	// Loads the stored space-separated high scores, or zeros if none are saved
	private void getScoreInfos() {

		SharedPreferences settings = context.getSharedPreferences(
				"data", Context.MODE_APPEND);
		String rankscore = settings.getString("rankscore", null);
		if (rankscore == null) {
			for (int i = 0; i < scores.length; i++) {
				scores[i] = 0;
				LevelInfo info = new LevelInfo();
				info.score = scores[i];
				mScoreList.add(info);
			}
			return;
		}
		// The stored string needs at least 50 integer tokens separated by single spaces. Fewer
		// tokens throw ArrayIndexOutOfBoundsException, a non-number throws NumberFormatException,
		// and tokens past the fiftieth are ignored.
		String[] score = rankscore.split(" ");
		for (int i = 0; i < scores.length; i++) {
			scores[i] = Integer.parseInt(score[i]);
			LevelInfo info = new LevelInfo();
			info.score = scores[i];
			mScoreList.add(info);
		}
	}

	private class TableView extends ArrayAdapter<LevelInfo> {
		/**
		 * Loaded once, when the adapter is built, and shared by every row.
		 */
		Typeface typeFace = Typeface.createFromAsset(context.getAssets(),
				"font.ttf");

		public TableView() {
			super(context, R.layout.rankrow, mScoreList);
		}

		@Override
		public boolean isEnabled(int position) {
			// Every row is disabled, so no row reacts to taps.
			return false;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LevelHolder levelHolder = null;
			LevelInfo levelInfo = mScoreList.get(position);
			if (convertView != null) {
				levelHolder = (LevelHolder) convertView.getTag();
			} else {
				convertView = getLayoutInflater().inflate(R.layout.rankrow,
						parent, false);
				levelHolder = new LevelHolder();
				levelHolder.cupImage = (ImageView) convertView
						.findViewById(R.id.cupimage);
				levelHolder.rankText = (TextView) convertView
						.findViewById(R.id.ranktext);
				levelHolder.scoreText = (TextView) convertView
						.findViewById(R.id.scoretext);
				levelHolder.rankText.setTypeface(typeFace);
				levelHolder.scoreText.setTypeface(typeFace);
				convertView.setTag(levelHolder);
			}
			// Position 0 gets gold, 1 gets silver and 2 gets copper, while position 3 and later
			// hide the cup. Both branches set the visibility because a recycled row may still show
			// a cup.
			if (position < 3) {
				if (position == 0)
					levelHolder.cupImage.setBackgroundResource(R.drawable.gold);
				else if (position == 1)
					levelHolder.cupImage
							.setBackgroundResource(R.drawable.silver);
				else
					levelHolder.cupImage
							.setBackgroundResource(R.drawable.copper);
				levelHolder.cupImage.setVisibility(View.VISIBLE);
			} else {
				// INVISIBLE rather than GONE keeps the cup's space in the row.
				levelHolder.cupImage.setVisibility(View.INVISIBLE);
			}
			// Position 0 reads "NO. 1".
			levelHolder.rankText.setText("NO. " + (position + 1));
			levelHolder.scoreText.setText("" + levelInfo.score);
			convertView.setFocusable(false);
			return convertView;
		}

	}

}
