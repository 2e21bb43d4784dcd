/*
 * Supplies a grid of product thumbnail tiles in large or small size, padding the cell count with
 * placeholder tiles so the grid fills out. getCount decides how many cells exist. getView fills
 * the first list-size cells from the products, downloading each thumbnail at a pixel size taken
 * from the screen density and switching the essence and new badges on or off. Every remaining cell
 * gets a placeholder background and no badges.
 */
package net.prirovio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.List;

import net.prirovio.MyImageDownloader;
import net.prirovio.R;
import net.prirovio.model.Product;

public class PandoraCoverAdapter extends BaseAdapter {
	private Context _context;
	private LayoutInflater _inflater;
	private List<Product> _list;
    private float _scale; 
    private boolean _largeImage;
    
    public PandoraCoverAdapter(Context context, LayoutInflater layoutInflater, List<Product> list, boolean largeImage) {
        _context = context;
        _inflater = layoutInflater;
		_list = list;
		_largeImage = largeImage;
        // Density factor that getView uses to turn dp tile sizes into pixels.
        _scale = context.getResources().getDisplayMetrics().density;
    }
    
    @Override
	public int getCount() {
    	int count = _list.size();
    	
    	// Large mode shows at least 4 tiles and rounds an odd count up to even, so 5 becomes 6.
    	if (_largeImage) {
	    	if (count < 4) {
				count = 4;
			} else if (count % 2 > 0) {
				count++;
			}
    	} else {
    		// Small mode shows at least 16 tiles. Above that it adds up to the next multiple of
    		// four, and a count already divisible by four also gains four more: 17 becomes 20, and
    		// 20 becomes 24.
    		if (count < 16) {
				count = 16;
			} else {
				count = count + 4 - (count % 4);
			}
    	}
    	return count;
	}

	@Override
	public Object getItem(int position) {
		// No item objects are exposed; getView reads the product list directly by position.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		
		// Only a new view is inflated. Because _largeImage is fixed for the adapter, a recycled
		// view already has the matching layout.
		if (v == null) {
			if (_largeImage) {
				v = _inflater.inflate(R.layout.large_pandora_cover, null);
			} else {
				v = _inflater.inflate(R.layout.small_pandora_cover, null);
			}
		}
		ImageView imageView = (ImageView) v.findViewById(R.id.img);
		ImageView essenceView = (ImageView) v.findViewById(R.id.essence_badge);
		ImageView newView = (ImageView) v.findViewById(R.id.newtag);
		
		// Positions at or past the list size are padding cells added by getCount.
		if (position < _list.size()) {
			imageView.setBackgroundResource(android.R.color.white);
			
			Product product = _list.get(position);
			String thumbnail;
			if (_largeImage) {
				thumbnail = product.getMediumThumbnail();
			} else { 
				thumbnail = product.getSmallThumbnail();
			}
			
			int sizeDp; // tile size in dp, scaled by the screen density below
			if (_largeImage) {
				sizeDp = 141;
			} else { 
				sizeDp = 70;
			} 
			
			// Rounds to the nearest pixel: 141 dp at density 1.5 gives 211.5 + 0.5, truncated to
			// 212 px.
			int sizePx = (int) (sizeDp * _scale + 0.5f);
			
			v.setLayoutParams(new AbsListView.LayoutParams(sizePx, sizePx)); 
			
			MyImageDownloader.INSTANCE.downloadImage(thumbnail, imageView, sizePx);
			
			boolean isEssence = product.getCollection().equals("04");
			boolean isNew = product.isNewest();
			
			if (isEssence) {
				essenceView.setImageResource(R.drawable.essence_badge);
			}
			
			if (isNew) {
				newView.setImageResource(R.drawable.new_badge);
			}
			
			// Visibility is set on every bind so that a recycled view does not keep the previous
			// product's badges.
			if (essenceView != null) {
				essenceView.setVisibility(isEssence ? View.VISIBLE : View.GONE);
			}
			newView.setVisibility(isNew ? View.VISIBLE : View.GONE);
			
		} else {
			imageView.setBackgroundResource(_largeImage ? R.drawable.product_list_tile_giftfinder_large : R.drawable.product_list_tile_giftfinder_small );
	    	// Clears any thumbnail left from a recycled view so that only the placeholder
	    	// background shows.
	    	imageView.setImageResource(android.R.color.transparent);
	    	
			if (essenceView != null) {
				essenceView.setVisibility(View.GONE);
			}
	    	newView.setVisibility(View.GONE);
		}
		
		return v;
	}
}
