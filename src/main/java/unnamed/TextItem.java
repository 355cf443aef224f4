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
     * @param col action code of this item
     * @param row flags of this item
     * @param width not stored
     * @param align not stored
     */
    public TextItem(String theText, Image theImage, boolean checked,
            int col, int row, int width, int align) {
        // theImage, width and align are accepted but not kept.
        this.text = theText;
        this.selected = checked;
        this.itemType = col;
        this.subIndex = row;
    }

    /**
     * Always returns null rather than the text of the item.
     */
    public String toString() {
		return null;
    }

}
