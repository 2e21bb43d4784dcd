package net.prirovio;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import net.prirovio.activities.FindStore;
import net.prirovio.activities.Gift;
import net.prirovio.activities.Home;
import net.prirovio.activities.Login;
import net.prirovio.activities.MyPandora;
import net.prirovio.factory.MyPandoraFactory;

/**
 * The tab bar at the bottom of the screens: 0 jewellery (Home), 1 gift finder (Gift), 2 store
 * finder (FindStore), 3 the club (MyPandora when logged in, else Login).
 */
public enum Tab {
	INSTANCE;

	public interface TabCallback {
		void tabSelected(int tab);
	}

	private static final int[] TAB_IDS = { R.id.tab_home, R.id.tab_gift, R.id.tab_store,
			R.id.tab_mypandora };
	private static final int[] TITLE_IDS = { R.id.tab_home_title, R.id.tab_gift_title,
			R.id.tab_store_title, R.id.tab_mypandora_title };

	public void createTab(View root, int selected) {
		createTab(root, selected, null);
	}

	/**
	 * Wires the four tabs found in root. The tab whose index equals selected is shown selected;
	 * -1 selects none.
	 */
	public void createTab(View root, int selected, final TabCallback callback) {
		for (int t = 0; t < TAB_IDS.length; t++) {
			final int index = t;
			View tab = root.findViewById(TAB_IDS[t]);
			tab.setSelected(index == selected);

			View title = root.findViewById(TITLE_IDS[t]);
			if (title instanceof TextView) {
				((TextView) title).setTypeface(MyApplication.INSTANCE.getApplicationTypeface());
				title.setSelected(index == selected);
			}

			tab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The tapped view was inflated with the activity's context; the decor view's
					// own context is not the activity, and starting from it would need NEW_TASK.
					Intent intent = new Intent(v.getContext(), getTabClass(index));
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					v.getContext().startActivity(intent);

					if (callback != null) {
						callback.tabSelected(index);
					}
				}
			});
		}
	}

	private Class<?> getTabClass(int index) {
		switch (index) {
		case 0:
			return Home.class;
		case 1:
			return Gift.class;
		case 2:
			return FindStore.class;
		default:
			// Decided at tap time, so a login or logout since the bar was built counts.
			return MyPandoraFactory.INSTANCE.isLoggedIn() ? MyPandora.class : Login.class;
		}
	}
}
