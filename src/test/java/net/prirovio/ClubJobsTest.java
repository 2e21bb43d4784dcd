/*
 * Walks the club's screens as a member would: logging in, browsing the MyPandora pages, toggling
 * products on a detail page, editing the profile and asking for a new password. Each test reaches
 * a screen by tapping, then calls Host's run, back, advance or recreate and treats the returned
 * activity as the screen in front. Web pages are filled in through Host.submitWebForm. Results are
 * read back from the Database and MyPandoraFactory singletons as well as from views.
 */
package net.prirovio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import java.time.Duration;
import java.util.Map;
import java.util.Set;

import net.prirovio.activities.DetailedList;
import net.prirovio.activities.ForgotPassword;
import net.prirovio.activities.Login;
import net.prirovio.activities.MyPandora;
import net.prirovio.activities.PasswordSent;
import net.prirovio.activities.Signup;
import net.prirovio.database.Database;
import net.prirovio.factory.MyPandoraFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The club's jobs (JOBS.md 9, 11-14), each from the app's launch with the shop stand-in serving.
 * The stand-in's members live as long as this class's JVM: each test leaves the members it reads
 * as it found them, or uses one no other test reads.
 */
@RunWith(RobolectricTestRunner.class)
public class ClubJobsTest {
	/**
	 * JUnit builds a new test-class instance for each test method, so every test gets its own
	 * Host.
	 */
	private final Host _host = new Host();

	@Test
	public void loginPageLogsInWithTheCookiesUserAndJoinPageSignsUp() throws Exception {
		_host.loadCatalogue("United Kingdom");
		assertTrue(_host.logIn("anna@example.com", "secret1") instanceof MyPandora);
		// Anna's lists came down, so the user id was taken from the login page's cookie.
		assertEquals(Set.of("1011", "1053", "1041"), Database.INSTANCE.getWishlist());

		// Logging out lands on Login, whose join link opens Signup. The sign-up web page's fields
		// are then set by name.
		_host.front().findViewById(R.id.logout).performClick();
		_host.run().findViewById(R.id.login_join).performClick();
		Activity signup = _host.run();
		assertTrue(signup instanceof Signup);
		_host.submitWebForm((WebView) signup.findViewById(R.id.signup_webview), Map.of("firstName", "Cleo",
				"lastName", "Dahl", "email", "cleo@example.com", "password", "secret3"));
		// Next leads to Login, where the new member's account opens the club.
		signup.findViewById(R.id.signup_next).performClick();
		WebView login = _host.run().findViewById(R.id.login_webview);
		assertTrue(_host.submitWebForm(login, Map.of("email", "cleo@example.com", "password", "secret3")) instanceof MyPandora);
	}

	@Test
	public void myPandoraPagesHoldTheServersListsAndLogoutReturnsToLogin() throws Exception {
		_host.loadCatalogue("United Kingdom");
		FragmentActivity myPandora = (FragmentActivity) _host.logIn("anna@example.com", "secret1");
		// openFromGrid counts the products the detail pager offers. Anna's first page gives 3, and
		// the page reached by the right tab gives 2. Each back() returns to MyPandora.
		assertEquals(3, openFromGrid(myPandora, 0));
		_host.back();
		myPandora.findViewById(R.id.righttab).performClick();
		// The page's list comes down before its tile is tapped.
		_host.run();
		assertEquals(2, openFromGrid(myPandora, 1));
		_host.back();

		// The toggle takes a fresh screen's 4 columns down to 2.
		myPandora.findViewById(R.id.size_toggle).performClick();
		_host.advance(Duration.ofSeconds(1));
		assertEquals(2, grid(myPandora, 0).getNumColumns());

		// Recreated (a rotation), the toggle still reaches the pages shown.
		myPandora = (FragmentActivity) _host.recreate();
		// The recreated screen starts at 4 columns again, so the setting is not carried over. The
		// second tap proves the new button still reaches the new fragments.
		assertEquals(4, grid(myPandora, 0).getNumColumns());
		myPandora.findViewById(R.id.size_toggle).performClick();
		_host.run();
		assertEquals(2, grid(myPandora, 0).getNumColumns());

		myPandora.findViewById(R.id.logout).performClick();
		assertTrue(_host.run() instanceof Login);
		// Logging out clears both the login state and the stored wishlist, not only the screen.
		assertFalse(MyPandoraFactory.INSTANCE.isLoggedIn());
		assertTrue(Database.INSTANCE.getWishlist().isEmpty());
	}

