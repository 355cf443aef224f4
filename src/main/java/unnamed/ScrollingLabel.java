package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * label with scrolling text
 */
public final class ScrollingLabel extends TextItem {
	private long lastScrollTime = System.currentTimeMillis();
	private int width;
	private int baseline;
	private int fontAscent;
	private int textInset;
	private static int margin = 2;
	public boolean scrolling;
	private int textX = 0;
	private char[] chars = null;
	
	/**
	 * chars is copied from text once here; later changes to text do not reach the scrolled
	 * characters.
	 */
	public ScrollingLabel(String text, Image normalImage, boolean selected, int itemType, int subIndex, int width, int align) {
		super(text, normalImage, selected, itemType, subIndex, width, align);
		this.text = text;
		chars = this.text.toCharArray();
		this.selected = selected;
		this.itemType = itemType;
		this.subIndex = subIndex;
		baseline = 39;
		fontAscent = 14;
		textInset = 11;
	}

	/**
	 * rotates the character array by one position to the left
	 * @param chars
	 * @return char[]
	 */
	private static char[] rotate(char chars[]) {
		// Rotates in place and returns the same array, e.g. "abc" becomes "bca".
		char temp = chars[0];
		int next = 1;
		for(int i=0;i<chars.length-1;i++) {
			chars[i] = chars[next];
			next++;
		}
		chars[chars.length-1] = temp;
		return chars;
	}

	/**
	 * Draws only while selected and scrolling. Expects setLayout to have set width, which starts
	 * at 0.
	 */
	public final void paint(Graphics g) {
		if (visible) {
			// center align the text
			if ((padding & 1) == 1)
			{
				int textWidthInPixels = g.getFont().stringWidth(text);
				// center and subtract half of the text width
				textX = ((width / 2) - (textWidthInPixels / 2));
			}
			// truncate the text if its going over the width.
			int truncated = UiUtil.truncateWithDots(g, width - (textInset+margin)*2, text);
			
			if (selected && true == scrolling) {
				if (truncated > 0) {
					long thisScrollTime;
					// Advances one character per 250 ms at most, and only when a repaint happens.
					if (((thisScrollTime = System.currentTimeMillis()) - lastScrollTime) > 250) {
						chars = rotate(chars);
						lastScrollTime = thisScrollTime;
					}
					// set the clipping for the scrollable area.
					g.setClip(textInset+margin, 0, width-(textInset+margin)*2, g.getClipHeight());
					// draw the outlined text
					UiUtil.drawOutlinedChars(g, chars, textX, (g.getClipHeight()/2)+baseline-fontAscent, 0, 0xffffff, Graphics.TOP | Graphics.LEFT);
					// reset the clip back to default
					g.setClip(0, 0, width, g.getClipHeight());
				}
				else {
					UiUtil.drawOutlinedString(g, text, textX, (g.getClipHeight()/2)+baseline-fontAscent, 0, 0xffffff, Graphics.TOP | Graphics.LEFT);
				}
			}
		}
	}

		
	public final void setLayout(int padding, int width) {
		this.padding = padding;
		this.width = width;
	}
} // end of class ScrollingLabel
