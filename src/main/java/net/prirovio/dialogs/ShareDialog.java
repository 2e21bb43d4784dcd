/*
 * A dialog with no title bar shows cancel, Facebook and email buttons, passes the click to a
 * listener, then closes itself. newInstance stores the listener through setCallback as a weak
 * reference, and onCreateView sets this fragment as each button's click handler. onClick takes the
 * listener from that reference or, when none was set, from the hosting activity.
 */
package net.prirovio.dialogs;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import java.lang.ref.WeakReference;

import net.prirovio.R;

public class ShareDialog extends DialogFragment implements View.OnClickListener  {

	public static ShareDialog newInstance(ShareDialogCallback callback) {
		ShareDialog frag = new ShareDialog();
		frag.setCallback(callback);
		Bundle args = new Bundle();
		frag.setArguments(args);
		return frag;
	}
	
	/**
	 * Held weakly so the dialog does not keep the listener alive; it stays null if setCallback was
	 * never called.
	 */
	private WeakReference<ShareDialogCallback> _callback;
	private Button _cancelButton;
	private Button _facebookButton;
	private Button _emailButton;
	
	public void setCallback(ShareDialogCallback callback) {
		_callback = new WeakReference<ShareDialogCallback>(callback);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		// Theme 0 keeps the default dialog theme; only the title bar is removed.
		setStyle(DialogFragment.STYLE_NO_TITLE, 0);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.share_dialog, container, false);
		
		_cancelButton = (Button)v.findViewById(R.id.cancelbutton);
		_cancelButton.setOnClickListener(this);
		_facebookButton = (Button)v.findViewById(R.id.facebookbutton);
		_facebookButton.setOnClickListener(this);
		_emailButton = (Button)v.findViewById(R.id.emailbutton);
		// All three buttons share this fragment as their handler, and onClick tells them apart by
		// view id.
		_emailButton.setOnClickListener(this);
	
		return v;
	}
	
	public interface ShareDialogCallback {
		void cancel();
		void shareEmail();
		void shareFacebook();
	}

	@Override
	public void onClick(View v) {
		// A dialog the framework recreated has no callback set; the screen that shows it is the
		// callback then. If the listener has been collected, no callback fires, but the dialog
		// still closes below.
		ShareDialogCallback callback = _callback != null ? _callback.get() : (ShareDialogCallback) getActivity();
		if (callback != null) {
			if (v.getId() == R.id.cancelbutton) {
				callback.cancel();
			} else if (v.getId() == R.id.facebookbutton) {
				callback.shareFacebook();
			} else if (v.getId() == R.id.emailbutton) {
				callback.shareEmail();
			}
		}
		dismiss();
	}	
}
