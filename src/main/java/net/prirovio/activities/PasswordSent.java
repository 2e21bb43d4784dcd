/*
 * Shows a fixed confirmation screen styled with the app typefaces, whose done button closes it.
 */
package net.prirovio.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import net.prirovio.MyApplication;
import net.prirovio.R;
import net.prirovio.Tab;

public class PasswordSent extends Activity implements View.OnClickListener  {
	private TextView _title;
	private TextView _description;
	private ImageView _doneButton;
	private TextView _done;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Init layout
		setContentView(R.layout.password_sent);
		
		// Initialize UI
		getGUIElements();
		setListeners();
		// setFont follows getGUIElements because the views it styles are only assigned there.
		setFont();

		// Initiate tab
		createTab();
	}

	@Override
	public void onResume() {
		// Resume does nothing beyond the default.
		super.onResume();
	}
	
	/**
	 * Initialize tab and set correct type.
	 */
	private void createTab() {
		View myView = findViewById(android.R.id.content).getRootView();
		// Passes type 3 to the shared Tab singleton, as the other screens here do.
		Tab.INSTANCE.createTab(myView, 3);
	}
	
	/**
	 * Finding and assigning the layout GUI elements.
	 */
	private void getGUIElements() {
		_title = (TextView) findViewById(R.id.password_title);
		_description = (TextView) findViewById(R.id.password_description);
		_done = (TextView) findViewById(R.id.password_done_text);
		_doneButton = (ImageView) findViewById(R.id.password_done);
	}
	
	/**
	 * Set Listeners
	 */
	private void setListeners() {
		_doneButton.setOnClickListener(this);
	}
	
	/**
	 * Set the applications typefaces
	 */
	private void setFont() {
		// Set font
		_title.setTypeface(MyApplication.INSTANCE.getApplicationTypeface());
		_description.setTypeface(MyApplication.INSTANCE.getApplicationTypefaceThin());
		_done.setTypeface(MyApplication.INSTANCE.getApplicationTypefaceThin());
	}

	@Override
	public void onClick(View view) {
		int vid = view.getId();
		
		if(vid == R.id.password_done) {
			// Finishing returns to whichever activity started this one; no other view is
			// registered with this listener.
			finish();
		}
	}
}
