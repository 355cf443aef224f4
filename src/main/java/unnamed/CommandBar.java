/*
 * Soft-key bar that paints a colored strip with a white top line and draws a left and a right
 * label as outlined text. setTexts stores the labels swapped when UiUtil.enabled is true, so the
 * caller's left text then appears on the right. It handles no keys: every handler returns false.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class CommandBar extends Widget {
	/**
	 * When false, only the labels are painted, over whatever is beneath them.
	 */
	public boolean barVisible=true;
	private String leftText, rightText;
	private int width;
	public int height;
	private int barColor;

	public CommandBar (BaseCanvas canvas,int width,int fontSize,int barColor) {
		super(canvas,width,fontSize,barColor);
		this.barColor = barColor;
		this.width = width;
        // One default-font line plus 4 pixels, so labels drawn 2 pixels below y have 2 pixels of
        // margin under them.
        this.height=Font.getDefaultFont().getHeight()+4;
	}

	public final void paint(Graphics g) {
		if (barVisible) {
			g.setColor(barColor);
			g.fillRect(0, y, width, height);
			g.setColor(0x0FFFFFFF); // white
			g.drawLine(0, y, width, y);
		}
		if (null!=leftText)
			UiUtil.drawOutlinedString(g,leftText,x+2,y+2,
                Colors.colorHighlight,Colors.colorGray,
                Graphics.LEFT|Graphics.TOP);//x,y is top left
		// The right label is anchored by its right edge at width-(x+2), the same inset as the left
		// label.
		if (null!=rightText)
			UiUtil.drawOutlinedString(g,rightText,width-(x+2),y+2,
                Colors.colorHighlight,Colors.colorGray,
                Graphics.RIGHT|Graphics.TOP);
    }

    public final void setTexts(String leftText,String rightText) {
        if(UiUtil.enabled==false) {
            this.leftText=leftText;
            this.rightText=rightText;
            return;
        }
        // Example: with UiUtil enabled, setTexts("OK","Back") shows Back at the left and OK at the
        // right.
        this.leftText=rightText;
        this.rightText=leftText;
    }

    public final int getItemHeight() {
        return height;
    }

    public final boolean onDown() {
        return false;
    }

    public final boolean onUp() {
        return false;
    }

    public final boolean onSelect() {
        return false;
    }

    public final boolean onRight() { 
        return false;
    }

	public final boolean onLeft() {
        return false;
	}

	public final boolean onRightSoft() { 
        return false;
	}

	public final boolean onLeftSoft() { 
        return false;
    }

	public final boolean onStar() {
        return false;
    }

	public final boolean handleKey(int keys) {
        return false;
    }

	public final String toString() {
		return "KCCommandBar";
	}

}
