/*
 * Holds one shared HTTP context whose cookie store is filled from the WebView cookie manager's
 * cookies for shop.example. Requests made with getHttpContext therefore send those cookies.
 * clearCookies swaps in an empty store.
 */
package net.prirovio.webservice;

import android.util.Log;
import android.webkit.CookieManager;

import org.apache.http.client.CookieStore;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

public enum WebContext {
	
	INSTANCE;
	
	private CookieStore _store;  
	private HttpContext _context;
	
	private WebContext() {
		_store = new BasicCookieStore();  
		_context = new BasicHttpContext();  
		_context.setAttribute(ClientContext.COOKIE_STORE, _store); 
		loadCookies();
	}
	
	public void loadCookies() {
		//get cookies from the WebView cookie manager
		String cookies = CookieManager.getInstance().getCookie("shop.example");
		

		if(cookies!=null && !cookies.equals("")){
			Log.e("cookie", "cookies found");
			// For example, "a=1; b=x=y" splits into "a=1" and " b=x=y", which gives cookie a with
			// "1" and cookie b with "x=y"; a part with no '=' gets an empty value.
			String [] fullCookies = cookies.split(";");
			
			for (int i = 0; i < fullCookies.length; i++) {
				//split into name and value; the value may itself contain '='
				String [] nameAndValue = fullCookies[i].split("=", 2);
				String value = nameAndValue.length > 1 ? nameAndValue[1] : "";
				//building cookie store
				BasicClientCookie cookie = new BasicClientCookie(nameAndValue[0].trim(), value);
	            cookie.setDomain("shop.example");
	            _store.addCookie(cookie); 
	            Log.e("settng one cookie", cookie.getName()+"");
			}
		}else{
			Log.e("NO COOKIES", "NO COOKIES");
		}
	}
	
	public HttpContext getHttpContext(){
		return _context;
	}
	
	public void clearCookies() {
		// The new store is set on the same context object, so code already holding getHttpContext
		// sees the empty store.
		_store = new BasicCookieStore();  
		_context.setAttribute(ClientContext.COOKIE_STORE, _store); 
	}
	
	
	
}
