/*
 * Asks for an email address and requests a password reset for it. The submit button and any editor
 * action on the email field both run checkAndSendPasswordRequest. Blank input gets a toast;
 * otherwise the progress bar shows and forgotPassword is called with this activity as the
 * callback. succeeded opens PasswordSent and closes this screen, failed hides the progress and
 * toasts the message, and cancel simply finishes.
 */
package net.prirovio.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import net.prirovio.MyApplication;
import net.prirovio.R;
import net.prirovio.Tab;
import net.prirovio.factory.MyPandoraFactory;

public class ForgotPassword extends Activity implements View.OnClickListener, MyPandoraFactory.PasswordCallback,
		TextView.OnEditorActionListener {
	// GUI
	private ProgressBar _progress;
	
	private TextView _title;
	private TextView _description;
	private EditText _email;
	private ImageView _cancelButton;
	private ImageView _submitButton;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forgot_password);
		
		getGUIElements();
		setListeners();
		setFont();

		// Hidden until a request is sent; both callbacks hide it again.
		_progress.setVisibility(View.GONE);
		
		createTab();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	private void createTab() {
		Tab.INSTANCE.createTab(findViewById(android.R.id.content).getRootView(), 3);
	}

	
	private void getGUIElements() {
		// Forgot password
		_title = (TextView) findViewById(R.id.password_title);
		_description = (TextView) findViewById(R.id.password_description);
		_email = (EditText) findViewById(R.id.password_email);
		
		_cancelButton = (ImageView) findViewById(R.id.password_cancel);
		_submitButton = (ImageView) findViewById(R.id.password_submit);

		_progress = (ProgressBar) findViewById(R.id.progress);

	}

	
	private void setListeners() {

		_cancelButton.setOnClickListener(this);
		_submitButton.setOnClickListener(this);
		
		_email.setOnEditorActionListener(this);
	}

	private void setFont() {

		// Forgot password
		_title.setTypeface(MyApplication.INSTANCE.getApplicationTypeface());
		_description.setTypeface(MyApplication.INSTANCE.getApplicationTypefaceThin());
		_email.setTypeface(MyApplication.INSTANCE.getApplicationTypefaceThin());
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Forgot password
		if (id == R.id.password_cancel) {
			finish();
		} else if (id == R.id.password_submit) {
			checkAndSendPasswordRequest();
		}
	}
	
	/**
	 * The trim applies only to the emptiness check, so whitespace alone is rejected but the
	 * untrimmed text is what gets sent.
	 */
	private void checkAndSendPasswordRequest() {
		// Check that email is not empty
		if (_email.getText().toString().trim().length() > 0) {
			_progress.setVisibility(View.VISIBLE);
			
			// Send password
			MyPandoraFactory.INSTANCE.forgotPassword(_email.getText().toString(), this);
		} else {
			Toast toast = Toast.makeText(getApplicationContext(), getText(R.string.password_email_missing), Toast.LENGTH_LONG);
			toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
			toast.show();
		}
	}

	@Override
	public void succeeded() {
		_progress.setVisibility(View.GONE);
		Intent intent = new Intent(getApplicationContext(), PasswordSent.class);
		// Finishing after the start keeps this form off the back stack once the request succeeds.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}

	@Override
	public void failed(String msg) {
		_progress.setVisibility(View.GONE);
		// msg comes straight from the failure callback and is shown as is.
		Toast toast = Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG);
		toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.show();
	}
	

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		checkAndSendPasswordRequest();
		return true;
	}
}
