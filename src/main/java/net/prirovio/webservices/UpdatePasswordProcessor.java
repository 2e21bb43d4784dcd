/*
 * Changes a user's password. The required "email", "oldPassword" and "newPassword" parameters are
 * sent together as one JSON body, and the email also fills a URL string resource. handleResponse
 * treats a top-level OperationState of 1 as success and otherwise copies OperationExceptionMessage
 * into "msg".
 */
package net.prirovio.webservices;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.prirovio.R;
import net.prirovio.webservice.Processor;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdatePasswordProcessor implements Processor {
	private Context _context;
	private String _email, _oldPassword, _newPassword;

	public UpdatePasswordProcessor(Context context, HashMap<String, Object> parameters) {
		_context = context;

		// All three keys must be present or construction fails. The values are cast to String with
		// no null check.
		if (!parameters.containsKey("email") || !parameters.containsKey("oldPassword") || !parameters.containsKey("newPassword")) {
			throw new RuntimeException("Missing parameters");
		}

		_email = (String) parameters.get("email");
		_oldPassword = (String) parameters.get("oldPassword");
		_newPassword = (String) parameters.get("newPassword");
	}

	@Override
	public String getPostRequestUrl() {
		String url = _context.getString(R.string.webservice_changepassword, _email);
        return url;
    }

	@Override
	public String getPostData() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("email", _email);
        params.put("oldPassword", _oldPassword);
        params.put("newPassword", _newPassword);

        String post = new JSONObject(params).toString();
        return post;
    }

	@Override
	public ConcurrentHashMap<String, Object> handleResponse(String response) {
		ConcurrentHashMap<String, Object> reply = new ConcurrentHashMap<String, Object>();
		// Seeding success false and an empty msg means a JSON error, caught below, still yields a
		// reply with both keys.
		reply.put("success", false);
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
