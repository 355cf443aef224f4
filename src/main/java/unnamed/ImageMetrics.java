package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Measures the arrow images provided by UiUtil.
 */
public final class ImageMetrics {
   
    private Image image;
    private int imageHeight;
    
    private boolean fixedHeight = false;
    
    /**
     * Tracks size of arrows for linear menu rendering.
     * @param arrowsUsed       Whether arrows used for lists.
     */
    public ImageMetrics(boolean arrowsUsed) {
        UiUtil.loadArrows();
        this.image = UiUtil.getUpArrow();
        /* Save height of image.
         * Assuming all same width and height.
         */
        // Only the up arrow is measured; the other arrows are assumed to have the same height.
        imageHeight = image.getHeight();
        fixedHeight = arrowsUsed;
        if (fixedHeight) {
            UiUtil.getBarArrow();
        }
    }

    /**
     * @return Image height plus 2.
     */
    public final int getRowHeight() {
        // Example: an arrow 8 pixels high gives rows 10 pixels high.
        return 2 + imageHeight;
    }
}
