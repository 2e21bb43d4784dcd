/*
 * Sends a new profile to the create-profile web service. The constructor fetches the Profile from
 * Channel.INSTANCE using the channel_key parameter and throws if either the key or the object is
 * missing. getPostData flattens the profile into a JSON object of strings. It adds fixed source
 * and postal code values, the selected language ISO code from PreferenceService, and the birthday
 * in a /Date(...)/ form. handleResponse reports success and any server message.
 */
package net.prirovio.webservices;

import android.content.Context;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.prirovio.R;
import net.prirovio.model.Profile;
import net.prirovio.service.Channel;
import net.prirovio.service.PreferenceService;
import net.prirovio.webservice.Processor;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateProfileProcessor implements Processor {
	
	
	private Context _context;
	private Profile _profile;
	

	public CreateProfileProcessor(Context context, final HashMap<String, Object> params) {
		
		_context = context;
		
		if(!params.containsKey("channel_key")){
			throw new RuntimeException("Missing parameters");
		}else{
			
			// The stored object is cast to Profile, so an object of a different type throws
			// ClassCastException here.
			_profile = (Profile) Channel.INSTANCE.getObject((String)params.get("channel_key"));
			
			if(_profile == null){
				
				throw new RuntimeException("Missing profile");
			}
		}
	}

	@Override
	public String getPostRequestUrl() {
		
		String url = _context.getString(R.string.webservice_createprofile);
		
		return url;
	}

	@Override
	public String getPostData() {
		
		Map<String, String> map = new HashMap<String, String>();
		
		//Create a json formated Post, example: "{\"email\":\"<email>\",\"gender\":\"2\",\"source\":\"3\",\"firstName\":\"<first name>\",\"lastName\":\"<last name>\",\"postalCode\":\"0\",\"culture\":\"en-gb\",\"birthday\":\"/Date(1332406800000+0100)/\"}"
		map.put("email", _profile.getEmail());
		// Concatenating with "" sends gender in its string form as a JSON string.
		map.put("gender", _profile.getGender()+"");
		//Webservice specific
		map.put("source","3");
		map.put("firstName", _profile.getFirstname());
		map.put("lastName", _profile.getLastname());
		//Webservice specific
		map.put("postalCode", "0");
		//Something like "en-gb"
		map.put("culture", PreferenceService.INSTANCE.getSelectedLanguageIso());
		//Weird Date format, example: "/Date(1332406800000+0100)/"
		
		DateFormat formatter = new SimpleDateFormat("Z", Locale.US);
		// The millis come from the birthday itself. "Z" gives the default time zone's offset at
		// that date, for example 1332406800000 and "+0100" giving "/Date(1332406800000+0100)/",
		// in ASCII digits whatever the device's locale.
		Calendar cal = new GregorianCalendar();
		// getTimeInMillis after setTime equals the birthday's own millisecond value; only the
		// offset part depends on the default time zone.
		cal.setTime(_profile.getBirthday());
		String weirdBirthdayString = String.format(Locale.US, "/Date(%d%s)/", cal.getTimeInMillis(), 
					formatter.format(_profile.getBirthday()));
		map.put("birthday", weirdBirthdayString);
		
		String post = new JSONObject(map).toString();
		return post;
	}

	@Override
	public ConcurrentHashMap<String, Object> handleResponse(String response) {
		
		ConcurrentHashMap<String, Object> reply = new ConcurrentHashMap<String, Object>();
		// These defaults leave success false and msg empty whenever the text does not parse.
		reply.put("success", false);
		reply.put("msg", "");
		
		//Extract something like this: {"OperationState":1,"OperationExceptionMessage":null}
        try {
        	
				JSONObject json = new JSONObject(response);
				// Unlike optInt, getInt throws when OperationState is missing or is not a number,
				// which leaves the defaults in place.
				int state = json.getInt("OperationState");
				
				if(state == 1){
					reply.put("success", true);
				}else{
					
					String msg = json.optString("OperationExceptionMessage");
					if(msg == null)
						msg = "";
					reply.put("msg", msg);
				}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}  
        return reply;
	}
}
