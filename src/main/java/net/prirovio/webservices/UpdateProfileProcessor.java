/*
 * Saves an edited Profile for a user. The constructor takes the required "userId" and reads the
 * Profile from the shared Channel under the key passed as "channel_key", failing when either key
 * or the profile is absent. getPostData flattens that profile into a JSON body of strings, along
 * with fixed source and postalCode values and the selected language. handleResponse maps
 * OperationState 1 to success true and otherwise copies OperationExceptionMessage into "msg".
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

public class UpdateProfileProcessor implements Processor {
	private Context _context;
	private String _userId;
	private Profile _profile;

	public UpdateProfileProcessor(Context context, HashMap<String, Object> parameters) {
		_context = context;

		if (!parameters.containsKey("userId") || !parameters.containsKey("channel_key")) {
			throw new RuntimeException("Missing parameters");
		}

		_userId = (String) parameters.get("userId");

		// The profile is looked up once, at construction. A non-Profile entry makes the cast
		// throw, and a missing one is caught by the check below.
		_profile = (Profile) Channel.INSTANCE.getObject((String) parameters.get("channel_key"));
		if (_profile == null) {
			throw new RuntimeException("Missing profile");
		}
	}

	@Override
	public String getPostRequestUrl() {
		String url = _context.getString(R.string.webservice_updateprofile, _userId);
        return url;
    }

	@Override
	public String getPostData() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", _userId);
        params.put("email", _profile.getEmail());
        // Gender is turned into text by concatenation, so 2 becomes "2", because the map holds
        // only strings.
        params.put("gender", "" + _profile.getGender());
        params.put("source", "3");
        params.put("firstName", _profile.getFirstname());
        params.put("lastName", _profile.getLastname());
        params.put("postalCode", "0");
        params.put("culture", PreferenceService.INSTANCE.getSelectedLanguageIso());


        // The birthday is written as "/Date(<millis><offset>)/", the form FetchProfileProcessor
        // parses, with the offset from the device's default zone. For example, 631152000000 at
        // +0100 gives "/Date(631152000000+0100)/", in ASCII digits whatever the device's locale.
        DateFormat dateFormat = new SimpleDateFormat("Z", Locale.US);
        Calendar cal = new GregorianCalendar();
        // The profile must carry a birthday, since both setTime and the format call below
        // dereference it. getTimeInMillis then returns that Date's epoch milliseconds.
        cal.setTime(_profile.getBirthday());

        String birthday = String.format(Locale.US, "/Date(%d%s)/", cal.getTimeInMillis(), dateFormat.format(_profile.getBirthday()));
        params.put("birthday", birthday);
		
        String post = new JSONObject(params).toString();
        return post;
    }

	@Override
	public ConcurrentHashMap<String, Object> handleResponse(String response) {
		ConcurrentHashMap<String, Object> reply = new ConcurrentHashMap<String, Object>();
		reply.put("success", false);
		// These defaults stay in place when the JSON can't be parsed or OperationState is missing.
		reply.put("msg", "");

		try {
			JSONObject object = new JSONObject(response);
			int operationState = object.getInt("OperationState");
			if (operationState == 1) {
				reply.put("success", true);
			} else {
				String msg = object.optString("OperationExceptionMessage");
				if (msg == null) {
					msg = "";
				}

				reply.put("msg", msg);
			}

		} catch (JSONException ex) {
			ex.printStackTrace();
		}

        return reply;
    }
}
