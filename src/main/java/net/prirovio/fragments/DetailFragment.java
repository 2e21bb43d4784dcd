/*
 * Shows one product's detail page: name, localized price or a retired label, picture, attributes,
 * and wishlist and jewellery toggles. Arguments supply the Product in onCreate, and onResume reads
 * it to rebind every view, post a page-view event and load the large thumbnail. onClick routes
 * taps to wishlist or jewellery sync through MyPandoraFactory, paging in the host DetailedList, a
 * 3D flip between the picture and description panels, or a full-screen ImageViewer. A guest who
 * taps either toggle gets a login prompt whose Yes button opens Login. The service callbacks are
 * left empty.
 */
package net.prirovio.fragments;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.prirovio.MyApplication;
import net.prirovio.MyImageDownloader;
import net.prirovio.R;
import net.prirovio.Tracking;
import net.prirovio.activities.DetailedList;
import net.prirovio.activities.ImageViewer;
import net.prirovio.activities.Login;
import net.prirovio.animation.Flip3dAnimation;
import net.prirovio.database.Database;
import net.prirovio.factory.MyPandoraFactory;
import net.prirovio.factory.ProductFactory;
import net.prirovio.model.Product;
import net.prirovio.service.PreferenceService;
import net.prirovio.webservice.ServiceHelperCallback;

@SuppressLint("ValidFragment")
public class DetailFragment extends Fragment implements View.OnClickListener, ServiceHelperCallback {
	/**
	 * Bundle key under which the caller must store a Parcelable Product; onCreate reads it back.
	 * The field is not final, so any reassignment changes the key for both writer and reader.
	 */
	public static String PRODUCT_KEY = "product";

	/**
	 * The view fields are looked up again and their listeners set again on every onResume, so each
	 * one refers to the current view tree only after that method has run.
	 */
	private View _detailRoot;
	private ImageView _image;
	private Product _product;
	private TextView _color;
	private TextView _metal;
	private TextView _itemId;
	private TextView _material;
	private TextView _stone;
	private View _pictureView;
	private View _descriptionView;
	private View _pictureFlipButton;
	private View _descriptionFlipButton;
	private ImageView _left;
	private ImageView _right;
	private ImageView _addToWishlist;
	private ImageView _addToJewellery;
	private ImageView _essenceBadge;

	// Handle the confirm floating dialog
	DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Only the positive button does anything: it opens Login with CLEAR_TOP, which clears
			// activities above an existing Login instance. The negative button lets the dialog
			// dismiss itself.
			switch (which) {
			case DialogInterface.BUTTON_POSITIVE:
				Intent loginIntent = new Intent(getActivity().getApplicationContext(), Login.class);
				loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(loginIntent);
				break;
			case DialogInterface.BUTTON_NEGATIVE:
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Arguments must be set and hold a Product under PRODUCT_KEY. Every binding in onResume
		// dereferences _product, so a missing entry fails there.
		_product = getArguments().getParcelable(PRODUCT_KEY);
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.detail_fragment, container, false);

