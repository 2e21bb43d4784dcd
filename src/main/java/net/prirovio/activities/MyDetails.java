/*
 * Displays the signed-in user's profile read-only and lets the user edit it or log out. onCreate
 * binds views, listeners and fonts and keeps the edit button disabled. Each onResume shows the
 * progress bar and asks MyPandoraFactory for the profile, which answers through the
 * ProfileCallback methods profile and profileFailed. A delivered profile fills the text fields and
 * is kept in _profile, which the edit action hands to EditMyDetails through the shared Channel;
 * logout signs out of Facebook and the factory, then opens Login.
 */
package net.prirovio.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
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
import net.prirovio.service.PreferenceService;
import net.prirovio.social.MyFacebook;

public class MyDetails extends Activity implements View.OnClickListener, MyPandoraFactory.ProfileCallback  {
	private TextView _title;
	private ImageView _cancelButton;
	private TextView _cancelText;
	private ImageView _editButton;
	private TextView _editText;
	private Button _logoutButton;
	/**
	 * Last profile delivered by the factory; null until the first load succeeds and again after a
	 * failure, and the edit action does nothing while it is null.
	 */
	private Profile _profile;
	
	private TextView _firstnameLabel;
	private TextView _lastnameLabel;
	private TextView _birthdayLabel;
	private TextView _genderLabel;
	private TextView _emailLabel;
	private TextView _countryLabel;
	
	private TextView _firstname;
	private TextView _lastname;
	private TextView _birthday;
	private TextView _gender;
	private TextView _email;
	private TextView _country;
	
	private ProgressBar _progress;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Init layout
		setContentView(R.layout.mydetails);
		
		// Initialize UI
		getGUIElements();
		setListeners();
		setFont();
	
		_progress.setVisibility(View.GONE);
		// Edit stays disabled until profile() delivers data, so it cannot be pressed before there
		// is anything to edit.
		_editButton.setEnabled(false);
		
