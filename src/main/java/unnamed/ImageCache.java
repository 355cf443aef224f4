/*
 * Static cache from resource path to image, so each path is decoded by Image.createImage only once
 * until releaseImage removes it. A failed load prints a message and returns null without caching
 * anything.
 */
package unnamed;

import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

public class ImageCache {
	public static Hashtable imageCache = new Hashtable();

	
	public static Image loadImage(String path) {
		Image icon = null;
		try {
			if((icon = (Image) imageCache.get(path)) == null) {
				icon = Image.createImage(path);
				imageCache.put(path,icon);
			}
		} catch (IOException iex) {
			System.out.println("MISSING " + path + " " + iex);
		}

		return icon;		
	}

	public static void releaseImage(String path) {
		Image icon = null;
		try {
			if((icon = (Image) imageCache.get(path)) != null) {
				imageCache.remove(path);
				icon = null;
			}
		} catch (Exception ex) {
				ex.printStackTrace();
		}

	}	

	public ImageCache() {

	    
	}
}
