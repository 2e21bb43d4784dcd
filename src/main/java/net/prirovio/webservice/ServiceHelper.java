/*
 * Starts HttpPostService subclasses and routes their results back to registered callbacks by
 * service ID. newService registers the caller under the ID and starts the service only when no
 * request with that ID is pending; later calls with the same ID only join the caller list. The
 * service reports back from its worker thread through serviceDone or serviceFailed. Both post to
 * the handler, so callbacks run on the handler's thread, and the ID's entry is then removed so the
 * next newService starts a fresh run. Callers are held weakly, and any collected caller is
 * skipped.
 */
package net.prirovio.webservice;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * This is a handy class for using an HttpPostService to do something 'in the background'.
 * First implement your HttpPostService (remember to register it in your Android
 * manifest), then use this enum to spawn the service.
 * 
 * The pointed out service MUST provide a Processor through getProcessor.
 *
 */
public enum ServiceHelper {
	
	INSTANCE;
	
	public static final String SERVICE_ID_LABEL = "service_id";
	public static final String SERVICE_PARAMS_LABEL = "service_params";
	private static final String tag = "ServiceHelper";
	
	/**
	 * new Handler() binds to the Looper of the thread that first initializes this enum, and every
	 * callback is delivered there.
	 */
	private Handler _handler = new Handler();
	/**
	 * startService adds entries and handleCallbacks removes them, so an ID is present from the
	 * time its service starts until its result is handled.
	 */
	private HashMap<Integer, List<WeakReference<ServiceHelperCallback>>> _callers = new HashMap<Integer, List<WeakReference<ServiceHelperCallback>>>();
			
	
	public void newService(Context context, int serviceID, HashMap<String, Object> params, 
						   ServiceHelperCallback caller, Class<? extends HttpPostService> cls) {
		startService(context, serviceID, params, caller, cls);
	}
	
	public void serviceDone(final int serviceID, final ConcurrentHashMap<String, Object> reply) {
		_handler.post(new Runnable() {
			public void run() {	
				handleCallbacks(serviceID, null, reply);
			}
		});
	}
		
    public void serviceFailed(final int serviceID, final Exception e) {
        _handler.post(new Runnable() {
            public void run() {
            	handleCallbacks(serviceID, e, null);
            }
        });
    }
		
	
	private void startService(Context context, int serviceID, 
			HashMap<String, Object> params, ServiceHelperCallback caller, Class<? extends HttpPostService> cls) {
		// For example, a second newService with ID 5 while ID 5 is pending only adds its caller:
		// its params and class are ignored, and both callers receive the single result.
		List<WeakReference<ServiceHelperCallback>> callers = _callers.get(serviceID);
		
		if(callers != null) {
			//Service already running, only register the caller.
			Log.i(tag, "Startservice - service already running");
			
			boolean foundCaller = false;
			for(WeakReference<ServiceHelperCallback> ref : callers) {
				ServiceHelperCallback currentCaller = ref.get();
				// Callers are compared by identity, so an object registered twice is called only
				// once.
				if(currentCaller == caller) {
					foundCaller = true;
					break;
				}
			}
			
			if(!foundCaller) {
				//Insert unknown caller into array
				callers.add(new WeakReference<ServiceHelperCallback>(caller));
			}
			
		} else { 
			Log.i(tag, "Startservice - start service");
			
			//Service not running yet
			callers = new ArrayList<WeakReference<ServiceHelperCallback>>();
			callers.add(new WeakReference<ServiceHelperCallback>(caller));
			_callers.put(serviceID, callers);
			
			Intent serviceIntent = new Intent(context.getApplicationContext(), cls);
			serviceIntent.putExtra(SERVICE_ID_LABEL, serviceID);
			serviceIntent.putExtra(SERVICE_PARAMS_LABEL, params);
			context.startService(serviceIntent);
		}
	}
		
	private void handleCallbacks(int serviceID, Exception e, ConcurrentHashMap<String, Object> reply) {
		// The entry is removed before the loop, so a callback can start the same ID again; a
		// result for an unknown ID does nothing.
		List<WeakReference<ServiceHelperCallback>> callers = _callers.remove(serviceID);
		
		if(e == null && callers != null) {
			for(WeakReference<ServiceHelperCallback> ref : callers) {
				ServiceHelperCallback caller = ref.get();
				if(caller != null)
					caller.onServiceSuccess(serviceID, reply);
			}
		} else if(callers != null) {
			for(WeakReference<ServiceHelperCallback> ref : callers) {
				ServiceHelperCallback caller = ref.get();
				if(caller != null)
					caller.onServiceFailed(serviceID, e);
			}
		}
	}
	
}