		// Initiate tab
		createTab();
	}
	
	@Override
	public void onResume() {
		super.onResume();

		// Show load indicator
		_progress.setVisibility(View.VISIBLE);
		
		// Get data for view
		MyPandoraFactory.INSTANCE.getProfile(this);
	}
	
	/**
	 * Initialize tab and set correct type.
	 */
	private void createTab() {
		View myView = findViewById(android.R.id.content).getRootView();
		Tab.INSTANCE.createTab(myView, 3);
	}
	
	/**
	 * Finding and assigning the layout GUI elements.
	 */
	private void getGUIElements() {
		_title = (TextView) findViewById(R.id.mydetails_title);
		_cancelButton = (ImageView) findViewById(R.id.mydetails_cancel);
		_editButton = (ImageView) findViewById(R.id.mydetails_edit);
		_logoutButton = (Button) findViewById(R.id.mydetails_logout);
		
		_firstnameLabel = (TextView) findViewById(R.id.mydetails_firstname_label);
		_lastnameLabel = (TextView) findViewById(R.id.mydetails_lastname_label);
		_birthdayLabel = (TextView) findViewById(R.id.mydetails_birthday_label);
		_genderLabel = (TextView) findViewById(R.id.mydetails_gender_label);
		_emailLabel = (TextView) findViewById(R.id.mydetails_email_label);
		_countryLabel = (TextView) findViewById(R.id.mydetails_country_label);
		
		_firstname = (TextView) findViewById(R.id.mydetails_firstname);
		_lastname = (TextView) findViewById(R.id.mydetails_lastname);
		_birthday = (TextView) findViewById(R.id.mydetails_birthday);
		_gender = (TextView) findViewById(R.id.mydetails_gender);
		_email = (TextView) findViewById(R.id.mydetails_email);
		_country = (TextView) findViewById(R.id.mydetails_country);
		
		_cancelText = (TextView) findViewById(R.id.mydetails_cancel_title);
		_editText = (TextView) findViewById(R.id.mydetails_edit_title);
		
		_progress = (ProgressBar) findViewById(R.id.progress);
	}
	
	/**
	 * Set Listeners
	 */
	private void setListeners() {
		_cancelButton.setOnClickListener(this);
		_editButton.setOnClickListener(this);
		_logoutButton.setOnClickListener(this);
		
		_birthday.setOnClickListener(this);
		// Birthday and gender route their clicks to onClick as well, which only acts on the
		// cancel, edit and logout ids.
		_gender.setOnClickListener(this);
	}
	
	/**
	 * Set the applications typefaces
	 */
	private void setFont() {
		// Set font
		_title.setTypeface(MyApplication.INSTANCE.getApplicationTypeface());
		_logoutButton.setTypeface(MyApplication.INSTANCE.getApplicationTypeface());
		
		_firstnameLabel.setTypeface(MyApplication.INSTANCE.getApplicationTypefaceThin());
		_lastnameLabel.setTypeface(MyApplication.INSTANCE.getApplicationTypefaceThin());
		_birthdayLabel.setTypeface(MyApplication.INSTANCE.getApplicationTypefaceThin());
		_genderLabel.setTypeface(MyApplication.INSTANCE.getApplicationTypefaceThin());
		_emailLabel.setTypeface(MyApplication.INSTANCE.getApplicationTypefaceThin());
		_countryLabel.setTypeface(MyApplication.INSTANCE.getApplicationTypefaceThin());
		
		_firstname.setTypeface(MyApplication.INSTANCE.getApplicationTypefaceThin());
		_lastname.setTypeface(MyApplication.INSTANCE.getApplicationTypefaceThin());
		_birthday.setTypeface(MyApplication.INSTANCE.getApplicationTypefaceThin());
		_gender.setTypeface(MyApplication.INSTANCE.getApplicationTypefaceThin());
		_email.setTypeface(MyApplication.INSTANCE.getApplicationTypefaceThin());
		_country.setTypeface(MyApplication.INSTANCE.getApplicationTypefaceThin());
		
		_cancelText.setTypeface(MyApplication.INSTANCE.getApplicationTypefaceThin());
		_editText.setTypeface(MyApplication.INSTANCE.getApplicationTypefaceThin());
	}

	@Override
	public void onClick(View view) {
		int vid = view.getId();
		
		// Cancel just finishes this screen, returning to whatever launched it.
		if(vid == R.id.mydetails_cancel) {
			finish();
		} else if (vid == R.id.mydetails_edit) {
			// Change screen
			if(_profile != null) {
				Intent nextScreen = new Intent(getApplicationContext(), EditMyDetails.class);
				nextScreen.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// The extra names the Channel key under which the profile is stored on the next
				// line, so EditMyDetails can look it up by that key.
				nextScreen.putExtra("channel_key", "profile");
				Channel.INSTANCE.add("profile", _profile);
				startActivity(nextScreen);
				overridePendingTransition(0, 0);
			}
		} else if(vid == R.id.mydetails_logout) {
			// Log out of Facebook
			MyFacebook fb = new MyFacebook();
			// Facebook is logged out before the factory session; Login is then started with
			// CLEAR_TOP, which closes the activities above it, this one included, if Login is
			// already in the task.
			fb.logout(this);
			
			// Log out of MyPandora
			MyPandoraFactory.INSTANCE.logout();
			
			// Perform a visual transition to Login
			Intent nextScreen = new Intent(getApplicationContext(), Login.class);
			nextScreen.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(nextScreen);
			overridePendingTransition(0, 0);
		}
	}

	@Override
	public void profile(Profile profile) {
		_progress.setVisibility(View.GONE);
		_profile = profile;
		_editButton.setEnabled(true);
		
		Date birthday = profile.getBirthday();
		
		if(birthday != null) {
			Calendar cal = new GregorianCalendar();
			cal.setTime(birthday);
			int day = cal.get(Calendar.DAY_OF_MONTH);
			// Calendar.MONTH is zero-based, hence the +1.
			int month = cal.get(Calendar.MONTH)+1;
			int year = cal.get(Calendar.YEAR);
			
			// Day, month and year, e.g. 5 March 1990 gives 05/03-1990, using the device's default
			// time zone; with no birthday the field keeps its previous text.
			String prettyDate = String.format("%02d/%02d-%d", day, month, year);
			_birthday.setText(prettyDate);
		}
		
		_firstname.setText(profile.getFirstname());
		_lastname.setText(profile.getLastname());
		_email.setText(profile.getEmail());
		String gender;
		// Only 0 maps to male; any other value shows female.
		if(profile.getGender() == 0) {
			gender = getString(R.string.gender_male);// Male
		} else {
			gender = getString(R.string.gender_female);// Female
		}
		_gender.setText(gender);
		// Country comes from the stored preference, not from the profile.
		_country.setText(PreferenceService.INSTANCE.getSelectedCountry());
	}

	@Override
	public void profileFailed(String message) {
		_editButton.setEnabled(false);
		// Clearing _profile makes the edit action a no-op until a later resume loads the profile
		// again.
		_profile = null;
		
		_progress.setVisibility(View.GONE);
		
		Toast toast = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT);
		toast.show();
	}
}
