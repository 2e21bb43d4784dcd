/*
 * Hosts a two-page pager, wishlist at position 0 and jewellery at 1, with tab buttons kept in step
 * with the visible page. The fields _wishlistFragment and _jewelleryFragment are shared between
 * the activity and the inner adapter. They are created lazily in onResume or getItem and
 * overwritten in instantiateItem with the instances the pager actually shows, so the size toggle
 * and page changes can call reload on them. onResume sends a signed-out user to login and
 * finishes, and the header buttons open MyDetails or log out to Login.
 */
package net.prirovio.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import net.prirovio.MyApplication;
import net.prirovio.R;
import net.prirovio.Tab;
import net.prirovio.Tracking;
import net.prirovio.factory.MyPandoraFactory;
import net.prirovio.fragments.JewelleryFragment;
import net.prirovio.fragments.WishlistFragment;
import net.prirovio.social.MyFacebook;
import net.prirovio.util;

public class MyPandora extends FragmentActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {
	private ImageView _wishlistTabButton;
	private ImageView _jewelleryTabButton;
	private TextView _title;
	private TextView _wishlistText;
	private TextView _jewelleryText;
	private ImageView _sizeToggleButton;
	private ImageView _detailsButton;
	/**
	 * Inner, non-static adapter, so it can read and assign this activity's fragment fields.
	 */
	private PandoraFragmentAdapter _fragmentAdapter;
	private ViewPager _pager;

	private WishlistFragment _wishlistFragment;
	private JewelleryFragment _jewelleryFragment;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Init layout
		setContentView(R.layout.mypandora);

		// Initialize UI
		getGUIElements();
		setListeners();
		setFont();
		
		// By default, select the wishlist tab button.
		_wishlistTabButton.setSelected(true);
		
		// Initiate tab
		createTab();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		util.showDiscontinuePopupIfTime(this);
		
		if(!MyPandoraFactory.INSTANCE.isLoggedIn()) {
			MyPandoraFactory.INSTANCE.performLogin();
			// finish only schedules closing; the method goes on to create the fragments below.
			finish();
		}
		
		// Fragments are created lazily here or in getItem, whichever runs first. instantiateItem
		// then points the fields at the instances the pager shows, so reload() reaches them.
		if(_wishlistFragment == null) {
			_wishlistFragment = WishlistFragment.createInstance();
		}
		
		if(_jewelleryFragment == null) {
			_jewelleryFragment = JewelleryFragment.createInstance();
		}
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
		
		// The adapter is attached as soon as the pager is found, from which point the pager can
		// request pages through getItem and instantiateItem.
		_fragmentAdapter = new PandoraFragmentAdapter(getSupportFragmentManager());
		_wishlistTabButton = (ImageView) findViewById(R.id.lefttab);
		_jewelleryTabButton = (ImageView) findViewById(R.id.righttab);
		_pager = (ViewPager)findViewById(R.id.pager);
		_pager.setAdapter(_fragmentAdapter);
		_sizeToggleButton = (ImageView) findViewById(R.id.size_toggle);
		_detailsButton = (ImageView) findViewById(R.id.detailsbutton);
		_title = (TextView) findViewById(R.id.mypandora_details);
		_wishlistText = (TextView) findViewById(R.id.lefttabtitle);
		_jewelleryText = (TextView) findViewById(R.id.righttabtitle);
		
		ImageView logout = (ImageView)findViewById(R.id.logout);
		
		logout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Log out of Facebook
				MyFacebook fb = new MyFacebook();
				// Same sequence as the logout button on MyDetails: Facebook first, then the
				// factory session, then Login with CLEAR_TOP; this activity is not finished here.
				fb.logout(MyPandora.this);
				
				// Log out of MyPandora
				MyPandoraFactory.INSTANCE.logout();
				
