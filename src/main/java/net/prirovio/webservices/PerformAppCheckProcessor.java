/*
 * Fetches an app-check document from a URL string resource and extracts the text inside its
 * androidVersion element. That text is returned as "result" with status STATUS_OK, or STATUS_ERROR
 * is returned when extraction fails.
 */
package net.prirovio.webservices;

import android.content.Context;

import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

import net.prirovio.R;
import net.prirovio.webservice.Processor;

public class PerformAppCheckProcessor implements Processor {
    private Context _context;

    public PerformAppCheckProcessor(Context context, HashMap<String, Object> parameters) {
        _context = context;
    }

    @Override
    public String getPostRequestUrl() {
        return _context.getString(R.string.webservice_appcheck);
    }

    @Override
    public String getPostData() {
        return "";
    }

    @Override
    public ConcurrentHashMap<String, Object> handleResponse(String response) {
        ConcurrentHashMap<String, Object> reply = new ConcurrentHashMap<String, Object>();
        String appVersion;
        try {
            int firstIndex = response.indexOf("<androidVersion>");
            int lastIndex = response.indexOf("</androidVersion>");
            // 16 is the length of "<androidVersion>". For "<androidVersion>2.1</androidVersion>"
            // the indices are 0 and 19, so the result is "2.1". Without the closing tag, lastIndex
            // is -1, substring throws, and the catch reports STATUS_ERROR.
            appVersion = response.substring(firstIndex + 16, lastIndex);

            reply.put("status", WebServiceStatus.STATUS_OK);
            reply.put("result", appVersion);
		} catch (Exception ex) {
			ex.printStackTrace();
            reply.put("status", WebServiceStatus.STATUS_ERROR);
		}
		
		return reply;
    }
}
