/*
 * Lets a club member change name, e-mail, birthday, gender and password, starting from a Profile
 * handed over through Channel. Birthday and gender live in _birthdayDate and _genderValue rather
 * than in their text views: the picker dialogs write those fields, and showBirthday and showGender
 * only render them. Submit builds a new Profile from the trimmed fields and those two values and
 * passes it to MyPandoraFactory.updateProfile. The password request starts only from that call's
 * success callback. A failure message from either step is shown as a toast, and the screen stays
 * open for another try.
 */
package net.prirovio.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Patterns;
import android.view.Gravity;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import net.prirovio.MyApplication;
import net.prirovio.R;
import net.prirovio.Tab;
import net.prirovio.factory.MyPandoraFactory;
import net.prirovio.model.Profile;
import net.prirovio.service.Channel;

/**
 * Edits the profile MyDetails published in Channel under the key given as "channel_key". Submit
 * checks the fields, updates the profile and then, when a new password is typed, changes the
 * password; the screen closes when all went through.
 */
public class EditMyDetails extends Activity implements View.OnClickListener {
	private TextView _title;
	private View _cancelButton;
	private View _submitButton;

	private EditText _firstname;
	private EditText _lastname;
	private EditText _email;
	private TextView _birthday;
	private TextView _gender;
	private EditText _oldPassword;
	private EditText _newPassword;

	/**
	 * Used only to fill the fields at start; submit sends a newly built Profile and leaves this
	 * one unchanged.
	 */
	private Profile _profile;
	/**
	 * Null until the profile or the date picker supplies a date; submit refuses while it is null.
	 */
	private Date _birthdayDate;
	/**
	 * The gender dialog stores 0 or 1; showGender shows any value other than 0 as female.
	 */
	private int _genderValue;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Init layout
		setContentView(R.layout.editmydetails);

		_profile = (Profile) Channel.INSTANCE.getObject(getIntent().getStringExtra("channel_key"));
		// Without the channel object there is nothing to edit, so the screen closes before any
		// view is wired, and the return keeps the rest of onCreate off a null profile.
		if (_profile == null) {
			finish();
			return;
		}

		// Initialize UI
		getGUIElements();
		setListeners();
		setFont();

		showProfile();

