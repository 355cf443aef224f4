/*
 * Draws an array of text lines centered horizontally, starting below their resting place and
 * sliding up 4 pixels on each paint until the offset is no longer positive. It takes no input:
 * every key handler returns false, and getItemHeight reports -1.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/** Centered multiline text that slides up into place */
public final class AboutScreen extends Widget {	    
	/** lines to display */
	private String lines[];

	/**
	 * Extra vertical offset added to every line.
	 */
	private int scrollY=0;

	private int screenWidth,screenHeight;

	private int textColor=0;

        private int backgroundColor = 0xFFFFFF;


	public AboutScreen(String[] aLines,BaseCanvas canvas,int fontSize) {
        super(canvas,canvas.getWidth(),fontSize);
        screenWidth = canvas.getWidth();
        screenHeight = canvas.getHeight();
		lines= aLines; 

                // Example: a 320-pixel screen with 5 lines of 16 pixels gives (320-80)>>1 = 120
                // pixels of initial offset.
                scrollY=( canvas.getHeight()-lines.length*(Font.getDefaultFont().getHeight())) >> 1;
	}

	/** draws the centered lines, moving them up until they settle */
	public final void paint(Graphics g) {
		// The resting top is centered for one more row than there are lines.
		int ypos = (screenHeight - (lines.length+1)*(Font.getDefaultFont().getHeight())) >> 1;

		for(int i=0;i<lines.length;++i) {
			UiUtil.drawOutlinedString(
			g,
			lines[i],
			(screenWidth - (Font.getDefaultFont().stringWidth(lines[i])))>> 1,
			ypos + scrollY + i * (Font.getDefaultFont().getHeight()),
			textColor,
			backgroundColor,
			Graphics.TOP|Graphics.LEFT);
		}		

		// Steps of 4 can pass zero, as in 6, 2, -2, and the offset then stays where it stopped.
		if(scrollY>0)
			scrollY-=4;
	}


	public final boolean onStar() {
		return false;
	}

	public final boolean onDown() {
		return false;
	}

	public final boolean onRight() { 
		return false;
	}

	public final boolean onSelect() { 
		return false;
	}

	public final boolean onLeftSoft() { 
		return false;
	}

	public final boolean onRightSoft() { 
		return false;
	}

	public final boolean onLeft() {
		return false;
	}
	public final boolean onUp() { 
		return false;
	}

	public final boolean handleKey(int keys) {
		return false;
	}
	

	public final int getItemHeight() {
		return -1;
	}

	public final String toString() {
		return "AboutScreen";
	}
}
