/*
 * Loads URL images into ImageViews. DisplayImage first looks in a static synchronized map shared
 * by every loader. On a miss it queues a download on a three-thread pool and posts the bitmap to a
 * handler on the main looper. The view's tag holds the last URL asked of that view, so a download
 * that finishes late is cached but shown only if the view still wants it.
 */
package com.rensario.haiou.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 网络图片加载类：后台线程下载，内存缓存，主线程显示
 * 
 */
public class ImageLoader {
	private static Map<String, Bitmap> cache = Collections.synchronizedMap(new HashMap<String, Bitmap>());// 内存缓存
	private ExecutorService executor = Executors.newFixedThreadPool(3);
	private Handler handler;

	public ImageLoader(Context context) {
		handler = new Handler(context.getMainLooper());
	}

	/**
	 * 显示url的图片
	 * 
	 * @param url
	 * @param view
	 * @param onlyCache
	 *            true：只显示已缓存的图片
	 */
	public void DisplayImage(final String url, final ImageView view, boolean onlyCache) {
		view.setTag(url);// 列表复用view时，只显示最后请求的图片
		Bitmap bitmap = cache.get(url);
		if (bitmap != null) {
			view.setImageBitmap(bitmap);
			return;
		}
		// With onlyCache true, a cache miss leaves whatever image the view already shows and
		// starts no download.
		if (onlyCache)
			return;
		executor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					InputStream is = new URL(url).openStream();
					final Bitmap bmp = BitmapFactory.decodeStream(is);
					is.close();
					// A stream that fails to decode gives null and is neither cached nor shown.
					if (bmp == null)
						return;
					cache.put(url, bmp);
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (url.equals(view.getTag()))
								view.setImageBitmap(bmp);
						}
					});
				} catch (Exception e) {
				}
			}
		});
	}
}
