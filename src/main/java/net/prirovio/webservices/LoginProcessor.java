/*
 * Logs a user in. The required "username" and "password" parameters go into a JSON body as "email"
 * and "password", and the URL-encoded username fills a URL string resource. A non-empty
 * AuthenticatedUserId in the response means success, and the reply then carries userId, username
 * and password. Otherwise the reply has success false and a "msg" taken from the response, or a
 * fixed text when the JSON can't be parsed.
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

public class LoginProcessor implements Processor {
    private Context _context;
    private String _username;
    private String _password;

    public LoginProcessor(Context context, HashMap<String, Object> parameters) {
        _context = context;

        if (!parameters.containsKey("username") || !parameters.containsKey("password")) {

            throw new RuntimeException("Missing parameters for login");
        }
        _username = (String) parameters.get("username");
        _password = (String) parameters.get("password");
    }

    @Override
    public String getPostRequestUrl() {
        return _context.getString(R.string.webservice_userlogin, URLEncoder.encode(_username));
    }

    @Override
    public String getPostData() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("email", _username);
        params.put("password", _password);

        String data = new JSONObject(params).toString();
        return data;
    }

    @Override
    public ConcurrentHashMap<String, Object> handleResponse(String response) {
        ConcurrentHashMap<String, Object> reply = new ConcurrentHashMap<String, Object>();

        try {
            JSONObject object = new JSONObject(response);

            String authenticatedUserId = object.optString("AuthenticatedUserId");
            // optString yields "" for a missing key, so a response such as
            // {"OperationExceptionMessage":"Wrong password"} takes the failure branch.
            if (authenticatedUserId != null && authenticatedUserId.length() > 0) {
                // login success!

                reply.put("success", true);
                reply.put("userId", authenticatedUserId);
                reply.put("username", _username);
                reply.put("password", _password);
                return reply;
            } else {
                // not successful

                String msg = object.optString("OperationExceptionMessage");
                if (msg == null) {
                    msg = "";
                }
                reply.put("msg", msg);
            }
        } catch (JSONException ex) {
            ex.printStackTrace();

            reply.put("msg", "You could not login");
        }

        // Both the failure branch and the catch reach this line; only the success path returns
        // earlier.
        reply.put("success", false);
        return reply;
    }
}
