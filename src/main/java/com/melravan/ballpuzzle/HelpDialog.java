/*
 * Shows the helpdialog layout as a themed dialog, setting the content view in onCreate and nothing
 * more, while MainActivity supplies the close handler.
 */
package com.melravan.ballpuzzle;

import android.app.Dialog;
import android.os.Bundle;

/**
 * The close button is wired by MainActivity.showHelpDialog.
 */
public class HelpDialog extends Dialog {

	public HelpDialog(MainActivity context, int theme) {
		super(context, theme);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.helpdialog);
	}
}