		return v;
	}

	@SuppressLint("NewApi")
	@Override
	public void onResume() {
		super.onResume();

		// Views are bound here rather than in onCreateView, so each return to the fragment
		// refreshes the price, selection states and translations from current preferences and
		// factory state.
		View v = getView();

		// Page tracking
		Map<String, Object> params = new HashMap <String, Object> ();
		// The item number is sent as "pid" with each tracking event in this class, which ties the
		// events to one product.
		params.put("pid", _product.getItemNumber());
		Tracking.postPageView("Products > show product", params);

		// Title
		TextView title = (TextView) v.findViewById(R.id.detail_name);
		String name = _product.getName();
		// A null name becomes empty so the essence suffix and trim() below cannot fail.
		// getCollection() is still assumed to be non-null.
		if (name == null) {
			name = "";
		}

		// Append essence text if essence product
		if (_product.getCollection().equals("04")) {
			// Collection code "04" adds a second line of essence text, so "Ring" becomes
			// "Ring\n<essence text>". The same code also shows the essence badge further down.
			name += "\n" + MyPandoraFactory.INSTANCE.getEssenceText();
		}

		// trim() strips the leading newline that would be left when the name was empty but essence
		// text was appended.
		title.setText(name.trim());
		title.setTypeface(MyApplication.INSTANCE.getApplicationTypefaceThin());

		// Price
		String currency = PreferenceService.INSTANCE.getSelectedCurrency();
		TextView price = (TextView) v.findViewById(R.id.detail_price);

		// A price of zero or less leaves the layout's default text in place. The discontinued
		// check below can still replace it.
		if (_product.getPrice() > 0) {
			// Format number
			NumberFormat nf;

			try {
				// The language code is a language tag, e.g. "da-DK" gives Danish as written in Denmark.
				Locale locale = Locale.forLanguageTag(PreferenceService.INSTANCE.getSelectedLanguageIso());

				// The selected language tag picks the grouping and decimal symbols. For example,
				// currency "DKK" and price 1299 under "da-DK" give "DKK 1.299".
				nf = NumberFormat.getInstance(locale);
			} catch (Exception ex) {
				Log.e("", "Couldn't create numerformatter");
				nf = NumberFormat.getInstance();
			} catch (Error ex) {
				Log.e("", "Couldn't create numerformatter");
				nf = NumberFormat.getInstance();
			}

			price.setText(String.format("%s %s", currency, nf.format(_product.getPrice())));
		}

		// Runs after the price branch, so a discontinued state always replaces any formatted price
		// with the retired label.
		if (_product.getState() != null && _product.getState().equals("discontinued")) {
			price.setText(getTranslatedValueForRetired(PreferenceService.INSTANCE.getSelectedLanguageIso()));
		}

		price.setTypeface(MyApplication.INSTANCE.getApplicationTypefaceThin());

		// Picture
		_image = (ImageView) v.findViewById(R.id.detail_picture);
		// The large thumbnail fills the picture view. Tapping it opens the large image in
		// ImageViewer.
		MyImageDownloader.INSTANCE.downloadImage(_product.getLargeThumbnail(), _image);
		_image.setOnClickListener(this);

		_left = (ImageView) v.findViewById(R.id.detail_leftbutton);
		_left.setOnClickListener(this);

		_right = (ImageView) v.findViewById(R.id.detail_rightbutton);
		_right.setOnClickListener(this);

		_descriptionView = v.findViewById(R.id.detail_description_view);
		_pictureView = v.findViewById(R.id.detail_picture_view);

		_descriptionFlipButton = v.findViewById(R.id.detail_flip_details);
		_descriptionFlipButton.setOnClickListener(this);
		_pictureFlipButton = v.findViewById(R.id.detail_flip_picture);
		_pictureFlipButton.setOnClickListener(this);
		_detailRoot = v.findViewById(R.id.detail_details);

		_addToWishlist = (ImageView) v.findViewById(R.id.detail_addto_wishlist);
		_addToWishlist.setOnClickListener(this);
		// Initial toggle states come from the factory's current lists. After that they change only
		// through the sync callbacks in onClick.
		_addToWishlist.setSelected(MyPandoraFactory.INSTANCE.isInWishlist(_product));

		_addToJewellery = (ImageView) v.findViewById(R.id.detail_addto_jewellery);
		_addToJewellery.setOnClickListener(this);
		_addToJewellery.setSelected(MyPandoraFactory.INSTANCE.isInJewellery(_product));

		_essenceBadge = (ImageView) v.findViewById(R.id.essence_badge);
		// GONE rather than INVISIBLE, so a non-essence product leaves no gap where the badge would
		// be.
		_essenceBadge.setVisibility(_product.getCollection().equals("04") ? View.VISIBLE : View.GONE);

		_metal = (TextView) v.findViewById(R.id.detail_metal);
		_stone = (TextView) v.findViewById(R.id.detail_stone);
		_material = (TextView) v.findViewById(R.id.detail_material);
		_color = (TextView) v.findViewById(R.id.detail_color);
		_itemId = (TextView) v.findViewById(R.id.detail_itemid);

		// Translate product values for display
		Product translatedProduct = ProductFactory.INSTANCE.convertValues(_product);

		// The translated copy is used only for display. The untranslated _product is still what
		// gets tracked and sent to the wishlist and jewellery calls.
		_metal.setText(translatedProduct.getMetal());
		_stone.setText(translatedProduct.getStone());
		_material.setText(translatedProduct.getMaterial());
		_color.setText(translatedProduct.getColor());
		// The item number is inserted into the detail_number format string, so the label's wording
		// and placement come from resources.
		_itemId.setText(getActivity().getString(R.string.detail_number, translatedProduct.getItemNumber()));

		_metal.setTypeface(MyApplication.INSTANCE.getApplicationTypeface());
		_stone.setTypeface(MyApplication.INSTANCE.getApplicationTypeface());
		_material.setTypeface(MyApplication.INSTANCE.getApplicationTypeface());
		_color.setTypeface(MyApplication.INSTANCE.getApplicationTypeface());
		_itemId.setTypeface(MyApplication.INSTANCE.getApplicationTypeface());

		((TextView) v.findViewById(R.id.detail_metal_title)).setTypeface(MyApplication.INSTANCE.getApplicationTypefaceThin());
		((TextView) v.findViewById(R.id.detail_stone_title)).setTypeface(MyApplication.INSTANCE.getApplicationTypefaceThin());
		((TextView) v.findViewById(R.id.detail_material_title)).setTypeface(MyApplication.INSTANCE.getApplicationTypefaceThin());
		((TextView) v.findViewById(R.id.detail_color_title)).setTypeface(MyApplication.INSTANCE.getApplicationTypefaceThin());
	}

	@Override
	public void onPause() {
		super.onPause();

	}

	@Override
	public void onClick(View view) {
		// In each login-dependent case, both the logged-in and the guest branch end with break, so
		// nothing falls through to the next case.
		switch (view.getId()) {
		case R.id.detail_addto_wishlist:
			if (MyPandoraFactory.INSTANCE.isLoggedIn()) {
				// The request direction is the opposite of what the toggle shows now. The toggle
				// changes only in productAdded or productRemoved, so a failed call leaves it
				// unchanged and shows the returned message as a long toast.
				final boolean add = !_addToWishlist.isSelected();

				// Update page tracking
				Map<String, Object> params = new HashMap <String, Object> ();
				params.put("pid", _product.getItemNumber());

				// Generate page tracking name
				String command = add ? "Add to" : "Remove From";

				// Update page tracking
				Tracking.postPageView("Wishlist > " + command + " wishlist", params);

				// Update page tracking
				MyApplication.INSTANCE.trackPage(add ? "/App/.../Product/AddToWishlist" : "/App/.../Product/RemoveFromWishlist");

				// Sync add or remove product to/from wishlist
				MyPandoraFactory.INSTANCE.addToWishlist(_product, add, new MyPandoraFactory.ProductStatusCallback() {
					@Override
					public void productAdded() {
						// Product added
						_addToWishlist.setSelected(true);
					}

					@Override
					public void productRemoved() {
						// Product removed
						_addToWishlist.setSelected(false);
					}

					@Override
					public void callFailed(String msg) {
						Toast toast = Toast.makeText(getActivity().getApplicationContext(), msg, Toast.LENGTH_LONG);
						toast.show();
					}
				});

				// Tracking for this branch is posted before the sync result is known, so events
				// record the attempt, not the outcome.
				break;
			} else {
				// Show confirm floating dialog
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				// A guest gets a confirmation dialog instead of a sync. Choosing Yes starts Login
				// through dialogClickListener.
				builder.setMessage(getActivity().getString(R.string.detail_mustlogin)).setPositiveButton("Yes", dialogClickListener).setNegativeButton("No", dialogClickListener).show();

				break;
			}
		case R.id.detail_addto_jewellery:
			if (MyPandoraFactory.INSTANCE.isLoggedIn()) {
				// Same toggle rule as the wishlist. The direction comes from the current selected
				// state, and only the callbacks flip it.
				final boolean add = !_addToJewellery.isSelected();

				// Update page tracking
				Map<String, Object> params = new HashMap <String, Object> ();
				params.put("pid", _product.getItemNumber());

				// Generate page tracking name
				String command = add ? "Add to" : "Remove from";

				// Update page tracking
				Tracking.postPageView("My Jewelry > " + command + " my jewelry", params);

				// Sync add or remove product to/from jewellery
				MyPandoraFactory.INSTANCE.addToJewelry(_product, add, new MyPandoraFactory.ProductStatusCallback() {
					@Override
					public void productAdded() {
						// Product added
						_addToJewellery.setSelected(true);
					}

					@Override
					public void productRemoved() {
						// Product removed
						_addToJewellery.setSelected(false);
					}

					@Override
					public void callFailed(String msg) {
						Toast toast = Toast.makeText(getActivity().getApplicationContext(), msg, Toast.LENGTH_LONG);
						toast.show();
					}
				});

				break;
			} else {
				// Show confirm floating dialog
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setMessage(getActivity().getString(R.string.detail_mustlogin)).setPositiveButton(getString(R.string.yes), dialogClickListener).setNegativeButton(getString(R.string.no), dialogClickListener).show();

				break;
			}
		// Paging casts the host to DetailedList, so this fragment must be hosted by that activity
		// or these taps throw.
		case R.id.detail_leftbutton:
			((DetailedList) getActivity()).prevPage();
			break;
		case R.id.detail_rightbutton:
			((DetailedList) getActivity()).nextPage();
			break;
		case R.id.detail_flip_picture:
			// The pivot is the centre of the details container, so a 720 by 1000 container rotates
			// about (360, 500).
			int cx = _detailRoot.getWidth() / 2;
			int cy = _detailRoot.getHeight() / 2;

			// The picture button passes true and the details button passes false to the same pair
			// of views. Only this direction posts a tracking event.
			Animation anim = new Flip3dAnimation(_pictureView, _descriptionView, cx, cy, true);
			_detailRoot.startAnimation(anim);

			// Update page tracking
			Map<String, Object> params = new HashMap <String, Object> ();
			params.put("pid", _product.getItemNumber());
			Tracking.postPageView("Products > show product > details", params);

			break;
		case R.id.detail_flip_details:
			int cx1 = _detailRoot.getWidth() / 2;
			int cy1 = _detailRoot.getHeight() / 2;

			Animation anim1 = new Flip3dAnimation(_pictureView, _descriptionView, cx1, cy1, false);
			_detailRoot.startAnimation(anim1);

			break;
		case R.id.detail_picture:

			// The full-size image URL goes under the "image" extra, which ImageViewer must read by
			// that key.
			Intent imageIntent = new Intent(getActivity().getApplicationContext(), ImageViewer.class);

			imageIntent.putExtra("image", _product.getLargeImage());
			startActivity(imageIntent);

			// Called right after startActivity so that this transition replaces the default one
			// for the launch.
			getActivity().overridePendingTransition(R.anim.default_transition_in, R.anim.fadeout);
			break;
		}
	}

	@Override
	public void onServiceSuccess(int serviceID, ConcurrentHashMap<String, Object> reply) {
	}

	@Override
	public void onServiceFailed(int serviceID, Exception e) {
	}

	private String getTranslatedValueForRetired(String languageIso) {
		// The tag is lowercased before lookup, so "da-DK" looks up "da-dk". If no translation is
		// stored, the bundled discontinued string is used. A null tag would throw here.
		String key = languageIso.toLowerCase();
		return Database.translations.containsKey(key) ? Database.translations.get(key) : getString(R.string.discontinued);
	}
}
