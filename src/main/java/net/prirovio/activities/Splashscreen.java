/*
 * Shows the splash layout for two seconds and then opens Cover. Meanwhile it runs the app check,
 * marks a successful login if the user is already logged in, and requests the country list.
 * onDestroy cancels the delayed start.
 */
package net.prirovio.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import net.prirovio.R;
import net.prirovio.factory.CountryFactory;
import net.prirovio.factory.MyPandoraFactory;

public class Splashscreen extends Activity  {

	private Context _context;
	private Handler _handler;
	
	@Override
	public void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splashscreen);
		_context=getApplicationContext();
		_handler=new Handler();		
		// The Cover start is posted first, so it does not wait for the calls below.
		_handler.postDelayed(startCoverTask, 2000);
		boolean canLogin = MyPandoraFactory.INSTANCE.canLogin();
		// Whether login is possible is passed to the app check.
		MyPandoraFactory.INSTANCE.performAppCheck(canLogin);	
		if(MyPandoraFactory.INSTANCE.isLoggedIn()) MyPandoraFactory.INSTANCE.setSuccessfulLogin();			
		CountryFactory.INSTANCE.getCountries(_context, null);
	} 
	
	@Override
	protected void onDestroy() {
		// A splash left before the delay opens no Cover.
		_handler.removeCallbacks(startCoverTask);
		super.onDestroy();
	}
	
	private Runnable startCoverTask = new Runnable() {
		public void run() {
			Intent coverIntent = new Intent(_context, Cover.class);
			coverIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(coverIntent);
		    finish();
		    // Applied after finish so that the splash fades out and the new screen has no enter
		    // animation.
		    overridePendingTransition(0, R.anim.fadeout);
		}
	};

}
