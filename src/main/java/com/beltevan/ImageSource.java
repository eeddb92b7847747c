package com.beltevan;

import android.net.Uri;

/**
 * Where SubsamplingScaleImageView takes a picture from: a file path or a drawable resource, with the
 * picture's size in pixels when the caller knows it (needed when a preview is shown first).
 */
public final class ImageSource {

	final Uri uri;
	final int resource;
	int sWidth, sHeight;

	private ImageSource(Uri uri, int resource) {
		this.uri = uri;
		this.resource = resource;
	}

	/** A path without a scheme is taken as a file. */
	public static ImageSource uri(String uri) {
		if (!uri.contains("://")) {
			uri = "file://" + (uri.startsWith("/") ? "" : "/") + uri;
		}
		return new ImageSource(Uri.parse(uri), 0);
	}

	public static ImageSource resource(int resId) {
		return new ImageSource(null, resId);
	}

	public ImageSource dimensions(int sWidth, int sHeight) {
		this.sWidth = sWidth;
		this.sHeight = sHeight;
		return this;
	}
}
