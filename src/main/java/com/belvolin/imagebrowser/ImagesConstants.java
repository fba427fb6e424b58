package com.belvolin.imagebrowser;

/**
 * Image lists of the browser. No fixed images ship with the app, so IMAGES is empty.
 */
public final class ImagesConstants {
	public static final String[] IMAGES = new String[] {};

	private ImagesConstants() {
	}
}
