package net.prirovio;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import net.prirovio.service.Channel;

/**
 * Home's shake detector: three strong movements (the axes' sum changes by more than 10 against the
 * last accepted reading), each less than 200 ms after the one before, reshuffle the front page.
 * Home is instrumented so that its clock (System.currentTimeMillis) is the looper's.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "net.prirovio.activities")
public class ShakeDetectorTest {

	private Host _host;
	private Object _shown;

	@Test
	public void onlyThreeQuickStrongMovementsReshuffle() {
		_host = new Host();
		_host.loadCatalogue("United Kingdom").findViewById(R.id.home_teaser).performClick();
		_host.run();

		// Weak movements never count.
		readings(0, 10, 0, 10, 0, 10, 0);
		assertShuffled(false);

		// Each movement is measured against the last accepted one: 5 and -1 are weak against
		// their neighbours but -1 is strong against the accepted 12.
		readings(0, 12, 5, -1, 12);
		assertShuffled(true);

		// A pause of 200 ms discards the movements so far, including the one after it.
		readings(0, 12, 0);
		readings(200, 12);
		readings(0, 0, 12, 0);
		assertShuffled(false);
		readings(0, 12);
		assertShuffled(true);

		// Pauses just under 200 ms keep the shake going.
		readings(199, 12);
		readings(199, 0);
		assertShuffled(false);
		readings(199, 12);
		assertShuffled(true);
	}

	/** Readings of the axes' sum, the first after the given pause, the others at once. */
	private void readings(long pauseMs, float... sums) {
		_host.advance(Duration.ofMillis(pauseMs));
		for (float sum : sums) {
			_host.accelerate(sum, 0, 0);
		}
	}

	private void assertShuffled(boolean shuffled) {
		Object shown = Channel.INSTANCE.getObject("frontpage_products");
		if (shuffled) {
			assertNotSame(_shown, shown);
		} else if (_shown != null) {
			assertSame(_shown, shown);
		}
		_shown = shown;
	}
}
