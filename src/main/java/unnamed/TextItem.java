package unnamed;

import javax.microedition.lcdui.Image;

/**
 * A TextItem represents a line of text with attributes such as selection indicator.
 */
public class TextItem {

    /* text to display */
    public String text;
    public boolean selected;
    public int itemType;
    public int subIndex;
    
    public boolean visible = true;
    
    public int padding = 4;

    /**
     * 构造函数.
     * @param theText text to display
     * @param theImage image, not stored
     * @param checked boolean indicates whether this item is checked
     * @param itemType action code of this item
     * @param subIndex flags of this item
     * @param width not stored
     * @param align not stored
     */
    public TextItem(String theText, Image theImage, boolean checked,
            int itemType, int subIndex, int width, int align) {
        // theImage, width and align are accepted but not kept.
        this.text = theText;
        this.selected = checked;
        this.itemType = itemType;
        this.subIndex = subIndex;
    }

    /**
     * Always returns null rather than the text of the item.
     */
    public String toString() {
		return null;
    }

}
