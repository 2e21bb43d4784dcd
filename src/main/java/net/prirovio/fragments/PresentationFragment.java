/*
 * Fills a fixed layout of 13 product tiles with a slice of a shared product list. The arguments
 * give the start and end of the slice and the Channel key under which the list is stored. onResume
 * collects three parallel lists of views (picture, essence badge, new badge) and calls setData,
 * which loads thumbnails, sets badges and wires each tile to open DetailedList at that product's
 * position in the full list. shuffle rebinds the same way and can also start staggered flip
 * animations on the pictures and new badges.
 */
package net.prirovio.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import net.prirovio.MyApplication;
import net.prirovio.MyImageDownloader;
import net.prirovio.R;
import net.prirovio.activities.DetailedList;
import net.prirovio.animation.SingleFlip3dAnimation;
import net.prirovio.model.Product;
import net.prirovio.service.Channel;
import net.prirovio.util;

@SuppressLint("ValidFragment")
public class PresentationFragment extends Fragment {
	/**
	 * Argument keys. The start and end indices mark a half-open range [start, end) in the channel
	 * list, and that range must cover at least 13 products.
	 */
	public static final String START_INDEX_KEY = "start_index_key";
	public static final String END_INDEX_KEY = "end_index_key";
	public static final String CHANNEL_KEY = "channel_key";

	/**
	 * The three lists stay index-aligned: entry t of each belongs to tile t, and tile t shows
	 * product t of the slice.
	 */
	private List<ImageView> _images;
	private List<ImageView> _essenceImages;
	private List<ImageView> _newImages;
	private List<Product> _products;
	private int _startIndex;
	private int _endIndex;
	private String _channelKey;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Bundle bundle = this.getArguments();
		// getInt returns 0 for a missing key, so arguments without indices give an empty slice.
		// setData then fails at its first get.
		_startIndex = bundle.getInt(START_INDEX_KEY);
		_endIndex = bundle.getInt(END_INDEX_KEY);
		_channelKey = bundle.getString(CHANNEL_KEY);

