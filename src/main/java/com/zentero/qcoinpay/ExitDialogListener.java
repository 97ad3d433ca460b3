package com.zentero.qcoinpay;

import android.view.View;

/** Cancel or close of the exit dialog: stay on the page. */
final class ExitDialogListener implements View.OnClickListener {
	final QcoinActivity activity;

	ExitDialogListener(QcoinActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.pageManager.closeOverlay();
	}
}
