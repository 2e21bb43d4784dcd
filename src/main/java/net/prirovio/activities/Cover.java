/*
 * Start screen that decides on each resume whether the locally stored product catalog must be
 * rebuilt before the teaser image is shown. Without a chosen country it sends the user to country
 * selection and flags a forced rebuild. Otherwise it requests the country list from
 * CountryFactory, and countries() compares it with the stored country and product count. A rebuild
 * runs in two stages, parseMetadata then parseCatalog, and ends in catalogParsed().
 * TeaserDownloaderTask fetches the teaser image off the UI thread, caches it as cover.png and
 * falls back to that copy when the download fails.
 */
package net.prirovio.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.List;

import net.prirovio.MyApplication;
import net.prirovio.R;
import net.prirovio.Tab;
import net.prirovio.Tracking;
import net.prirovio.database.Database;
import net.prirovio.factory.CountryCallback;
import net.prirovio.factory.CountryFactory;
import net.prirovio.factory.MetadataCallback;
import net.prirovio.factory.ProductCallback;
import net.prirovio.factory.ProductFactory;
import net.prirovio.model.Country;
import net.prirovio.model.Product;
import net.prirovio.service.PreferenceService;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;

public class Cover extends Activity implements CountryCallback, View.OnClickListener,
        ProductCallback, DialogInterface.OnClickListener {
    /**
     * Tapping this image opens the home screen, but only while no catalog load is in progress.
     */
    private ImageView _teaserImage;
    private TextView _statusText;
    private ProgressBar _progress;
    private ImageView _infoButton;
    private View _tabbar;
    /**
     * Set when the user is sent to country selection, so the next countries() callback rebuilds
     * the catalog without comparing dates or asking the user.
     */
    private boolean _updateCatalog;
    /**
     * Country matched in countries(); it is written to preferences only in catalogParsed(), after
     * the catalog has been parsed.
     */
    private Country _newCountry;
    private MetadataCallback _metadataCallback;
    /**
     * Once true, later resumes that need no rebuild do not reveal the tab bar or download the
     * teaser again.
     */
    private boolean _initialized;
    private View _background;
    /**
     * Kept so the popup's "no" button can dismiss the dialog it belongs to.
     */
    private AlertDialog _clubAlert;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cover);
        getGUIElements();

        setListeners();

        // Everything but the background starts hidden; onResume and the callbacks reveal what fits
        // the current state.
        _infoButton.setVisibility(View.GONE);
        _progress.setVisibility(View.GONE);
        _statusText.setVisibility(View.GONE);
        _tabbar.setVisibility(View.GONE);

        createTab();

    }

    @Override
    public void onResume() {
        super.onResume();
        MyApplication.INSTANCE.trackPage("/App/Cover");

        Tracking.postPageView("Frontpage");

        // Without a stored country nothing can be compared, so the country list is requested only
        // when one exists.
        if (!PreferenceService.INSTANCE.hasSelectedCountry()) {
            Intent selectCountry = new Intent(getApplicationContext(),
                    CountrySelection.class);
            selectCountry.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(selectCountry);
            overridePendingTransition(0, R.anim.fadeout);

            // When this activity resumes after the user has picked a country, countries() sees
            // this flag and forces a rebuild.
            _updateCatalog = true;

            _progress.setVisibility(View.VISIBLE);
            _statusText.setVisibility(View.VISIBLE);

            // The black background matches the loading state that updateCatalog() also shows.
            _background.setBackgroundColor(getResources().getColor(R.color.black));
        } else {
            CountryFactory factory = CountryFactory.INSTANCE;
            factory.getCountries(getApplicationContext(), this);
        }
    }

    private void getGUIElements() {
        _teaserImage = (ImageView) findViewById(R.id.home_teaser);
        _statusText = (TextView) findViewById(R.id.progress_status);
        _progress = (ProgressBar) findViewById(R.id.progress);
        _infoButton = (ImageView) findViewById(R.id.info);
        _background = findViewById(R.id.background);

        _tabbar = findViewById(R.id.tabbar_layout);
    }

    private void setListeners() {
        _teaserImage.setOnClickListener(this);
        _infoButton.setOnClickListener(this);
    }

    private void createTab() {
        Tab.INSTANCE.createTab(findViewById(android.R.id.content).getRootView(), -1,
                new Tab.TabCallback() {
                    @Override
                    public void tabSelected(int tab) {
                    }
                });
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.home_teaser) {
            // The progress bar doubles as the busy flag: while it is VISIBLE a catalog load is
            // running and the tap is ignored. GONE and INVISIBLE both let the tap through.
            if (_progress.getVisibility() != View.VISIBLE) {
                Intent homeIntent = new Intent(getApplicationContext(), Home.class);
                homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(homeIntent);

                // Finishing removes this screen from the back stack, so back from Home does not
                // return here.
                finish();

                // override default transition animation
                overridePendingTransition(0, R.anim.fadeout);
            }
        } else if (view.getId() == R.id.info) {
            MyApplication.INSTANCE.trackPage("/App/Cover/About");

            Intent aboutIntent = new Intent(getApplicationContext(), AboutPandora.class);
            aboutIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(aboutIntent);
        }
    }

    @Override
    public void countries(List<Country> countries) {
        // A null list means the country request failed. The user is told, and the teaser saved by
        // the last successful run is still loaded.
        if (countries == null) {
            try {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getString(R.string.no_network_title));
                builder.setMessage(getString(R.string.no_network))
                        .setPositiveButton(getString(R.string.ok), null).show();
            }
            catch (WindowManager.BadTokenException exception) {
                Log.wtf("Cover", "BadTokenException: " + exception);
            }

            new TeaserDownloaderTask(_teaserImage, getApplicationContext())
                    .execute(PreferenceService.INSTANCE.getTeaser());
        } else {

            Date oldCatalogCreatedAt = PreferenceService.INSTANCE
                    .getSelectedCountryCreatedDate();
            String selectedCountryIso = PreferenceService.INSTANCE.getSelectedCountryIso();

            Country newCountry = null;
            // If several countries share the selected ISO code, the last one in the list wins.
            for (Country country : countries) {
                if (country.getCountryCode().equals(selectedCountryIso)) {
                    newCountry = country;
                }
            }

            int count = Database.INSTANCE.getTotalProductCount();

            // && binds tighter than ||. A rebuild runs when it is forced, when the server's
            // country data is newer than the stored date, or when fewer than 100 products are
            // stored. Example: 40 stored products and no newer data still triggers a rebuild.
            if (_updateCatalog || newCountry != null
                    && newCountry.getGenerated().after(oldCatalogCreatedAt)
                    || count < 100) {
                _newCountry = newCountry;
                _initialized = true;
                _updateCatalog = false;
                // With at least 100 products a usable catalog exists, so the user is asked first.
                // Yes and No both go to onClick(DialogInterface, int). With fewer products the
                // rebuild starts without a prompt.
                if (count >= 100) {
                    try {
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setMessage(getString(R.string.content_updated))
                                .setPositiveButton(getString(R.string.yes), this)
                                .setNegativeButton(getString(R.string.no), this).show();
                    }
                    catch (WindowManager.BadTokenException exception) {
                        Log.wtf("Cover", "BadTokenException: " + exception);
                    }
                } else {
                    updateCatalog();
                }
            } else {
                if (!_initialized) {
                    _initialized = true;

                    _tabbar.setVisibility(View.VISIBLE);

                    new TeaserDownloaderTask(_teaserImage, getApplicationContext())
                            .execute(PreferenceService.INSTANCE.getTeaser());
                }
            }
        }
    }

    /**
     * Second stage of a rebuild: it runs once the category metadata has been parsed and hands
     * catalog parsing to ProductFactory, which reports back through catalogParsed().
     */
    private void handleMetadataCreated() {
        ProductFactory.INSTANCE.parseCatalog(getApplicationContext(),
                PreferenceService.INSTANCE.getSelectedCountryCatalogLink(), this);
    }

    /**
     * INVISIBLE rather than GONE keeps the layout in place. Because the bar is no longer VISIBLE,
     * the teaser tap in onClick works again.
     */
    private void handleWebserviceFailed() {
        _progress.setVisibility(View.INVISIBLE);
        _statusText
                .setText("Could not download data... check internet connection or try again later. Sorry for the inconvinience");
    }

    /**
     * Shows the loading state, then starts the first stage, metadata parsing. Success continues in
     * handleMetadataCreated() and failure goes to handleWebserviceFailed().
     */
    private void updateCatalog() {
        _progress.setVisibility(View.VISIBLE);
        _statusText.setText(R.string.status_loading_content);
        _statusText.setVisibility(View.VISIBLE);
        _background.setBackgroundColor(Color.BLACK);

        _metadataCallback = new MetadataCallback() {
            @Override
            public void metadataParsed() {
                handleMetadataCreated();
            }

            @Override
            public void webserviceFailed() {
                handleWebserviceFailed();
            }
        };

        ProductFactory.INSTANCE.parseMetadata(getApplicationContext(),
                PreferenceService.INSTANCE.getSelectedCountryCategoryLink(), _metadataCallback);
    }

    @Override
    public void products(List<Product> products) { }

    @Override
    public void catalogParsed() {
        // The selected country is stored only after the catalog parse has finished.
        PreferenceService.INSTANCE.setSelectedCountry(_newCountry);

        createNavigationPopup();
        fetchCatalogTeaser();

        _tabbar.setVisibility(View.VISIBLE);
        _progress.setVisibility(View.GONE);
        _statusText.setVisibility(View.GONE);
        _background.setBackgroundColor(Color.WHITE);
    }

    /**
     * Asks ProductFactory for the teaser belonging to the stored selection; the answer comes back
     * through teaserFound().
     */
    private void fetchCatalogTeaser() {
        ProductFactory.INSTANCE.getTeaser(getApplicationContext(),
                PreferenceService.INSTANCE.getSelectedTeaser(), this);
    }

    @Override
    public void teaserFound(String url) {
        // The URL is saved so the paths that skip a rebuild can load the same teaser through
        // getTeaser().
        PreferenceService.INSTANCE.saveTeaser(url);
        _background.setBackgroundColor(getResources().getColor(R.color.white));
        new TeaserDownloaderTask(_teaserImage, getApplicationContext()).execute(url);
    }

    /**
     * Inner, non-static class: onPostExecute also updates the outer activity's info button,
     * progress bar and status text.
     */
    class TeaserDownloaderTask extends AsyncTask<String, Void, Bitmap> {

        /**
         * A weak reference, so a pending download does not keep the image view, and with it the
         * activity, from being garbage collected.
         */
        private final WeakReference<ImageView> imageViewReference;
        private String url;
        /**
         * 4 * 1024 = 4096 bytes, used both as the output buffer size and as the chunk size in
         * copy().
         */
        private static final int IO_BUFFER_SIZE = 4 * 1024;
        private Context _context;

        public TeaserDownloaderTask(ImageView imageView, Context context) {
            imageViewReference = new WeakReference<ImageView>(imageView);
            _context = context;
        }

        /**
         * Only params[0] is read. Returns the downloaded image, the cached copy after a failed
         * transfer, or null.
         */
        @Override
        protected Bitmap doInBackground(String... params) {
            AndroidHttpClient client = AndroidHttpClient.newInstance("Android");
            url = params[0];
            HttpGet getRequest;
            try {
                // A URL that URI parsing rejects raises IllegalArgumentException, which the outer
                // catch handles. It closes the client and returns null without trying the cache.
                getRequest = new HttpGet(url);

                Log.wtf("Cover", url);
                Log.wtf("Cover", getRequest.toString());

                Bitmap bitmap;
                try {
                    HttpResponse response = client.execute(getRequest);
                    int statusCode = response.getStatusLine().getStatusCode();
                    // A non-200 status returns null at once. The finally block still closes the
                    // client, but the cached copy is not tried.
                    if (statusCode != HttpStatus.SC_OK) {
                        return null;
                    }

                    HttpEntity entity = response.getEntity();

                    if (entity != null) {
                        InputStream inputStream = null;
                        OutputStream outputStream = null;
                        try {
                            inputStream = entity.getContent();
                            // The whole body is held in memory so it can be decoded and written to
                            // the cache from one byte array.
                            ByteArrayOutputStream dataStream = new ByteArrayOutputStream();
                            outputStream = new BufferedOutputStream(dataStream,
                                    IO_BUFFER_SIZE);
                            copy(inputStream, outputStream);
                            // Without this flush, bytes still in the 4 KB buffer would not reach
                            // dataStream before toByteArray().
                            outputStream.flush();

                            byte[] data = dataStream.toByteArray();
                            // decodeByteArray returns null for data that is not an image; then the
                            // cached file is left as it is and null is returned.
                            bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);

                            if (bitmap != null) {
                                try {
                                    File cacheDir = _context.getCacheDir();
                                    File file = new File(cacheDir, "cover.png");
                                    FileOutputStream fOut = new FileOutputStream(file);
                                    // PNG is lossless, so the quality value 90 has no effect. A
                                    // failed save is only logged and the decoded bitmap is still
                                    // returned.
                                    bitmap.compress(Bitmap.CompressFormat.PNG, 90, fOut);
                                    fOut.close();
                                } catch (Exception saveFailed) {
                                    saveFailed.printStackTrace();
                                }
                            }
                        } finally {
                            if (inputStream != null) {
                                inputStream.close();
                            }
                            if (outputStream != null) {
                                outputStream.close();
                            }
                            entity.consumeContent();
                        }

                        return bitmap;
                    }
                } catch (IOException e) {
                    getRequest.abort();
                } catch (IllegalStateException e) {
                    getRequest.abort();
                } catch (Exception e) {
                    getRequest.abort();
                } finally {
                    if (client != null) {
                        client.close();
                    }
                }

                // fall back to the last cached teaser
                try {
                    File cacheDir = _context.getCacheDir();
                    File file = new File(cacheDir, "cover.png");

                    // decodeFile returns null when no cache file exists yet, so the result can
                    // still be null.
                    bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                    return bitmap;
                } catch (Exception readFailed) {
                }
            }

            catch (IllegalArgumentException e) {
                Log.wtf("Cover", e);
                client.close();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // A cancelled task is handled as though no image had been loaded.
            if (isCancelled()) {
                bitmap = null;
            }

            if (imageViewReference != null) {
                // The view may already have been collected if the activity went away during the
                // download.
                ImageView imageView = imageViewReference.get();

                if (imageView != null) {
                    if (bitmap == null) {
                        // With no image, the splash drawable is set as the view's background.
                        imageView.setBackgroundResource(R.drawable.splash);
                    } else {
                        imageView.setImageBitmap(bitmap);
                    }

                    // The info button appears only once a teaser attempt has finished, whatever
                    // the result.
                    _infoButton.setVisibility(View.VISIBLE);

                    Animation fadeIn = AnimationUtils.loadAnimation(_context, R.anim.fadein);
                    imageView.startAnimation(fadeIn);

                    _progress.setVisibility(View.GONE);
                    _statusText.setVisibility(View.GONE);

                }
            }
        }

        /**
         * Copies in 4096-byte chunks until read returns -1 at end of stream. It neither closes nor
         * flushes either stream.
         */
        public void copy(InputStream in, OutputStream out) throws IOException {
            byte[] b = new byte[IO_BUFFER_SIZE];
            int read;
            while ((read = in.read(b)) != -1) {
                out.write(b, 0, read);
            }
        }
    }

    private void createNavigationPopup() {
        // The preference flag is set right after the dialog is shown, so the popup appears at most
        // once.
        if (!PreferenceService.INSTANCE.hasShowedDialog()) {
            View view = getLayoutInflater().inflate(R.layout.navigation_popup, null);

            TextView text = (TextView) view.findViewById(R.id.text);
            text.setTypeface(MyApplication.INSTANCE.getApplicationTypeface());

            Button joinButton = (Button) view.findViewById(R.id.button_join);
            joinButton.setTypeface(MyApplication.INSTANCE.getApplicationTypeface());
            joinButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    handleJoinButtonClick();
                }
            });

            Button alreadyButton = (Button) view.findViewById(R.id.button_already);
            alreadyButton.setTypeface(MyApplication.INSTANCE.getApplicationTypeface());
            alreadyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    handleAlreadyButtonClick();
                }
            });

            Button noButton = (Button) view.findViewById(R.id.button_no);
            noButton.setTypeface(MyApplication.INSTANCE.getApplicationTypeface());
            noButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    handleNoButtonClick();
                }
            });

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(view);

            // show() both builds and displays the dialog; the handle is kept for
            // handleNoButtonClick().
            _clubAlert = builder.show();
            MyApplication.INSTANCE.trackPage("/popup/pandora club");

            PreferenceService.INSTANCE.setShowedDialog();
        }
    }

    /**
     * Same navigation as the "already a member" button; only the tracking calls differ.
     * overridePendingTransition(0, 0) turns off the transition animation.
     */
    private void handleJoinButtonClick() {
        MyApplication.INSTANCE.trackEvent("popup", "pandora club", "Join Now", 0);
        Tracking.postPageView("Sign up/Join");

        Intent signup = new Intent(getApplicationContext(), Login.class);
        signup.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(signup);
        overridePendingTransition(0, 0);
    }

    private void handleAlreadyButtonClick() {
        MyApplication.INSTANCE.trackEvent("popup", "pandora club", "already a member", 0);

        Intent signup = new Intent(getApplicationContext(), Login.class);
        signup.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(signup);
        overridePendingTransition(0, 0);
    }

    /**
     * Only this button dismisses the popup here. The handle is cleared so a second tap does
     * nothing.
     */
    private void handleNoButtonClick() {
        MyApplication.INSTANCE.trackEvent("popup", "pandora club", "no thanks", 0);

        if (_clubAlert != null) {
            _clubAlert.dismiss();
            _clubAlert = null;
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        // Handles the Yes/No dialog that countries() shows when a usable catalog already exists.
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:

                // Yes rebuilds the catalog with the country stored in _newCountry.
                updateCatalog();

                break;

            case DialogInterface.BUTTON_NEGATIVE:

                // No keeps the existing catalog, leaves the stored country unchanged and shows the
                // previously saved teaser. Setting _initialized stops later resumes from repeating
                // this when no rebuild is needed.
                dialog.cancel();

                _initialized = true;

                _tabbar.setVisibility(View.VISIBLE);

                new TeaserDownloaderTask(_teaserImage, getApplicationContext())
                        .execute(PreferenceService.INSTANCE.getTeaser());

                break;
        }
    }

}
