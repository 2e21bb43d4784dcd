/*
 * Front screen: a four-page pager of front-page products with page dots, buttons for search, cover
 * and shuffle, and shake-to-shuffle from the accelerometer. The first onResume loads the
 * front-page product list and publishes it under "frontpage_products". Each page fragment gets
 * that channel key plus a 13-item index range. Shuffling, by button or by shake, fetches a fresh
 * list, republishes it under the same key and tells each existing fragment to reshuffle, flagging
 * the visible one. The shake listener is registered in onResume and removed in onPause, so it only
 * reacts while the screen is in front.
 */
package net.prirovio.activities;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import net.prirovio.Menu;
import net.prirovio.R;
import net.prirovio.Tab;
import net.prirovio.factory.MyPandoraFactory;
import net.prirovio.factory.ProductFactory;
import net.prirovio.fragments.PresentationFragment;
import net.prirovio.model.Product;
import net.prirovio.service.Channel;
import net.prirovio.util;

public class Home extends FragmentActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {

    /**
     * Callback fired by ShakeEventListener once a shake is detected; onCreate wires it to shuffle.
     */
    interface OnShakeListener {
        void onShake();
    }

    private ViewPager _pager;
    private PresentationFragmentAdapter _adapter;
    private ImageView _shuffleButton, _teaserButton, _searchButton;

    private List<ImageView> _pagingIndicators;

    private ShakeEventListener _shakeEventListener;
    private SensorManager _sensorManager;