		_images = new ArrayList <ImageView> ();
		_essenceImages = new ArrayList <ImageView> ();
		_newImages = new ArrayList <ImageView> ();

		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.home_presentation_fragment, container, false);

		return v;
	}

	@Override
	public void onResume() {
		super.onResume();

		util.showDiscontinuePopupIfTime(getActivity());

		View v = getView();

		// Clearing before refilling keeps exactly 13 entries per list across repeated resumes, so
		// index t keeps matching the current view tree.
		_images.clear();
		_images.add((ImageView) v.findViewById(R.id.presentation_image_1));
		_images.add((ImageView) v.findViewById(R.id.presentation_image_2));
		_images.add((ImageView) v.findViewById(R.id.presentation_image_3));
		_images.add((ImageView) v.findViewById(R.id.presentation_image_4));
		_images.add((ImageView) v.findViewById(R.id.presentation_image_5));
		_images.add((ImageView) v.findViewById(R.id.presentation_image_6));
		_images.add((ImageView) v.findViewById(R.id.presentation_image_7));
		_images.add((ImageView) v.findViewById(R.id.presentation_image_8));
		_images.add((ImageView) v.findViewById(R.id.presentation_image_9));
		_images.add((ImageView) v.findViewById(R.id.presentation_image_10));
		_images.add((ImageView) v.findViewById(R.id.presentation_image_11));
		_images.add((ImageView) v.findViewById(R.id.presentation_image_12));
		_images.add((ImageView) v.findViewById(R.id.presentation_image_13));

		_essenceImages.clear();
		_essenceImages.add((ImageView) v.findViewById(R.id.presentation_image_1_essence));
		_essenceImages.add((ImageView) v.findViewById(R.id.presentation_image_2_essence));
		_essenceImages.add((ImageView) v.findViewById(R.id.presentation_image_3_essence));
		_essenceImages.add((ImageView) v.findViewById(R.id.presentation_image_4_essence));
		_essenceImages.add((ImageView) v.findViewById(R.id.presentation_image_5_essence));
		_essenceImages.add((ImageView) v.findViewById(R.id.presentation_image_6_essence));
		_essenceImages.add((ImageView) v.findViewById(R.id.presentation_image_7_essence));
		_essenceImages.add((ImageView) v.findViewById(R.id.presentation_image_8_essence));
		_essenceImages.add((ImageView) v.findViewById(R.id.presentation_image_9_essence));
		_essenceImages.add((ImageView) v.findViewById(R.id.presentation_image_10_essence));
		_essenceImages.add((ImageView) v.findViewById(R.id.presentation_image_11_essence));
		_essenceImages.add((ImageView) v.findViewById(R.id.presentation_image_12_essence));
		_essenceImages.add((ImageView) v.findViewById(R.id.presentation_image_13_essence));

		_newImages.clear();
		_newImages.add((ImageView) v.findViewById(R.id.presentation_image_1_new));
		_newImages.add((ImageView) v.findViewById(R.id.presentation_image_2_new));
		_newImages.add((ImageView) v.findViewById(R.id.presentation_image_3_new));
		_newImages.add((ImageView) v.findViewById(R.id.presentation_image_4_new));
		_newImages.add((ImageView) v.findViewById(R.id.presentation_image_5_new));
		_newImages.add((ImageView) v.findViewById(R.id.presentation_image_6_new));
		_newImages.add((ImageView) v.findViewById(R.id.presentation_image_7_new));
		_newImages.add((ImageView) v.findViewById(R.id.presentation_image_8_new));
		_newImages.add((ImageView) v.findViewById(R.id.presentation_image_9_new));
		_newImages.add((ImageView) v.findViewById(R.id.presentation_image_10_new));
		_newImages.add((ImageView) v.findViewById(R.id.presentation_image_11_new));
		_newImages.add((ImageView) v.findViewById(R.id.presentation_image_12_new));
		_newImages.add((ImageView) v.findViewById(R.id.presentation_image_13_new));

		// Binding happens after all three lists are complete, because setData reads entry t of
		// each of them.
		setData();
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Must be called only after onResume has filled the view lists, or get(t) fails on an empty
	 * list. If the channel has no products, the views are not rebound, but the flips still run
	 * when requested.
	 */
	public void shuffle(boolean shuffleViews) {
		setData();

		if (shuffleViews) {
			for (int t = 0; t < 13; t++) {
				// The second argument grows by 100 per tile, from 0 for the first tile to 1200 for
				// the thirteenth, which staggers the flips.
				SingleFlip3dAnimation anim1 = new SingleFlip3dAnimation(_images.get(t), t * 100);
				SingleFlip3dAnimation anim2 = new SingleFlip3dAnimation(_newImages.get(t), t * 100);

				_images.get(t).startAnimation(anim1);
				_newImages.get(t).startAnimation(anim2);
			}
		}
	}

	private void setData() {
		// The channel value is cast unchecked. A null or empty list leaves every tile as it was.
		List<Product> allProducts = (List <Product>) Channel.INSTANCE.getObject(_channelKey);

		if (allProducts != null && !allProducts.isEmpty()) {
			// subList is a view of the channel's list, not a copy. With start 13 and end 26, it
			// holds the products at positions 13 to 25.
			_products = allProducts.subList(_startIndex, _endIndex);

			for (int t = 0; t < 13; t++) {
				// Assumes the slice has at least 13 items. A shorter range throws
				// IndexOutOfBoundsException.
				final Product product = _products.get(t);

				String thumbnailUrl = product.getSmallThumbnail();

				// Tile 6, the seventh tile, gets the medium thumbnail while every other tile gets
				// the small one.
				if (t == 6) {
					thumbnailUrl = product.getMediumThumbnail();
				}

				MyImageDownloader.INSTANCE.downloadImage(thumbnailUrl, _images.get(t));

				ImageView view = _images.get(t);

				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// Update page tracking
						MyApplication.INSTANCE.trackPage("/App/Jewelry/Product");

						Intent detailedIntent = new Intent(getActivity().getApplicationContext(), DetailedList.class);

						detailedIntent.putExtra("channel", _channelKey);
						// The position is converted back to the full list, so tile 4 with start 13
						// opens index 17. indexOf returns the first equal product, so duplicates
						// in the slice open the earlier one.
						detailedIntent.putExtra("index", _products.indexOf(product) + _startIndex);
						detailedIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(detailedIntent);

						getActivity().overridePendingTransition(0, R.anim.fadeout);
					}
				});

				ImageView essenceView = _essenceImages.get(t);
				ImageView newView = _newImages.get(t);

				boolean isEssence = product.getCollection().equals("04");
				boolean isNew = product.isNewest();

				// The badge image is set only when it applies. Visibility is set on every pass, so
				// a rebind clears badges left over from an earlier product.
				if (isEssence) {
					essenceView.setImageResource(R.drawable.essence_badge);
				}

				if (isNew) {
					newView.setImageResource(R.drawable.new_badge);
				}

				essenceView.setVisibility(isEssence ? View.VISIBLE : View.GONE);
				newView.setVisibility(isNew ? View.VISIBLE : View.GONE);
			}
		}
	}
}
