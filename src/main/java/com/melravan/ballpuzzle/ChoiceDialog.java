/*
 * Shows the choicedialog layout as a themed dialog; onCreate sets only the content view, and
 * MainActivity attaches the button handlers after that.
 */
package com.melravan.ballpuzzle;

import android.app.Dialog;
import android.os.Bundle;

/**
 * The continue, easy, medium and hard buttons are wired by MainActivity.showChoiceDialog.
 */
public class ChoiceDialog extends Dialog {

	public ChoiceDialog(MainActivity context, int theme) {
		super(context, theme);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choicedialog);
	}
}
