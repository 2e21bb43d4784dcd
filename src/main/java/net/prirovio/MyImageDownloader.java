package net.prirovio;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;
import android.util.Log;
import android.util.LruCache;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

/**
 * Loads product images in the background, keeps them in a memory cache and puts each one into
 * the image views that still wait for it. All public methods run on the main thread.
 */
public enum MyImageDownloader {
	INSTANCE;

	private static final String tag = "MyImageDownloader";

	/**
	 * Decoded images by url and requested size. An eighth of the heap, counted in bytes.
	 */
	private final LruCache<String, Bitmap> _cache = new LruCache<String, Bitmap>(
			(int) Math.min(Integer.MAX_VALUE, Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap bitmap) {
			return bitmap.getByteCount();
		}
	};

	/**
	 * The cache key each view waits for. Weak, so a closed screen's views are not kept.
	 */
	private final WeakHashMap<ImageView, String> _waiting = new WeakHashMap<ImageView, String>();

	/**
	 * Downloads in progress by cache key; a key requested again joins the running download.
	 */
	private final Map<String, ImageDownloaderTask> _pending = new HashMap<String, ImageDownloaderTask>();

	public void downloadImage(String url, ImageView imageView) {
		downloadImage(url, imageView, 0);
	}

	/**
	 * sizePx > 0 decodes the image scaled down by a power of two to no less than sizePx on each
	 * side; 0 decodes it at full size.
	 */
	public void downloadImage(String url, ImageView imageView, int sizePx) {
		String key = url + "#" + sizePx;

		Bitmap cached = _cache.get(key);
		if (cached != null) {
			_waiting.remove(imageView);
			imageView.setImageBitmap(cached);
			return;
		}

		// A recycled view must not go on showing the picture it had for another product.
		if (!key.equals(_waiting.get(imageView))) {
			imageView.setImageDrawable(null);
		}
		_waiting.put(imageView, key);

		if (!_pending.containsKey(key)) {
			ImageDownloaderTask task = new ImageDownloaderTask(key, url, sizePx);
			_pending.put(key, task);
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	/**
	 * Cancels the running downloads and forgets which views wait for what. Cached images stay.
	 */
	public void clearAll() {
		for (ImageDownloaderTask task : _pending.values()) {
			task.cancel(true);
		}
		_pending.clear();
		_waiting.clear();
	}

	private void downloadDone(String key, ImageDownloaderTask task, Bitmap bitmap) {
		// A task dropped by clearAll no longer owns its key.
		if (_pending.get(key) != task) {
			return;
		}
		_pending.remove(key);

		if (bitmap == null) {
			return;
		}
		_cache.put(key, bitmap);

		List<ImageView> views = new ArrayList<ImageView>();
		for (Map.Entry<ImageView, String> entry : _waiting.entrySet()) {
			if (key.equals(entry.getValue())) {
				views.add(entry.getKey());
			}
		}
		for (ImageView view : views) {
			if (view != null) {
				_waiting.remove(view);
				view.setImageBitmap(bitmap);
			}
		}
	}

	private static Bitmap decode(byte[] data, int sizePx) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		if (sizePx > 0) {
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(data, 0, data.length, options);

			// e.g. 600x600 at sizePx 140 gives 4 (150x150).
			int sample = 1;
			while (options.outWidth / (sample * 2) >= sizePx
					&& options.outHeight / (sample * 2) >= sizePx) {
				sample *= 2;
			}
			options = new BitmapFactory.Options();
			options.inSampleSize = sample;
		}
		return BitmapFactory.decodeByteArray(data, 0, data.length, options);
	}

	/**
	 * Fetches one image as Cover's teaser task does; any failure gives a null bitmap and the
	 * waiting views keep no picture.
	 */
	private class ImageDownloaderTask extends AsyncTask<Void, Void, Bitmap> {
		private final String _key;
		private final String _url;
		private final int _sizePx;

		ImageDownloaderTask(String key, String url, int sizePx) {
			_key = key;
			_url = url;
			_sizePx = sizePx;
		}

		@Override
		protected Bitmap doInBackground(Void... params) {
			AndroidHttpClient client = AndroidHttpClient.newInstance("Android");
			HttpGet getRequest = null;
			try {
				getRequest = new HttpGet(_url);
				HttpResponse response = client.execute(getRequest);
				int statusCode = response.getStatusLine().getStatusCode();
				if (statusCode != HttpStatus.SC_OK) {
					Log.w(tag, "Error " + statusCode + " while retrieving bitmap from " + _url);
					return null;
				}

				HttpEntity entity = response.getEntity();
				if (entity == null) {
					return null;
				}
				byte[] data = EntityUtils.toByteArray(entity);
				return decode(data, _sizePx);
			} catch (Exception e) {
				if (getRequest != null) {
					getRequest.abort();
				}
				Log.w(tag, "Error while retrieving bitmap from " + _url + ": " + e);
				return null;
			} finally {
				client.close();
			}
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			downloadDone(_key, this, bitmap);
		}
	}
}
