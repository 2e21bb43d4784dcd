package net.prirovio;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.prirovio.activities.CategoryList;
import net.prirovio.factory.ProductFactory;

import org.apache.http.message.BasicNameValuePair;

/**
 * The category menu at the top of the catalogue screens. The handle opens and closes a panel that
 * lists the categories in use; a tap on one opens its CategoryList.
 */
public enum Menu {
	INSTANCE;

	public void createMenu(View root) {
		final View content = root.findViewById(R.id.panelContent);
		View handle = root.findViewById(R.id.panelHandle);

		handle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				content.setVisibility(content.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			}
		});

		TextView headline = (TextView) root.findViewById(R.id.menu_selection_headline);
		headline.setTypeface(MyApplication.INSTANCE.getApplicationTypeface());

		LinearLayout list = (LinearLayout) content.findViewById(R.id.panelContentList);
		LayoutInflater inflater = LayoutInflater.from(list.getContext());

		// Each pair is (metadata id, display text); the retired entry comes last with the id
		// "DISCONTINUED".
		for (final BasicNameValuePair category : ProductFactory.INSTANCE.getCategories()) {
			View row = inflater.inflate(R.layout.metadata_row, list, false);

			TextView name = (TextView) row.findViewById(R.id.metadata_name);
			name.setText(category.getValue());
			name.setTypeface(MyApplication.INSTANCE.getApplicationTypeface());

			row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The menu is closed, so it is not left open when the user comes back.
					content.setVisibility(View.GONE);

					// CategoryList selects its products by "category" and shows "value" as label.
					Intent intent = new Intent(v.getContext(), CategoryList.class);
					intent.putExtra("category", category.getName());
					intent.putExtra("value", category.getValue());
					v.getContext().startActivity(intent);
				}
			});

			list.addView(row);
		}
	}
}
