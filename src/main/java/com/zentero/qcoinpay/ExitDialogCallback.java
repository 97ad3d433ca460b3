package com.zentero.qcoinpay;

import android.view.View;

/** Confirm of the exit dialog: give up the payment. */
final class ExitDialogCallback implements View.OnClickListener {
	final QcoinActivity activity;

	ExitDialogCallback(QcoinActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.pageManager.closeOverlay();
		activity.finish();
	}
}
