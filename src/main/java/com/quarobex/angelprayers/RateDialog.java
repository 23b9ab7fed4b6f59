package com.quarobex.angelprayers;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * Asks the user to rate the app. Each choice is handed to MainActivity.getResultFromRateDialog:
 * 1 rate now, 2 not now, 3 never ask again, 0 when the dialog is dismissed without a choice.
 */
public class RateDialog extends DialogFragment implements DialogInterface.OnClickListener {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new AlertDialog.Builder(getActivity())
			.setTitle(R.string.rate_title)
			.setMessage(R.string.rate_message)
			.setPositiveButton(R.string.rate_now, this)
			.setNeutralButton(R.string.rate_later, this)
			.setNegativeButton(R.string.rate_never, this)
			.create();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch (which) {
		case DialogInterface.BUTTON_POSITIVE:
			sendResult(1);
			break;
		case DialogInterface.BUTTON_NEUTRAL:
			sendResult(2);
			break;
		case DialogInterface.BUTTON_NEGATIVE:
			sendResult(3);
			break;
		}
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		sendResult(0);
	}

	private void sendResult(int result) {
		((MainActivity) getActivity()).getResultFromRateDialog(result);
	}
}
