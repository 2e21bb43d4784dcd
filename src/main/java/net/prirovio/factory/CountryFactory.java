/*
 * Fetches the country list once through the service helper and caches it, sorted, in a
 * process-wide singleton. getCountries either starts the fetch and keeps the caller weakly, or
 * posts the cached list to the caller through the handler. onServiceSuccess stores, sorts and
 * delivers the list, and onServiceFailed delivers null to the waiting caller.
 */
package net.prirovio.factory;

import android.content.Context;
import android.os.Handler;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import net.prirovio.model.Country;
import net.prirovio.webservice.ServiceHelper;
import net.prirovio.webservice.ServiceHelperCallback;
import net.prirovio.webservices.FetchCountriesService;

public enum CountryFactory implements ServiceHelperCallback {
    INSTANCE;
	
	private static final String tag = "CountryFactory";
	
    private WeakReference<CountryCallback> _callback;
    private List<Country> _savedCountries = null;
    /**
     * Created with no looper argument, so it posts to the looper of the thread that first uses
     * INSTANCE.
     */
    private Handler _handler = new Handler();
    
    /**
     * A null callback only starts the fetch (the splash fetches ahead). A cached result is posted,
     * so the callback runs after this call returns.
     */
    public void getCountries(Context context, final CountryCallback callback) {
    	// Does nothing only when there is no caller and the list is already cached; calling again
    	// while a fetch is pending starts another fetch and replaces the stored caller.
    	if (callback != null || _savedCountries == null) {
	    	if (_savedCountries == null) {
	    		_callback = new WeakReference<CountryCallback>(callback);
	    		ServiceHelper.INSTANCE.newService(context, 0, null, this, FetchCountriesService.class);
	    	} else {
				_handler.post(new Runnable() {
					
					@Override
					public void run() {
						callback.countries(_savedCountries);
					}
				});	    		
	    	}
    	}
    }
    
	@Override
	public void onServiceSuccess(int serviceID, ConcurrentHashMap<String, Object> reply) {
		if (reply.containsKey("countries")) {
			_savedCountries = (List<Country>)reply.get("countries");
			// Sorts in place by Country's natural order, so later cached deliveries get the same
			// sorted list object.
			Collections.sort(_savedCountries);
			if (_callback != null) {
				CountryCallback callback = _callback.get();
				if (callback != null) {
					callback.countries(_savedCountries);
				}
			}
		}
	}

	@Override
	public void onServiceFailed(int serviceID, Exception e) {
		if (_callback != null) {
			CountryCallback callback = _callback.get();
			if (callback != null) {
				callback.countries(null);
			}
		}

	}
	
}
