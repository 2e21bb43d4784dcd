/*
 * Shows, in a grid, the products that match up to four filter codes passed as intent extras
 * (price, category, metal, color), with a line that sums up the filters in use. onCreate reads the
 * extras, binds the views and loads the code-to-label lists from ProductFactory. The first
 * onResume runs the database query, then builds the grid adapter, the summary text and the result
 * count. The size toggle switches between a small four-column grid and a large two-column grid by
 * rebuilding the adapter. Tapping a cell publishes the whole result list on the "searchlist"
 * channel and opens DetailedList at that index.
 */
package net.prirovio.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import net.prirovio.MyApplication;
import net.prirovio.MyImageDownloader;
import net.prirovio.R;
import net.prirovio.Tab;
import net.prirovio.database.Database;
import net.prirovio.factory.ProductFactory;
import net.prirovio.model.Product;
import net.prirovio.service.Channel;

import org.apache.http.message.BasicNameValuePair;

public class GiftList extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private ImageView _backButton;
    private TextView _description;
    private GridView _gridView;
    private ImageView _sizeToggleButton;
    private TextView _title;

    /**
     * Screen density, set in onCreate and read by CoverAdapter.getView to turn dp sizes into
     * pixels; it is static so the static nested adapter can reach it.
     */
    private static float _scale;
    /**
     * Query result. It stays null until the first onResume, so performSearch runs once per
     * activity instance and not on every return to the screen.
     */
    private List<Product> _list;

    /**
     * Filter codes taken from the intent; a null code adds nothing to the description.
     */
    private String _color, _category, _metal, _price;

    /**
     * Code/label pairs that buildSearchDescription uses to turn each filter code into its display
     * label.
     */
    private List<BasicNameValuePair> _categoryNames, _metalNames, _colorNames, _priceNames;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.searchlist);
        _scale = getResources().getDisplayMetrics().density;

        Intent intent = getIntent();
        _price = intent.getStringExtra("price");
        _category = intent.getStringExtra("category");
        _metal = intent.getStringExtra("metal");
        _color = intent.getStringExtra("color");

        getGUIElements();
        setListeners();
        setFont();

        // These lists are loaded in onCreate, so they are ready before onResume calls
        // performSearch, which reads them through buildSearchDescription.
        _categoryNames = ProductFactory.INSTANCE.getMetadata(ProductFactory.Metadata.CATEGORY);
        _metalNames = ProductFactory.INSTANCE.getMetadata(ProductFactory.Metadata.METAL);
        _colorNames = ProductFactory.INSTANCE.getMetadata(ProductFactory.Metadata.COLOR);
        _priceNames = ProductFactory.INSTANCE.getMetadata(ProductFactory.Metadata.PRICE);

        createTab();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (_list == null)
            performSearch();

    }

    @Override
    public void onPause() {
        super.onPause();
        MyImageDownloader.INSTANCE.clearAll();
    }

    private void createTab() {
        // Tab index 1 matches the "tab" extra that onItemClick passes to DetailedList.
        Tab.INSTANCE.createTab(findViewById(android.R.id.content).getRootView(), 1);
    }

    private void getGUIElements() {
        _gridView = (GridView) findViewById(R.id.search_grid);
        _backButton = (ImageView) findViewById(R.id.back_button);
        _sizeToggleButton = (ImageView) findViewById(R.id.search_size_toggle);
        _title = (TextView) findViewById(R.id.search_details);
        _description = (TextView) findViewById(R.id.search_description);
    }

    private void setListeners() {
        _backButton.setOnClickListener(this);
        _sizeToggleButton.setOnClickListener(this);
        _gridView.setOnItemClickListener(this);
    }

    private void setFont() {
        _title.setTypeface(MyApplication.INSTANCE.getApplicationTypeface());
        _description.setTypeface(MyApplication.INSTANCE.getApplicationTypeface());
    }

    public void onClick(View v) {
        int id = v.getId();

        switch (id) {
            case R.id.back_button:
                finish();
                break;

            case R.id.search_size_toggle:
                // The toggle's selected state is the only record of the grid size; updateAdapter
                // reads it back.
                _sizeToggleButton.setSelected(!_sizeToggleButton.isSelected());
                updateAdapter();
                break;
        }
    }

    public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {

        MyApplication.INSTANCE.trackPage("/App/FindGift/ShowResults/Product");

        // DetailedList gets the list through the Channel registry, under the key sent as
        // "channel", not inside the intent. The position indexes that same list, so grid order and
        // list order must match.
        Channel.INSTANCE.add("searchlist", _list);

        Intent detailedIntent = new Intent(getApplicationContext(), DetailedList.class);

        detailedIntent.putExtra("channel", "searchlist");
        detailedIntent.putExtra("index", position);
        detailedIntent.putExtra("tab", 1);
        // If a DetailedList is already in this task, the activities above it are closed and that
        // instance is brought forward instead of a new one being stacked.
        detailedIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(detailedIntent);
        overridePendingTransition(0, R.anim.fadeout);
    }

    private void performSearch() {

        _list = Database.INSTANCE.getProduct(_price, _category, _metal, _color);
        updateAdapter();

        buildSearchDescription();

        // The result count fills the placeholder in the searchresult_results string.
        _title.setText(getString(R.string.searchresult_results, _list.size()));

    }

    /**
     * Looks up the label for each non-null code and appends the matching phrase plus a space, in
     * the fixed order category, color, metal, price. For example, with only a color set, the text
     * is the showing phrase, a space, then the lowercased color phrase.
     */
    private void buildSearchDescription() {

        String description = "";

        if (_category != null) {

            String realName = null;

            // The loop does not break, so if a code appears more than once the label from the last
            // matching pair wins.
            for (BasicNameValuePair pair : _categoryNames)
                if (pair.getName().equals(_category)) {
                    realName = pair.getValue();
                }

            description = getString(R.string.giftresult_from_category, realName) + " ";
        }

        if (_color != null) {

            String realName = null;

            for (BasicNameValuePair pair : _colorNames)
                if (pair.getName().equals(_color)) {
                    realName = pair.getValue();
                }

            description += getString(R.string.giftresult_in_color, realName) + " ";
        }

        if (_metal != null) {

            String realNameMetal = null;

            for (BasicNameValuePair pair : _metalNames)
                if (pair.getName().equals(_metal)) {
                    realNameMetal = pair.getValue();
                }

            description += getString(R.string.giftresult_material, realNameMetal) + " ";
        }

        if (_price != null) {

            String realName = null;

            for (BasicNameValuePair pair : _priceNames)
                if (pair.getName().equals(_price)) {
                    realName = pair.getValue();
                }

            // A label with a hyphen is treated as a range and uses giftresult_price. Any other
            // label uses giftresult_price_alternate.
            if (realName.contains("-"))
                description += getString(R.string.giftresult_price, realName) + " ";
            else
                description += getString(R.string.giftresult_price_alternate, realName) + " ";
        }

        // The text is empty when no filter was given, and the view is then hidden instead of being
        // left blank.
        if (description.trim().equals("")) {
            _description.setVisibility(View.GONE);
        } else {
            _description.setVisibility(View.VISIBLE);

            // The whole filter phrase, labels included, is lowercased before the prefix is added;
            // the prefix keeps its own case.
            description = getString(R.string.giftresult_showing) + " " + description.toLowerCase();

            _description.setText(description);
        }

    }

    private void updateAdapter() {
        // Selected means two columns of 141dp cells with medium thumbnails. Unselected means four
        // columns of 70dp cells with small thumbnails.
        boolean largeImages = _sizeToggleButton.isSelected();

        _gridView.setNumColumns(largeImages ? 2 : 4);
        // A new adapter is created on each change because the cell size and thumbnail choice are
        // fixed for each adapter instance.
        _gridView.setAdapter(new CoverAdapter(getApplicationContext(), _list, largeImages));
    }

    /**
     * Grid adapter over the same list reference the activity holds, so grid positions match the
     * indexes passed to DetailedList.
     */
    private static class CoverAdapter extends BaseAdapter {

        private Context _context;
        private List<Product> _list;
        private boolean _largeImage;

        public CoverAdapter(Context context, List<Product> list, boolean largeImage) {
            _context = context;
            _list = list;
            _largeImage = largeImage;
        }

        public int getCount() {
            return _list.size();
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            View currentView;

            if (convertView == null) {
                // The cell is inflated without a parent; its size is set explicitly below through
                // AbsListView.LayoutParams.
                currentView = ((LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.smallcover, null);
            } else {
                currentView = convertView;
            }

            Product product = _list.get(position);

            String thumbnail;
            if (_largeImage)
                thumbnail = product.getMediumThumbnail();
            else
                thumbnail = product.getSmallThumbnail();

            // Set the size of the smallcover dynamically
            int size;
            size = _largeImage ? 141 : 70;
            // Converts dp to pixels and rounds to nearest. For example, 70dp at density 1.5 gives
            // 105.5, which becomes 105 px; 141dp at density 2.0 gives 282.5, which becomes 282 px.
            int sizePx = (int) (size * _scale + 0.5f);

            // The size is set on every call, so a recycled cell also takes this adapter's size.
            currentView.setLayoutParams(new AbsListView.LayoutParams(sizePx, sizePx));

            ImageView imageView = (ImageView) currentView.findViewById(R.id.img);
            MyImageDownloader.INSTANCE.downloadImage(thumbnail, imageView, sizePx);

            // Configuring the Badges
            ImageView essenceView = (ImageView) currentView.findViewById(R.id.essence_badge);
            ImageView newView = (ImageView) currentView.findViewById(R.id.newtag);

            // The essence badge shows only when the collection code equals "04".
            final boolean isEssence = product.getCollection().equals("04");
            final boolean isNew = product.isNewest();

            if (isEssence)
                essenceView.setImageResource(R.drawable.essence_badge);

            if (isNew)
                newView.setImageResource(R.drawable.new_badge);

            // Visibility is set both ways on every call because a recycled cell may still show the
            // previous product's badge; the badge images are set only when shown.
            essenceView.setVisibility(isEssence ? View.VISIBLE : View.GONE);
            newView.setVisibility(isNew ? View.VISIBLE : View.GONE);

            return currentView;
        }
    }
}
