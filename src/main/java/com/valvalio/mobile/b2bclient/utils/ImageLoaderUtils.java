package com.valvalio.mobile.b2bclient.utils;

import android.content.Context;
import android.widget.ImageView;

import com.valvalio.mobile.b2bclient.R;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;

/**
 * Image loading: Universal Image Loader with a disk cache under the app's cache folder. The default
 * picture shows while an image loads, when its url is empty and when it fails.
 */
public class ImageLoaderUtils {
	private static File diskCacheDir;

	public static void init(Context context) {
		diskCacheDir = new File(context.getCacheDir(), "images");
		ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(context)
				.diskCache(new UnlimitedDiskCache(diskCacheDir)).build());
	}

	/**
	 * cacheOnDisk keeps the downloaded image in the disk cache.
	 */
	public static void displayImage(String url, ImageView imageView, boolean cacheOnDisk) {
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.defaultpic)
				.showImageForEmptyUri(R.drawable.defaultpic)
				.showImageOnFail(R.drawable.defaultpic)
				.cacheInMemory(true)
				.cacheOnDisk(cacheOnDisk)
				.build();
		ImageLoader.getInstance().displayImage(url, imageView, options);
	}

	public static File getDiskCacheFile() {
		return diskCacheDir;
	}
}
