package net.prirovio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.webkit.WebView;

import java.io.IOException;
import java.util.Map;

import net.prirovio.activities.FindStore;
import net.prirovio.activities.Gift;
import net.prirovio.activities.Home;
import net.prirovio.activities.Login;
import net.prirovio.activities.MyPandora;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 17: the tab bar's four tabs open Home, Gift, FindStore and the club (Login, or MyPandora once logged in). */
@RunWith(RobolectricTestRunner.class)
public class TabBarTest {

	private Host _host;

	@Test
	public void tabsOpenTheirScreensAndTheClubTabFollowsTheLogin() throws IOException {
		_host = new Host();
		Activity front = _host.loadCatalogue("United Kingdom");
		front = tap(front, R.id.tab_gift, Gift.class);
		front = tap(front, R.id.tab_store, FindStore.class);
		front = tap(front, R.id.tab_mypandora, Login.class);
		front = tap(front, R.id.tab_home, Home.class);

		front = tap(front, R.id.tab_mypandora, Login.class);
		front = _host.submitWebForm((WebView) front.findViewById(R.id.login_webview),
				Map.of("email", "anna@example.com", "password", "secret1"));
		assertTrue(front instanceof MyPandora);
		front = tap(front, R.id.tab_home, Home.class);
		tap(front, R.id.tab_mypandora, MyPandora.class);
	}

	/** Taps the tab on the screen in front; the screen it opens shows that tab selected. */
	private Activity tap(Activity front, int tab, Class<? extends Activity> opens) {
		front.findViewById(tab).performClick();
		Activity next = _host.run();
		assertEquals(opens, next.getClass());
		assertTrue(next.findViewById(tab).isSelected());
		return next;
	}
}
