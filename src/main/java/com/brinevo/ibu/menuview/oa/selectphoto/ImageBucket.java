/*
 * Holds a named group of image items and a count, all public fields set by callers.
 */
package com.brinevo.ibu.menuview.oa.selectphoto;

import java.util.List;

public class ImageBucket {
	public int count = 0;
	public String bucketName;
	public List<ImageItem> imageList;
}