		// Initiate tab
		createTab();
	}

	/**
	 * Initialize tab and set correct type.
	 */
	private void createTab() {
		View myView = findViewById(android.R.id.content).getRootView();
		// Index 3 shows the club tab as selected.
		Tab.INSTANCE.createTab(myView, 3);
	}

	/**
	 * Finding and assigning the layout GUI elements.
	 */
	private void getGUIElements() {
		_title = (TextView) findViewById(R.id.mydetails_title);
		_cancelButton = findViewById(R.id.mydetails_cancel);
		_submitButton = findViewById(R.id.mydetails_submit);

		_firstname = (EditText) findViewById(R.id.mydetails_firstname);
		_lastname = (EditText) findViewById(R.id.mydetails_lastname);
		_email = (EditText) findViewById(R.id.mydetails_email);
		_birthday = (TextView) findViewById(R.id.mydetails_birthday);
		_gender = (TextView) findViewById(R.id.mydetails_gender);
		_oldPassword = (EditText) findViewById(R.id.mydetails_oldpassword);
		_newPassword = (EditText) findViewById(R.id.mydetails_newpassword);
	}

	/**
	 * Set Listeners
	 */
	private void setListeners() {
		_cancelButton.setOnClickListener(this);
		_submitButton.setOnClickListener(this);
		_birthday.setOnClickListener(this);
		_gender.setOnClickListener(this);
	}

	/**
	 * Set the applications typefaces
	 */
	private void setFont() {
		_title.setTypeface(MyApplication.INSTANCE.getApplicationTypeface());

		_firstname.setTypeface(MyApplication.INSTANCE.getApplicationTypefaceThin());
		_lastname.setTypeface(MyApplication.INSTANCE.getApplicationTypefaceThin());
		_email.setTypeface(MyApplication.INSTANCE.getApplicationTypefaceThin());
		_birthday.setTypeface(MyApplication.INSTANCE.getApplicationTypefaceThin());
		_gender.setTypeface(MyApplication.INSTANCE.getApplicationTypefaceThin());
		_oldPassword.setTypeface(MyApplication.INSTANCE.getApplicationTypefaceThin());
		_newPassword.setTypeface(MyApplication.INSTANCE.getApplicationTypefaceThin());
	}

	private void showProfile() {
		_firstname.setText(_profile.getFirstname());
		_lastname.setText(_profile.getLastname());
		_email.setText(_profile.getEmail());

		// If getBirthday gives null, showBirthday leaves the view's text untouched, so the
		// layout's hint stays.
		_birthdayDate = _profile.getBirthday();
		showBirthday();

		_genderValue = _profile.getGender();
		showGender();
	}

	/**
	 * Shown as MyDetails shows it, e.g. 5 March 1990 as "05/03-1990". Without a date the hint
	 * shows.
	 */
	private void showBirthday() {
		if (_birthdayDate != null) {
			Calendar cal = new GregorianCalendar();
			cal.setTime(_birthdayDate);
			int day = cal.get(Calendar.DAY_OF_MONTH);
			// Calendar months count from 0, so March gives 2 and the +1 makes it 3.
			int month = cal.get(Calendar.MONTH) + 1;
			int year = cal.get(Calendar.YEAR);

			_birthday.setText(String.format("%02d/%02d-%d", day, month, year));
		}
	}

	/**
	 * 0 is male and any other value female, as in MyDetails.
	 */
	private void showGender() {
		if (_genderValue == 0) {
			_gender.setText(getString(R.string.gender_male));
		} else {
			_gender.setText(getString(R.string.gender_female));
		}
	}

	@Override
	public void onClick(View view) {
		int vid = view.getId();

		if (vid == R.id.mydetails_cancel) {
			finish();
		} else if (vid == R.id.mydetails_submit) {
			checkAndSubmit();
		} else if (vid == R.id.mydetails_birthday) {
			chooseBirthday();
		} else if (vid == R.id.mydetails_gender) {
			chooseGender();
		}
	}

	/**
	 * Opens on the current birthday, or on today when there is none.
	 */
	private void chooseBirthday() {
		Calendar cal = new GregorianCalendar();
		if (_birthdayDate != null) {
			cal.setTime(_birthdayDate);
		}

		DatePickerDialog dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				// The picker's zero-based monthOfYear matches Calendar's, so it goes to
				// GregorianCalendar unchanged; the resulting time is midnight in the default time
				// zone.
				_birthdayDate = new GregorianCalendar(year, monthOfYear, dayOfMonth).getTime();
				showBirthday();
			}
		}, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
		dialog.setTitle(getString(R.string.editmydetails_choose_birthday));
		dialog.show();
	}

	private void chooseGender() {
		String[] genders = new String[] { getString(R.string.gender_male), getString(R.string.gender_female) };

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.editmydetails_choose_gender));
		builder.setItems(genders, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The list's position is the value: 0 male, 1 female.
				_genderValue = which;
				showGender();
			}
		});
		builder.show();
	}

	private void checkAndSubmit() {
		// Names and e-mail are trimmed but passwords are not, so spaces in a password count.
		String firstname = _firstname.getText().toString().trim();
		String lastname = _lastname.getText().toString().trim();
		final String email = _email.getText().toString().trim();
		final String oldPassword = _oldPassword.getText().toString();
		final String newPassword = _newPassword.getText().toString();

		// The current password is needed only when a new one is typed.
		if (firstname.length() == 0 || lastname.length() == 0 || email.length() == 0 || _birthdayDate == null
				|| (newPassword.length() > 0 && oldPassword.length() == 0)) {
			showMessage(getString(R.string.editmydetails_missingvalue));
			return;
		}

		// A failed match stops here before any request is sent.
		if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
			showMessage(getString(R.string.editmydetails_invalidemail));
			return;
		}

		// Built fresh rather than copied from _profile, so _profile keeps its old values if the
		// update fails.
		Profile profile = new Profile();
		profile.setFirstname(firstname);
		profile.setLastname(lastname);
		profile.setEmail(email);
		profile.setBirthday(_birthdayDate);
		profile.setGender(_genderValue);

		MyPandoraFactory.INSTANCE.updateProfile(profile, new MyPandoraFactory.PasswordCallback() {
			@Override
			public void succeeded() {
				// newPassword was read when submit was tapped, so later edits to the field do not
				// change what is sent.
				if (newPassword.length() > 0) {
					// The profile went first, so the server knows the member by the new e-mail.
					changePassword(email, oldPassword, newPassword);
				} else {
					finish();
				}
			}

			@Override
			public void failed(String msg) {
				// The factory's failure text is shown as it is, and the screen stays open.
				showMessage(msg);
			}
		});
	}

	private void changePassword(String email, String oldPassword, String newPassword) {
		MyPandoraFactory.INSTANCE.updatePassword(email, oldPassword, newPassword, new MyPandoraFactory.PasswordCallback() {
			@Override
			public void succeeded() {
				finish();
			}

			@Override
			public void failed(String msg) {
				// If the profile update succeeded and only this step fails, the screen stays open;
				// a new submit sends the profile again before it retries the password.
				showMessage(msg);
			}
		});
	}

	/**
	 * Shown at the top for a long duration, as the other club screens show their messages.
	 */
	private void showMessage(String message) {
		Toast toast = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG);
		toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
		toast.show();
	}
}
