/*
 * Runs one web request for each incoming intent on the IntentService worker thread. The intent
 * carries a service ID and a serializable parameter map, and the subclass turns the map into a
 * Processor that supplies the URL and body. The GetRequest marker makes the request a GET instead
 * of a POST. The response text goes back through the processor's handleResponse, and ServiceHelper
 * receives the reply map, or an IOException, under the same ID.
 */
package net.prirovio.webservice;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * This is the generic service class to support generic web services. Extend this
 * class to build a service that uses the Processor interface.
 *
 */
public abstract class HttpPostService extends IntentService {
	
	final private static String tag = "HttpPostService";

	public HttpPostService(String name) {
		super(name);
		Log.i("HTTPPOSTSERVICE", "constructor");
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		// -1 marks an intent that was started without an ID; such an intent is only logged, so no
		// callback fires.
		int serviceID = intent.getIntExtra(ServiceHelper.SERVICE_ID_LABEL, -1);
		
		if(serviceID != -1) {
			@SuppressWarnings("unchecked")
			HashMap<String, Object> params = (HashMap<String, Object>)intent.getSerializableExtra(ServiceHelper.SERVICE_PARAMS_LABEL);
			
			Processor processor = getProcessor(params);
			
			boolean getRequest = false;
			
			try {
					getRequest = (processor instanceof GetRequest);
					WebService client; 
					if(processor instanceof MultipartService) {
						Log.i(tag, "This is a multipart request");
						throw new RuntimeException("No implemented");
					} else {
						Log.i(tag, "This is a standard request");
						client = new WebService(processor.getPostRequestUrl(), processor.getPostData(), getRequest);
					}
					
					
					String response = client.start();
					ConcurrentHashMap<String, Object> reply = processor.handleResponse(response);
					
					ServiceHelper.INSTANCE.serviceDone(serviceID, reply);
				} catch (IOException e) {
					Log.w(tag, "Service failed to spawn " + e);
					ServiceHelper.INSTANCE.serviceFailed(serviceID, e);
				}
		} else {
			Log.d(tag, "ServiceID = -1");
		}
	}
	
	protected abstract Processor getProcessor(final HashMap<String, Object> params);

}
