package net.prirovio.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

import java.util.List;

import net.prirovio.R;
import net.prirovio.Tab;
import net.prirovio.dialogs.ShareDialog;
import net.prirovio.factory.ProductFactory;
import net.prirovio.fragments.DetailFragment;
import net.prirovio.model.Product;
import net.prirovio.service.Channel;
import net.prirovio.service.PreferenceService;
import net.prirovio.social.MyFacebook;
import net.prirovio.util;

/**
 * Pages through the products another screen published in Channel under the "channel" extra,
 * starting at "index"; "tab" is the tab shown selected. Each page is a DetailFragment. The shown
 * product can be shared by e-mail or on Facebook.
 */
public class DetailedList extends FragmentActivity implements View.OnClickListener, ShareDialog.ShareDialogCallback {
	private View _backButton;
	private View _shareButton;
	private ViewPager _pager;
	private DetailAdapter _adapter;
	/**
	 * Channel holds the list weakly, so it is kept here for the life of the screen.
	 */
	private List<Product> _products;
	private MyFacebook _facebook;
	/**
	 * Text waiting for a Facebook session; cleared once the post dialog reports back.
	 */
	private String _facebookText;

	@SuppressWarnings("unchecked")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.detailed_list);

		Intent intent = getIntent();
		_products = (List<Product>) Channel.INSTANCE.getObject(intent.getStringExtra("channel"));
		if (_products == null) {
			finish();
			return;
		}
		int index = intent.getIntExtra("index", 0);
		int tab = intent.getIntExtra("tab", 0);

		_facebook = new MyFacebook();

		getGUIElements();
		setListeners();

		_pager.setCurrentItem(index, false);

		Tab.INSTANCE.createTab(findViewById(android.R.id.content).getRootView(), tab);
	}

	@Override
	public void onResume() {
		super.onResume();

		util.showDiscontinuePopupIfTime(this);
	}

	private void getGUIElements() {
		_backButton = findViewById(R.id.back_button);
		_shareButton = findViewById(R.id.share_button);
		_pager = (ViewPager) findViewById(R.id.detailed_pager);
		_adapter = new DetailAdapter(getSupportFragmentManager());
		_pager.setAdapter(_adapter);
	}

	private void setListeners() {
		_backButton.setOnClickListener(this);
		_shareButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.back_button) {
			finish();
		} else if (id == R.id.share_button) {
			ShareDialog dialog = ShareDialog.newInstance(this);
			dialog.show(getSupportFragmentManager(), "share");
		}
	}

	/**
	 * One page back; nothing happens on the first page.
	 */
	public void prevPage() {
		int current = _pager.getCurrentItem();
		if (current > 0) {
			_pager.setCurrentItem(current - 1, true);
		}
	}

	/**
	 * One page on; nothing happens on the last page.
	 */
	public void nextPage() {
		int current = _pager.getCurrentItem();
		if (current < _adapter.getCount() - 1) {
			_pager.setCurrentItem(current + 1, true);
		}
	}

	/**
	 * The text about the shown product, its values translated for display.
	 */
	private String createShareText() {
		Product product = ProductFactory.INSTANCE.convertValues(_products.get(_pager.getCurrentItem()));
		String price = String.format("%s %d", PreferenceService.INSTANCE.getSelectedCurrency(), product.getPrice());
		return getString(R.string.share_email_body, product.getName(), product.getItemNumber(),
				product.getCollection(), product.getMetal(), product.getMaterial(), product.getStone(),
				product.getColor(), price);
	}

	@Override
	public void cancel() {
	}

	@Override
	public void shareEmail() {
		Intent email = new Intent(Intent.ACTION_SEND);
		email.setType("text/plain");
		email.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_subject));
		email.putExtra(Intent.EXTRA_TEXT, createShareText());
		startActivity(email);
	}

	/**
	 * Logs in when there is no session, then posts. When the login only finishes in
	 * onActivityResult, the post follows there.
	 */
	@Override
	public void shareFacebook() {
		_facebookText = createShareText();
		_facebook.login(this);
		postOnFacebook();
	}

	private void postOnFacebook() {
		// MyFacebook.post shows nothing without a valid session, so the text stays waiting.
		_facebook.post(this, _facebookText, new Facebook.DialogListener() {
			@Override
			public void onComplete(Bundle values) {
				_facebookText = null;
			}

			@Override
			public void onFacebookError(FacebookError e) {
				_facebookText = null;
			}

			@Override
			public void onError(DialogError e) {
				_facebookText = null;
			}

			@Override
			public void onCancel() {
				_facebookText = null;
			}
		}, null);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		_facebook.authorizeCallback(requestCode, resultCode, data);
		if (_facebookText != null) {
			postOnFacebook();
		}
	}

	/**
	 * A DetailFragment per product; the state adapter keeps only the pages near the current one.
	 */
	private class DetailAdapter extends FragmentStatePagerAdapter {

		public DetailAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return _products.size();
		}

		@Override
		public Fragment getItem(int position) {
			DetailFragment fragment = new DetailFragment();
			Bundle args = new Bundle();
			args.putParcelable(DetailFragment.PRODUCT_KEY, _products.get(position));
			fragment.setArguments(args);
			return fragment;
		}
	}
}