				// Perform a visual transition to Login
				Intent nextScreen = new Intent(getApplicationContext(), Login.class);
				nextScreen.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(nextScreen);
				overridePendingTransition(0, 0);
			}
		});
	}
	
	/**
	 * Set Listeners
	 */
	private void setListeners() {
		_wishlistTabButton.setOnClickListener(this);
		_jewelleryTabButton.setOnClickListener(this);
		_detailsButton.setOnClickListener(this);
		// Page changes, whether from swipes or from the tab buttons, drive tab selection in
		// onPageSelected.
		_pager.setOnPageChangeListener(this);
		_sizeToggleButton.setOnClickListener(this);
	}
	
	/**
	 * Set the applications typefaces
	 */
	private void setFont() {
		// Set font
		_title.setTypeface(MyApplication.INSTANCE.getApplicationTypeface());
		_wishlistText.setTypeface(MyApplication.INSTANCE.getApplicationTypeface());
		_jewelleryText.setTypeface(MyApplication.INSTANCE.getApplicationTypeface());
	}

	@Override
	public void onClick(View view) {
		int vid = view.getId();
		
		if (vid == R.id.size_toggle) {
			// The button's selected state is the only storage for the large-image setting, and
			// useLargeImages reads it back; both fragments are then reloaded whether visible or
			// not.
			_sizeToggleButton.setSelected(!_sizeToggleButton.isSelected());
			
			_wishlistFragment.reload();
			_jewelleryFragment.reload();
		} else if(vid == R.id.detailsbutton) {
			// Change screen
			Intent nextScreen = new Intent(getApplicationContext(), MyDetails.class);
			nextScreen.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(nextScreen);
		} else if(vid == R.id.lefttab) {
			// Tab clicks only move the pager; the highlight is switched in onPageSelected once the
			// page changes.
			_pager.setCurrentItem(0, true);
		} else if(vid == R.id.righttab) {
			_pager.setCurrentItem(1, true);
		}
	}
	
	public boolean useLargeImages() {
		// True while the size toggle is selected.
		return _sizeToggleButton.isSelected();
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
		
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		
	}

	@Override
	public void onPageSelected(int position) {
		// Position 1 is jewellery and every other position is wishlist; each branch posts a page
		// view, swaps the highlighted tab and reloads that page's fragment when it exists.
		if(position == 1) {
			Tracking.postPageView("Pandora Club > My jewelry");
			Log.wtf("MY_Pandora", "wishlistTabBtn is null: " + (_wishlistTabButton == null));
			Log.wtf("MY_Pandora", "jewlleryTabBtn is null: " + (_jewelleryTabButton == null));
			Log.wtf("MY_Pandora", "jewelleryFragment is null: " + (_jewelleryFragment == null));
			_wishlistTabButton.setSelected(false);
			_jewelleryTabButton.setSelected(true);
			
			// A recreated screen restores its page before onResume; the restored fragment then
			// loads on its own resume.
			if (_jewelleryFragment != null) {
				_jewelleryFragment.reload();
			}
		} else {
			Tracking.postPageView("Pandora Club > My wishlist");
			Log.wtf("MY_Pandora", "wishlistTabBtn is null: " + (_wishlistTabButton == null));
			Log.wtf("MY_Pandora", "jewlleryTabBtn is null: " + (_jewelleryTabButton == null));
			Log.wtf("MY_Pandora", "wishListFragment is null: " + (_wishlistFragment == null));
			_wishlistTabButton.setSelected(true);
			_jewelleryTabButton.setSelected(false);
			
			if (_wishlistFragment != null) {
				_wishlistFragment.reload();
			}
		}
	}
	
	/**
	 * FragmentPagerAdapter keeps created fragments in the FragmentManager and calls getItem only
	 * for a position that has none yet, so a recreated screen gets its restored fragments back
	 * through instantiateItem alone.
	 */
	class PandoraFragmentAdapter extends FragmentPagerAdapter {

		public PandoraFragmentAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			// Fixed at two pages; getItem returns null for any other position.
			return 2;
		}

		@Override
		public Fragment getItem(int position) {
			Fragment f = null;
			
			// Reuses a fragment already created in onResume instead of making a second one, so the
			// field and the page refer to the same instance.
			switch(position) {
				case 0:
					if(_wishlistFragment == null) {
						_wishlistFragment = WishlistFragment.createInstance();
					}
					f = _wishlistFragment;
				break;
				case 1:
					if(_jewelleryFragment == null) {
						_jewelleryFragment = JewelleryFragment.createInstance();
					}
					f = _jewelleryFragment;
				break;
			}
			
			return f;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// super returns either the fragment the FragmentManager already holds for this
			// position or the one from getItem; the cast relies on position 0 holding a
			// WishlistFragment and every other position a JewelleryFragment.
			Fragment f = (Fragment) super.instantiateItem(container, position);
			if (position == 0) {
				_wishlistFragment = (WishlistFragment) f;
			} else {
				_jewelleryFragment = (JewelleryFragment) f;
			}
			return f;
		}
	}
}