	@Test
	public void detailTogglesAskForLoginThenFollowTheServerAndShowFailures() throws Exception {
		_host.loadCatalogue("United Kingdom").findViewById(R.id.home_teaser).performClick();
		_host.run().findViewById(R.id.presentation_image_1).performClick();
		Activity detail = _host.run();
		// While logged out, the wishlist button asks to log in. Confirming opens Login, and after
		// the web login back() must return the very same detail activity.
		View wishlist = detail.findViewById(R.id.detail_addto_wishlist);
		wishlist.performClick();
		AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(detail.getString(R.string.detail_mustlogin), shadowOf(question).getMessage().toString());
		question.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		WebView login = _host.run().findViewById(R.id.login_webview);
		_host.submitWebForm(login, Map.of("email", "anna@example.com", "password", "secret1"));
		assertSame(detail, _host.back());

		// ViewPager keeps neighbouring pages built with the same view ids. The walk climbs to the
		// pager's direct child, so the item number and the jewellery button are looked up on the
		// same page as the wishlist button.
		View page = wishlist;
		while (!(page.getParent() instanceof ViewPager)) {
			page = (View) page.getParent();
		}
		// Formatting detail_number with an empty argument gives the label alone, and cutting that
		// many characters leaves the number. This assumes the number ends the text: label P plus
		// "1011" leaves "1011".
		String item = ((TextView) page.findViewById(R.id.detail_itemid)).getText().toString()
				.substring(detail.getString(R.string.detail_number, "").length());
		View jewellery = page.findViewById(R.id.detail_addto_jewellery);
		// Recording the starting states lets the test work whatever Anna's lists hold, flip each
		// toggle and later flip it back.
		boolean inWishlist = wishlist.isSelected();
		boolean inJewellery = jewellery.isSelected();
		wishlist.performClick();
		jewellery.performClick();
		_host.run();
		// Each button's selected state and the matching local list must both move to the opposite
		// of where they started.
		assertEquals(!inWishlist, wishlist.isSelected());
		assertEquals(!inWishlist, Database.INSTANCE.getWishlist().contains(item));
		assertEquals(!inJewellery, jewellery.isSelected());
		assertEquals(!inJewellery, Database.INSTANCE.getJewellery().contains(item));

		// The shop can't be reached: the button stays and the message shows.
		_host.setOnline(false);
		wishlist.performClick();
		_host.run();
		_host.setOnline(true);
		assertEquals(!inWishlist, wishlist.isSelected());
		assertEquals(detail.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());

		// Back as Anna had them, on the server too.
		wishlist.performClick();
		jewellery.performClick();
		_host.run();
		// The second pair of taps undoes the first, so Anna's lists end as they began.
		assertEquals(inWishlist, wishlist.isSelected());
		assertEquals(inJewellery, jewellery.isSelected());
	}

	@Test
	public void myDetailsShowTheProfileAndEditsReachTheServer() throws Exception {
		_host.loadCatalogue("United Kingdom");
		_host.logIn("ben@example.com", "secret2").findViewById(R.id.detailsbutton).performClick();
		Activity details = _host.run();
		assertEquals("20/11-1985", text(details, R.id.mydetails_birthday));
		assertEquals("Male", text(details, R.id.mydetails_gender));
		assertEquals("United Kingdom", text(details, R.id.mydetails_country));

		details.findViewById(R.id.mydetails_edit).performClick();
		Activity edit = _host.run();
		((EditText) edit.findViewById(R.id.mydetails_firstname)).setText("Benjamin");
		edit.findViewById(R.id.mydetails_birthday).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Date picker months count from 0, so updateDate(1990, 2, 5) is 5 March 1990, shown below
		// as 05/03-1990.
		picker.updateDate(1990, 2, 5);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		_host.run();
		edit.findViewById(R.id.mydetails_gender).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		((EditText) edit.findViewById(R.id.mydetails_oldpassword)).setText("secret2");
		((EditText) edit.findViewById(R.id.mydetails_newpassword)).setText("secret4");
		// The submit changes both the profile and the password, so the final login must use
		// secret4.
		edit.findViewById(R.id.mydetails_submit).performClick();
		// EditMyDetails closed and MyDetails fetched the profile again.
		assertSame(details, _host.run());
		assertEquals("Benjamin", text(details, R.id.mydetails_firstname));
		assertEquals("05/03-1990", text(details, R.id.mydetails_birthday));
		assertEquals("Female", text(details, R.id.mydetails_gender));

		details.findViewById(R.id.mydetails_logout).performClick();
		WebView login = _host.run().findViewById(R.id.login_webview);
		assertTrue(_host.submitWebForm(login, Map.of("email", "ben@example.com", "password", "secret4")) instanceof MyPandora);
	}

	@Test
	public void forgottenPasswordNeedsAnEmailShowsTheRefusalAndConfirms() throws Exception {
		_host.loadCatalogue("United Kingdom");
		// No screen of the app opens ForgotPassword; it is started as the app would start it.
		Activity form = _host.start(new Intent(RuntimeEnvironment.getApplication(), ForgotPassword.class));
		EditText email = form.findViewById(R.id.password_email);
		View submit = form.findViewById(R.id.password_submit);
		// An empty address is refused with a toast straight from the click, with no run needed.
		submit.performClick();
		assertEquals(form.getString(R.string.password_email_missing), ShadowToast.getTextOfLatestToast());
		email.setText("nobody@example.com");
		submit.performClick();
		// An address the server doesn't know keeps the form in front and shows the server's own
		// message.
		assertSame(form, _host.run());
		assertEquals("No member has the e-mail address nobody@example.com", ShadowToast.getTextOfLatestToast());
		email.setText("anna@example.com");
		submit.performClick();
		assertTrue(_host.run() instanceof PasswordSent);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Taps the first tile of that page; the number of products the detail pages offer. */
	private int openFromGrid(FragmentActivity myPandora, int page) {
		GridView grid = grid(myPandora, page);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		DetailedList detail = (DetailedList) _host.run();
		return ((ViewPager) detail.findViewById(R.id.detailed_pager)).getAdapter().getCount();
	}

	/**
	 * FragmentPagerAdapter tags its fragments "android:switcher:<pager id>:<position>", so this
	 * finds a page by position. Until the pager has created that page, the lookup gives null and
	 * the call fails.
	 */
	private static GridView grid(FragmentActivity myPandora, int page) {
		return myPandora.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + page)
				.getView().findViewById(R.id.grid);
	}
}
