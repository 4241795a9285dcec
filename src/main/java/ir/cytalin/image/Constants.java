/*
 * Static state shared between image screens: the result list with its image and page URL arrays
 * for the detail view, the param value for load-more requests, and intent keys.
 */
package ir.cytalin.image;

import java.util.List;

public final class Constants {


	public static List<Image2> imageList;
	public static String[] imageUrl;
	public static String[] imagePageurl;
    public static String Param="";
	private Constants() { }

	public static class Extra {
		public static final String IMAGE_POSITION = "ir.cytalin.universalimageloader.IMAGE_POSITION";
		public static final String IMAGES = "ir.cytalin.universalimageloader.IMAGES";
	}

 	public static class Config {
		public static final boolean DEVELOPER_MODE = false;
	}

}
