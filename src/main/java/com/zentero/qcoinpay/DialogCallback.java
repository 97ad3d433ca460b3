package com.zentero.qcoinpay;

import android.view.View;

/** Closes the message dialog, and the screen when the message ends the payment. */
final class DialogCallback implements View.OnClickListener {
	final QcoinActivity activity;
	final boolean finishAfter;

	DialogCallback(QcoinActivity activity, boolean finishAfter) {
		this.activity = activity;
		this.finishAfter = finishAfter;
	}

	@Override
	public void onClick(View v) {
		activity.pageManager.closeOverlay();
		if (finishAfter) {
			activity.finish();
		}
	}
}
