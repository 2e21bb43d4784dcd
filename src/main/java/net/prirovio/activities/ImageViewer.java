/*
 * Full-screen viewer for one image URL passed as the "image" extra, and it closes at once if the
 * extra is missing. The image is placed in a generated HTML page that centres it at full width
 * inside a WebView with zoom controls. A tap that moves no more than 5 px on either axis closes
 * the viewer.
 */
package net.prirovio.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import net.prirovio.R;

public class ImageViewer extends Activity {

	private WebView _imageView;

	private String _image;
	private boolean _aboutToEnd;
	private float _startX, _startY;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image);

		_image = getIntent().getStringExtra("image");

		if (_image == null) {
			finish();
			return;
		}

		getGUIElements();
		setListeners();

		// The literal percent signs in the CSS are written as %25 because loadData treats
		// non-base64 data as URL-encoded; escapeAttribute encodes the URL the same way.
		_imageView
				.loadData(
						"<html><head><style type='text/css'>body{margin:auto auto;text-align:center;} img{width:100%25;} </style></head><body><table style=\"height: 100%25; width: 100%25;\"><tr><td><img style=\"vertical-align: middle\" src='"
								+ escapeAttribute(_image) + "'/></td></tr></table></body></html>", "text/html", "UTF-8");

		_imageView.getSettings().setBuiltInZoomControls(true);
		// The page opens at 40 percent scale, and the wide viewport lets the image be zoomed out
		// to fit.
		_imageView.setInitialScale(40);
		_imageView.getSettings().setUseWideViewPort(true);

		// A tap without movement closes the viewer
		_imageView.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {

				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:

						// Each press arms the close. A move of more than 5 px on either axis
						// disarms it before release.
						_aboutToEnd = true;
						_startX = event.getX();
						_startY = event.getY();

						break;
					case MotionEvent.ACTION_UP:
						if (_aboutToEnd)
							finish();
						break;
					case MotionEvent.ACTION_MOVE:
						float deltaX = Math.abs(event.getX() - _startX);
						float deltaY = Math.abs(event.getY() - _startY);

						if (deltaX > 5 || deltaY > 5)
							_aboutToEnd = false;

				}

				// Returning false leaves the WebView free to handle pan and zoom as usual.
				return false;
			}

		});

	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private void getGUIElements() {
		_imageView = (WebView) findViewById(R.id.image_image);
	}

	private void setListeners() {}

	/**
	 * Escapes for the single-quoted src attribute and for loadData. For example, "a&b's#1" becomes
	 * "a&amp;b&apos;s%231".
	 */
	private static String escapeAttribute(String value) {
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&apos;"); break;
				// Percent and hash are percent-encoded for loadData, while the other special
				// characters become HTML entities for the quoted attribute.
				case '%': sb.append("%25"); break;
				case '#': sb.append("%23"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}
}
