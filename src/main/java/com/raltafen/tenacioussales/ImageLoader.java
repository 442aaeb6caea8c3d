package com.raltafen.tenacioussales;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shows a picture from a URL in an ImageView. Pictures are fetched off the main thread and kept
 * in memory and in files under the app's cache dir, so a picture seen once still shows offline.
 * Until it is there, or when there is none, the view shows the default user image.
 */
public class ImageLoader {

	private static final int STUB_ID = R.drawable.login_inactive_user;

	private static final Map<String, Bitmap> memoryCache = Collections.synchronizedMap(new HashMap<String, Bitmap>());
	private static final ExecutorService executor = Executors.newFixedThreadPool(3);

	/**
	 * The URL each view is waiting for, so a late picture never lands in a view reused for another.
	 */
	private final Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	private final File cacheDir;
	private final Handler handler = new Handler(Looper.getMainLooper());

	public ImageLoader(Context context) {
		cacheDir = new File(context.getCacheDir(), "images");
		cacheDir.mkdirs();
	}

	public void DisplayImage(final String url, final ImageView imageView, final Resources res) {
		imageViews.put(imageView, url);
		Bitmap bitmap = memoryCache.get(url);
		if (bitmap != null) {
			imageView.setImageDrawable(new BitmapDrawable(res, bitmap));
			return;
		}
		imageView.setImageResource(STUB_ID);
		executor.submit(new Runnable() {
			@Override
			public void run() {
				final Bitmap loaded = getBitmap(url);
				if (loaded != null) {
					memoryCache.put(url, loaded);
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (loaded != null && url.equals(imageViews.get(imageView))) {
							imageView.setImageDrawable(new BitmapDrawable(res, loaded));
						}
					}
				});
			}
		});
	}

	/**
	 * The cached file, else a fresh download into it; null when neither gives a picture.
	 */
	private Bitmap getBitmap(String url) {
		File file = new File(cacheDir, String.valueOf(url.hashCode()));
		if (file.exists()) {
			Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
			if (bitmap != null) {
				return bitmap;
			}
		}
		try {
			HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
			con.setConnectTimeout(30000);
			con.setReadTimeout(30000);
			if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
				con.disconnect();
				return null;
			}
			InputStream is = con.getInputStream();
			OutputStream os = new FileOutputStream(file);
			GlobalApplicationClass.CopyStream(is, os);
			os.close();
			is.close();
			con.disconnect();
			Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
			if (bitmap == null) {
				// Not a picture: keep no file, so the next call tries again.
				file.delete();
			}
			return bitmap;
		} catch (Exception e) {
			e.printStackTrace();
			file.delete();
			return null;
		}
	}
}
