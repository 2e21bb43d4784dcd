package net.prirovio;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import net.prirovio.factory.MyPandoraFactory;

/**
 * Shows the upgrade notice when the last app check reported a newer version.
 */
public class util {

	/**
	 * Static, so the notice is shown at most once while the process lives.
	 */
	private static boolean _discontinuePopupShown = false;

	public static void showDiscontinuePopupIfTime(final Activity activity) {
		if (_discontinuePopupShown || MyPandoraFactory.INSTANCE.isAppUpToDate(activity)) {
			return;
		}
		_discontinuePopupShown = true;

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(R.string.upgrade_title)
				.setMessage(R.string.upgrade_message)
				.setPositiveButton(R.string.upgrade_yes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent store = new Intent(Intent.ACTION_VIEW,
								Uri.parse("market://details?id=" + activity.getPackageName()));
						activity.startActivity(store);
					}
				})
				.setNegativeButton(R.string.upgrade_no, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
				.show();
	}
}
