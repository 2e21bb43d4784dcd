/*
 * Shows a titled dialog listing one tappable row per name/value pair, each row labelled with the
 * pair's value in the application typeface. Tapping a row passes the choice to the callback and
 * then dismisses the dialog. onCreate must find the row container before the rows are built.
 */
package net.prirovio.activities.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import net.prirovio.MyApplication;
import net.prirovio.R;

import org.apache.http.message.BasicNameValuePair;

public class SearchSelectionDialog extends Dialog {
	public interface SearchDialogCallback {
		void valueSelected(String name, String value);
	}
	
	private Context _context;
	private List<BasicNameValuePair> _metadata;
	private SearchDialogCallback _callback;
	private String _title;
	private LinearLayout _metadataList;
	
	public SearchSelectionDialog(Context context, List< BasicNameValuePair> metadata, String title, SearchDialogCallback cb) {
		super(context);
		_context = context;
		_metadata = metadata;
		_title = title;
		_callback = cb;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.searchdialog);
		setTitle(_title);
		// Order matters here: createList adds rows to the container found by this lookup, so it
		// has to run after it.
		getGUIElements();
        setListeners();
        setFont();
        createList();
	}
	
	private void getGUIElements() {
		_metadataList = (LinearLayout) findViewById(R.id.metadata_selection_ll);
	}

	private void setListeners() {
		
	}
	
	private void setFont() {
		// The platform title view is not found under every window style, so the result is
		// null-checked before use.
		TextView tt = (TextView) findViewById(android.R.id.title);
		if(tt != null){
			tt.setTypeface(MyApplication.INSTANCE.getApplicationTypeface());
		}
	}
	
	/**
	 * Each call adds a fresh row for every pair to the container, so calling it a second time
	 * shows each pair twice. It needs _metadataList to be set already.
	 */
	public void createList(){
		int counter=0;
		for ( final BasicNameValuePair s : _metadata ) {
			// Copies the loop index into a final local so that each click listener keeps its own
			// row position instead of the last counter value.
			final int staticCount = counter; 
			View v = getLayoutInflater().inflate(R.layout.search_selection_row, null);
			_metadataList.addView(v);
			TextView tt = (TextView)v.findViewById(R.id.metadata_selection_row_name);
			tt.setText(s.getValue());
			tt.setTypeface(MyApplication.INSTANCE.getApplicationTypeface());
			v.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// the first row selects no specific name
					if(staticCount==0){
						_callback.valueSelected(null, s.getValue());
					} else {
						// Every row after the first reports both its name and its value.
						_callback.valueSelected(s.getName(), s.getValue() );
					}
					SearchSelectionDialog.this.dismiss();
					
				}
			});
			
			counter++;
		}
	}
}
