/*
 * Shows an exit confirmation dialog over MainActivity that also promotes two randomly chosen apps
 * from the MyApp tables. onCreate wires the buttons, picks two indices into indexs, then attaches
 * a two-row list. The list rows and the click handler both read indexs, so a row opens the same
 * app it shows.
 */
package com.melravan.ballpuzzle;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvator.util.MyApp;

import org.andengine.util.math.MathUtils;

public class ExitDialog extends Dialog {

	public MainActivity context;
	/**
	 * Holds the two MyApp indices for rows 0 and 1. It is set in onCreate before the adapter is
	 * attached, because getView and the click handler both read it.
	 */
	public int[] indexs;

	public ExitDialog(MainActivity context, int theme) {
		super(context, theme);
		this.context = context;
	}

	public ExitDialog(MainActivity context) {
		super(context);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exit_dialog);
		regesterButtons();
		// pick two different apps to promote
		indexs = new int[2];
		indexs[0] = MathUtils.random(0, MyApp.APP_NUM - 1);
		indexs[1] = MathUtils.random(0, MyApp.APP_NUM - 1);
		// Draws again until the second index differs from the first. If MyApp.APP_NUM is below 2,
		// no different value exists and this loop never ends.
		while (indexs[1] == indexs[0])
			indexs[1] = MathUtils.random(0, MyApp.APP_NUM - 1);

		ListView list = (ListView) findViewById(R.id.id_lv_offer);
		list.setAdapter(new TableView(context, R.layout.list_item));

		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// position is the row, 0 or 1, and picks the app index from indexs; the
				// MyApp.intents entry is appended to a market details URI.
				final Intent intent = new Intent(Intent.ACTION_VIEW, Uri
						.parse("market://details?id=" + MyApp.intents
								[indexs[position]]));
				try {
					context.startActivity(intent);
				} catch (final ActivityNotFoundException e) {
					// No store app is installed.
					e.printStackTrace();
				}
				// Runs whether or not the store opened, so the dialog closes in both cases.
				dismiss();
			}
		});
	}
	private void regesterButtons(){
		Button yesBnt = (Button)findViewById(R.id.id_btn_yes);
		yesBnt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Ends the hosting activity itself, not just this dialog.
				context.finish();
				
			}
		});
		
		Button moreBnt = (Button)findViewById(R.id.id_btn_more);
		moreBnt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				context.showMoreApp();
				dismiss();
			}
		});
		
		Button noBnt = (Button)findViewById(R.id.id_btn_no);
		noBnt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
				
			}
		});
		
	}
	/**
	 * Has no members and only gives the adapter an element type, since row data comes from indexs.
	 */
	class AppInfo {
	}
	
	private class TableView extends ArrayAdapter<AppInfo> {

		public TableView(Context context, int textViewResourceId) {
			super(context, textViewResourceId);
		}

		@Override
		public int getCount() {
			// The adapter is built with no items, so the row count is fixed here to match the two
			// entries of indexs.
			return 2;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			AppHolder appHolder = null;
			// A recycled row already carries its AppHolder as its tag, so only new rows are
			// inflated and searched for their views.
			if (convertView != null) {
				appHolder = (AppHolder) convertView.getTag();
			} else {
				convertView = getLayoutInflater().inflate(R.layout.list_item,
						parent, false);
				appHolder = new AppHolder();
				appHolder.appIcon = (ImageView) convertView
						.findViewById(R.id.id_icon);
				appHolder.appName = (TextView) convertView
						.findViewById(R.id.item_title);
				appHolder.appInfo = (TextView) convertView
						.findViewById(R.id.item_desc);

				convertView.setTag(appHolder);

			}

			// Runs for new and recycled rows alike, so a reused row never keeps the previous app's
			// icon or text.
			appHolder.appIcon.setImageResource(MyApp.appId[indexs[position]]);
			appHolder.appName.setText(MyApp.appName[indexs[position]]);
			appHolder.appInfo.setText(MyApp.appInfo[indexs[position]]);

			return convertView;
		}

	}

	class AppHolder {
		ImageView appIcon;
		TextView appName;
		TextView appInfo;
	}

}
