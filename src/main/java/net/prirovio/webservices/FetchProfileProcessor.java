/*
 * Loads a user's profile from a URL built from a string resource and the required "userId"
 * parameter. handleResponse reads a JSON object in which OperationStatus.OperationState 1 means
 * success, and then builds a Profile from Birthday, Email, FirstName, LastName and Gender. Any
 * other state returns OperationExceptionMessage as "msg". The reply starts as success false with
 * an empty msg, so a missing status or a JSON error leaves those defaults in place.
 */
package net.prirovio.webservices;

import android.content.Context;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

import net.prirovio.R;
import net.prirovio.model.Profile;
import net.prirovio.webservice.GetRequest;
import net.prirovio.webservice.Processor;

import org.json.JSONException;
import org.json.JSONObject;

public class FetchProfileProcessor implements Processor, GetRequest {
	private Context _context;
	private String _userId;

	public FetchProfileProcessor(Context context, HashMap<String, Object> parameters) {
		_context = context;

		if (!parameters.containsKey("userId")) {
			throw new RuntimeException("Missing parameters");
		}

		this._userId = (String) parameters.get("userId");
	}

	@Override
	public String getPostRequestUrl() {
		String url = _context.getString(R.string.webservice_getprofile, this._userId);
        return url;
    }

	@Override
	public String getPostData() {
		return "";
	}

	@Override
	public ConcurrentHashMap<String, Object> handleResponse(String response) {
        response = FetchMetadataProcessor.loadResponseFromDisk(_context, response, "profileResponse.txt");

		ConcurrentHashMap<String, Object> reply = new ConcurrentHashMap<String, Object>();
		reply.put("success", false);
		reply.put("msg", "");

		try {
			JSONObject object = new JSONObject(response);
			JSONObject operationStatus = object.optJSONObject("OperationStatus");

			if (operationStatus != null) {
				// getInt throws if OperationState is missing or not numeric, and the catch then
				// leaves success false.
				int operationState = operationStatus.getInt("OperationState");

				if (operationState == 1) {
					reply.put("success", true);

					Profile profile = new Profile();

					// optString gives "" for a missing key, so the length check is what skips date
					// parsing.
					String birthday = object.optString("Birthday");

					if (birthday != null && birthday.length() > 0) {

						// serializes the epoch miliseconds since 1970 with timezone (just extract it)
						birthday = birthday.substring(birthday.indexOf("(") + 1, birthday.indexOf(")"));

						// The last five characters are the offset, so "631152000000+0100" splits
						// into "631152000000" and "+0100". The value needs parentheses and a
						// signed four-digit offset; otherwise substring or parseLong throws an
						// unchecked exception that neither catch here handles.
						String date = birthday.substring(0, birthday.length() - 5);
						String timezone = birthday.substring(birthday.length() - 5);

						long millis = Long.parseLong(date);

						// The fields are read in the server offset and then rebuilt in the device's
						// default zone, keeping only date and hour, so minutes and seconds are
						// dropped and the day stays the server's. The example gives "1990-01-01 01".
						Calendar cal = new GregorianCalendar(TimeZone.getTimeZone("GMT" + timezone));
						cal.setTimeInMillis(millis);

						int day = cal.get(Calendar.DAY_OF_MONTH);
						int month = cal.get(Calendar.MONTH) + 1;
						int year = cal.get(Calendar.YEAR);
						int hour = cal.get(Calendar.HOUR_OF_DAY);

						// %02d pads month, day and hour to two digits, so the string always fits
						// the "yyyy-MM-dd HH" pattern below.
						String dateRebuild = String.format("%d-%02d-%02d %02d", year, month, day, hour);
						DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH");
					    try {
					    	Date realDate = dateFormat.parse(dateRebuild);
					    	profile.setBirthday(realDate);
					    } catch (ParseException ex) {
					    	// A parse failure only leaves the birthday unset. success stays true
					    	// and the other fields are still filled.
					    	ex.printStackTrace();
					    }

					}

					profile.setEmail(object.optString("Email"));
					profile.setFirstname(object.optString("FirstName"));
					profile.setLastname(object.optString("LastName"));
					// optInt falls back to 0 when Gender is missing or not numeric, just as the
					// optString calls above fall back to "".
					profile.setGender(object.optInt("Gender"));

					reply.put("profile", profile);
				} else {
					String msg = object.optString("OperationExceptionMessage");
					if (msg == null) {
						msg = "";
					}

					reply.put("msg", msg);
				}
			}

		} catch (JSONException ex) {
			ex.printStackTrace();
		}

        return reply;
    }
}
