/*
 * Asks the server to start a password reset for the required "email" parameter. The email goes
 * URL-encoded into a URL string resource and also forms the only field of a JSON body.
 * handleResponse reads a top-level OperationState: 1 gives success true with the email echoed
 * back, and anything else gives success false with OperationExceptionMessage as "msg".
 */
package net.prirovio.webservices;

import android.content.Context;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.prirovio.R;
import net.prirovio.webservice.Processor;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgotPasswordProcessor implements Processor {
	private Context _context;
	private String _email;

	public ForgotPasswordProcessor(Context context, HashMap<String, Object> parameters) {
		_context = context;

		if (!parameters.containsKey("email")) {
			throw new RuntimeException("Missing parameters for login");
		}

		_email = (String) parameters.get("email");
	}

	@Override
	public String getPostRequestUrl() {
		return _context.getString(R.string.webservice_forgotpassword, URLEncoder.encode(_email));
	}

	@Override
	public String getPostData() {
         Map<String, String> params = new HashMap<String, String>();
         params.put("email", _email);

         String data = new JSONObject(params).toString();
         return data;
     }

	@Override
	public ConcurrentHashMap<String, Object> handleResponse(String response) {
		ConcurrentHashMap<String, Object> reply = new ConcurrentHashMap<String, Object>();

		try {
			JSONObject object = new JSONObject(response);

			int state = object.getInt("OperationState");
			if (state == 1) {
				// success
				reply.put("success", true);
				reply.put("email", _email);
				return reply;
			} else {
				// not success!

				String msg = object.optString("OperationExceptionMessage");
				if (msg == null) {
					msg = "";
				}

				reply.put("msg", msg);
			}
			
		} catch (JSONException ex) {
			// Unparseable JSON or a missing OperationState leaves a reply with success false and
			// no "msg" key.
			ex.printStackTrace();
		}		

		reply.put("success", false);
        return reply;
    }
}
