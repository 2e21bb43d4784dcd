package net.prirovio;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * The user's taps in the job tests: a view by its id or by the text it shows, clicked where its
 * screen listens (the text itself or the first clickable row around it), then the app runs on.
 */
final class Taps {

	private Taps() {
	}

	static Activity tap(Host host, View view) {
		view.performClick();
		return host.run();
	}

	static Activity tap(Host host, Activity activity, int id) {
		return tap(host, activity.findViewById(id));
	}

	static Activity tapText(Host host, View root, String text) {
		View view = withText(root, text);
		if (view == null) {
			throw new AssertionError("no \"" + text + "\" shown");
		}
		while (!view.isClickable() && view.getParent() instanceof View) {
			view = (View) view.getParent();
		}
		return tap(host, view);
	}

	static View withText(View view, String text) {
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
			return view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				View found = withText(group.getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