    private List<Product> _presentationProductList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home);

        getGUIElements();
        setListeners();
        // The pager starts on page 0 and onPageSelected fires only on changes, so the first dot is
        // marked here.
        setPageSelected(0);

        _shakeEventListener = new ShakeEventListener();
        _sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        _shakeEventListener.setOnShakeListener(new OnShakeListener() {
            public void onShake() {
                shuffle();
            }
        });

        createMenu();
        createTab();
    }

    @Override
    public void onResume() {
        super.onResume();

        util.showDiscontinuePopupIfTime(this);

        MyPandoraFactory.INSTANCE.performAppCheck(false);

        // The list is loaded once per instance; later refreshes go through shuffle.
        // PresentationFragmentAdapter.getItem returns null until this list is set.
        if (_presentationProductList == null) {
            _presentationProductList = ProductFactory.INSTANCE.getFrontpageItems();
            Channel.INSTANCE.add("frontpage_products", _presentationProductList);
        }

        // Registered on every resume and paired with unregisterListener in onPause, so no readings
        // arrive while the screen is paused.
        _sensorManager.registerListener(_shakeEventListener, _sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_UI);

    }

    @Override
    public void onPause() {
        super.onPause();

        _sensorManager.unregisterListener(_shakeEventListener);
    }

    private void getGUIElements() {
        _adapter = new PresentationFragmentAdapter(getSupportFragmentManager());
        _pager = (ViewPager) findViewById(R.id.home_pager);
        _pager.setAdapter(_adapter);

        _pagingIndicators = new ArrayList<ImageView>();
        _pagingIndicators.add((ImageView) findViewById(R.id.pager_1));
        _pagingIndicators.add((ImageView) findViewById(R.id.pager_2));
        _pagingIndicators.add((ImageView) findViewById(R.id.pager_3));
        _pagingIndicators.add((ImageView) findViewById(R.id.pager_4));

        _shuffleButton = (ImageView) findViewById(R.id.home_shuffle_button);
        _teaserButton = (ImageView) findViewById(R.id.home_showcover_button);
        _searchButton = (ImageView) findViewById(R.id.home_search);
    }

    private void setListeners() {
        _pager.setOnPageChangeListener(this);
        _shuffleButton.setOnClickListener(this);
        _teaserButton.setOnClickListener(this);
        _searchButton.setOnClickListener(this);
    }

    public void onClick(View v) {
        if (v.getId() == R.id.home_shuffle_button)
            shuffle();
        else if (v.getId() == R.id.home_search) {
            Intent searchIntent = new Intent(getApplicationContext(), Search.class);
            startActivity(searchIntent);
            overridePendingTransition(R.anim.default_transition_in, R.anim.fadeout);
        } else if (v.getId() == R.id.home_showcover_button) {
            Intent coverIntent = new Intent(getApplicationContext(), Cover.class);
            coverIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(coverIntent);
            overridePendingTransition(0, R.anim.fadeout);
        }
    }

    private void createMenu() {
        Menu.INSTANCE.createMenu(findViewById(android.R.id.content).getRootView());
    }

    private void createTab() {
        Tab.INSTANCE.createTab(findViewById(android.R.id.content).getRootView(), 0);
    }

    /**
     * Detects a shake: three strong readings, each within 200 ms of the last counted one, with the
     * whole run under 400 ms. A reading is strong when the sum of its axes differs from the last
     * counted reading's sum by more than 10.
     */
    class ShakeEventListener implements SensorEventListener {

        private static final int MIN_FORCE = 10;
        private static final int MIN_DIRECTION_CHANGE = 3;
        private static final int MAX_PAUSE_BETWEEN_DIRECTION_CHANGE = 200;
        private static final int MAX_TOTAL_DURATION_OF_SHAKE = 400;

        private long mFirstDirectionChangeTime = 0;
        private long mLastDirectionChangeTime;
        private int mDirectionChangeCount = 0;

        private float lastX = 0, lastY = 0, lastZ = 0;

        private OnShakeListener mShakeListener;

        public void setOnShakeListener(OnShakeListener listener) {
            this.mShakeListener = listener;
        }

        public void onSensorChanged(SensorEvent se) {

            float x = se.values[0];
            float y = se.values[1];
            float z = se.values[2];

            // The axes are summed before the difference is taken, so opposite changes can cancel.
            // For example, after (0,0,0) the reading (4,5,3) gives 12, which counts, while
            // (5,-5,0) gives 0, which does not.
            float totalMovement = Math.abs(x + y + z - lastX - lastY - lastZ);

            if (totalMovement > MIN_FORCE) {

                long now = System.currentTimeMillis();

                // The first strong reading starts a run; both times become now, so its gap is 0
                // and it counts as the first change.
                if (mFirstDirectionChangeTime == 0) {
                    mFirstDirectionChangeTime = now;
                    mLastDirectionChangeTime = now;
                }

                long lastChangeWasAgo = now - mLastDirectionChangeTime;

                // A gap of 200 ms or more resets the run without counting this reading, so the
                // next strong reading starts a new run.
                if (lastChangeWasAgo < MAX_PAUSE_BETWEEN_DIRECTION_CHANGE) {

                    mLastDirectionChangeTime = now;
                    mDirectionChangeCount++;

                    lastX = x;
                    lastY = y;
                    lastZ = z;

                    long totalDuration = now - mFirstDirectionChangeTime;
                    // For example, strong readings at 0, 150 and 300 ms give a count of 3 and a
                    // duration of 300 ms, which is under 400, so onShake fires.
                    if (mDirectionChangeCount >= MIN_DIRECTION_CHANGE && totalDuration < MAX_TOTAL_DURATION_OF_SHAKE) {
                        mShakeListener.onShake();
                        // Resetting after firing means a continued shake needs three more changes
                        // before it fires again.
                        resetShakeParameters();
                    }

                } else {
                    resetShakeParameters();
                }

            }

        }

        /**
         * Also zeroes the last axis values, so the next reading is again measured against zero.
         */
        private void resetShakeParameters() {
            mFirstDirectionChangeTime = 0;
            mDirectionChangeCount = 0;
            mLastDirectionChangeTime = 0;
            lastX = 0;
            lastY = 0;
            lastZ = 0;
        }

        public void onAccuracyChanged(Sensor sensor, int accuracy) {}
    }

    /**
     * Four pages, each showing a fixed slice of the front-page list. Fragments are cached per page
     * once created or, on a recreated screen, once handed back restored.
     */
    class PresentationFragmentAdapter extends FragmentPagerAdapter {

        /**
         * Per-page fragment cache that shuffle uses to reach pages already created.
         */
        PresentationFragment[] fragments = new PresentationFragment[4];

        public PresentationFragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return 4;
        }

        @Override
        public Fragment getItem(int position) {

            // While the front-page list has not been loaded yet, no fragment is created for the
            // page.
            if (_presentationProductList == null) {
                return null;
            }

            if (fragments[position] == null) {

                Bundle bundle = new Bundle();

                // Page p gets start 13p and end 13(p+1); for example, page 3 gets 39 and 52.
                bundle.putInt("start_index_key", position * 13);
                bundle.putInt("end_index_key", (position + 1) * 13);

                bundle.putString("channel_key", "frontpage_products");

                fragments[position] = (PresentationFragment) Fragment.instantiate(getApplicationContext(), PresentationFragment.class.getName(), bundle);
            }

            return fragments[position];

        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // FragmentPagerAdapter.instantiateItem returns the fragment the FragmentManager
            // already holds for this page, such as one restored after the screen is recreated, or
            // else calls getItem. Storing its result keeps the cache pointing at the fragment
            // actually shown.
            fragments[position] = (PresentationFragment) super.instantiateItem(container, position);
            return fragments[position];
        }

        /**
         * Positions outside 0 to 3 do nothing. Pages not created yet are skipped, and only the
         * page at currentPosition is passed true.
         */
        public void shuffle(int currentPosition) {
            if (currentPosition < 0 || currentPosition > 3)
                return;

            for (int t = 0; t < 4; t++) {
                if (fragments[t] == null)
                    continue;
                fragments[t].shuffle(t == currentPosition);
            }
        }
    }

    public void onPageScrollStateChanged(int arg0) {}

    public void onPageScrolled(int arg0, float arg1, int arg2) {}

    public void onPageSelected(int position) {
        setPageSelected(position);
    }

    private void setPageSelected(int position) {
        // For a position from 0 to 3, exactly one dot ends up selected.
        for (int t = 0; t < _pagingIndicators.size(); t++) {
            _pagingIndicators.get(t).setSelected(position == t);
        }
    }

    private void shuffle() {
        // The fragments read the new list through the same channel key, so republishing under it
        // is what lets the reshuffle see fresh items.
        _presentationProductList = ProductFactory.INSTANCE.getFrontpageItems();
        Channel.INSTANCE.add("frontpage_products", _presentationProductList);
        _adapter.shuffle(_pager.getCurrentItem());
    }

}
