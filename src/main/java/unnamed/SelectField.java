/*
 * List widget of text items, each drawn with a radio or tick image depending on multiSelect, with
 * an optional label row above and a red frame around the focused row. Checked state lives in a
 * 64-bit mask indexed by item position. onSelect toggles the focused item's bit in multi mode and
 * replaces the whole mask in single mode. onUp and onDown move selectedIndex, and
 * computeScrollOffset turns that index into a vertical shift that keeps the focused row in view.
 * When the focused item's text is too wide, each paint rotates it by one character inside a clip
 * rectangle so it scrolls.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SelectField extends Widget {
	public Vector items = new Vector();	
	/**
	 * Bit i set means item i is checked; Java uses only the low 6 bits of a long shift count, so
	 * index 64 would address bit 0 again.
	 */
	private long checkedMask=0; //max 64 items
	private int selectedIndex=0; //updated by move up/down	
	private boolean multiSelect=false;	
	private String label;
	private Image onImage=null, offImage=null;
        private int imageHeight=0;	

	private int fieldWidth,optimumWidth;
	/** if null, scrolling is disabled */
        private char[] scrollBuffer=null;
	/** helper for scrollbuffer */
	private int scrollOffset=0;

	/**
	 * Scratch copy of the row being painted, holding its padded, rotated or shortened text.
	 */
	private String currentText=null;

    public int rowHeight;


	public SelectField(BaseCanvas canvas,String label,int width,boolean multiSelect) {

		super(canvas,width,0);
        	this.label=label;
		this.multiSelect=multiSelect;

		fieldWidth=width;
	
		try {
			if(false==this.multiSelect) {
				onImage=UiUtil.loadKcImage("radio_enabled_on.png");
				offImage=UiUtil.loadKcImage("radio_enabled_off.png");
			} else {
				onImage=UiUtil.loadKcImage("tick_enabled_on.png");
				offImage=UiUtil.loadKcImage("tick_enabled_off.png");
			}
		} catch (Exception e) {
			System.out.println("WARNING FATAL EXCEPTION UNABLE TO LOAD RADIOBUTTONS!: " + e.toString());
		} 


		// Row height is the taller of the two check images or the font, plus 2; for example,
		// 14-pixel images with a 16-pixel font give 18.
		if (onImage.getHeight()>offImage.getHeight()) { 
			imageHeight=onImage.getHeight();
		} else {
			imageHeight=offImage.getHeight();    
		}

		//rowheight~ item text & cb icons
                 rowHeight=Math.max(imageHeight,UiUtil.getFont().getHeight())+2;

	}	


	/**
	 * Returns the shift that brings the focused row into view: positive when the row starts above
	 * scrollTop, otherwise the row's bottom compared with scrollHeight, capped at 0. Example:
	 * y=100, rowHeight 20, a label, selectedIndex 3, six items: itemsTop = 100+60+20 = 180, bottom
	 * = min(100+140, 200) = 200, so with scrollTop 0 and scrollHeight 150 the result is 150-200 =
	 * -50.
	 */
	public final int computeScrollOffset(int scrollHeight,int scrollTop) {
		int offset=0;
                int labelHeight= (null==label)?0:rowHeight;

		int itemsTop= y;
		// At index 0 itemsTop stays at y, so the label row is included when checking the top edge.
		if(0<selectedIndex) {
              		itemsTop= y+selectedIndex*rowHeight+labelHeight;
		}
		if(itemsTop<scrollTop)   {
			offset= (scrollTop-itemsTop);
		} else {
			int i= Math.min(
				scrollHeight-Math.min(y+getItemHeight(),y+selectedIndex*rowHeight+rowHeight+labelHeight)
			,0);
			offset= i;
		}
		return offset;
	}

	public final String toString() {
		return "KCSelectField";
	}

	/**
	 * Reports every raw key as handled.
	 */
	public final boolean handleKey(int keys) {
		return true;
	}

	private static final class Item {
		public String text;
		public Image icon;

		Item(String text) {
			this.text=text;
			this.icon=null;
		}
	}

	public final void addItem(String s) {
		Item item=new Item(s);
		items.addElement(item);
	}

	public final boolean isChecked(int index) {
		// Example: index 3 tests the mask against 8.
		long p=1L<<index;
		if((checkedMask&p)==p)
			return true;
		return false;
	}

	public final void paint(Graphics g) {		
        //row y
        int rowy=y;
        Math.max(0,(g.getFont().getHeight()-imageHeight)/2);
        if(null!=label) {
            UiUtil.drawOutlinedString(g,label,x,rowy,Colors.colorWhite,Colors.colorBlack,Graphics.TOP|Graphics.LEFT);
            //+ label size
            rowy+=g.getFont().getHeight()+2;
        } else {
            rowy+=2;
        }
		for(int i=0; i<items.size(); ++i) {
			if(true==isChecked(i)) {
				// Check images are drawn a quarter of font height plus 2 below the row top.
				g.drawImage(onImage,x,rowy+((g.getFont().getHeight()+2)/4),Graphics.TOP | Graphics.LEFT);
			} else {
				g.drawImage(offImage,x,rowy+((g.getFont().getHeight()+2)/4),Graphics.TOP | Graphics.LEFT);
			}

			if(i==selectedIndex && true==selected) {
				g.setColor(Colors.colorRed);
				g.drawRect(x,rowy-1,fieldWidth-1,g.getFont().getHeight()+2);
			}

			g.setColor(Colors.colorWhite);
			Item item=(Item)items.elementAt(i);
            int iconw=0, //occupy space
                iconx=x + onImage.getWidth()+5,icony=rowy;

            if(null!=item.icon) {
                //just draw it
                g.drawImage(item.icon,iconx,icony,Graphics.TOP|Graphics.LEFT);
                //taken
                iconw=item.icon.getWidth();
            }

            currentText=item.text;

			int clipx=g.getClipX();
			int clipy=g.getClipY();
			int clipheight=g.getClipHeight();
			int clipwidth=g.getClipWidth();

          		// Width left for text after x, the check image, a 7-pixel gap and any item icon.
          		int temp=fieldWidth-(
	        		x+onImage.getWidth()+7+
		        	iconw
        			);
			try {
      			  // A positive result sends the row to the scrolling branch and is also the number
      			  // of characters kept before the dots on unfocused rows; if this call throws, the
      			  // value from the previous row is kept.
      			  optimumWidth=UiUtil.truncateWithDots(g,temp-5,currentText);
			} catch (Exception ex) {
				System.out.println("Error in optimum width : " +ex.toString());
			}
			if(optimumWidth>0) {
				/*Do scrolling*/			
				if(scrollBuffer==null || scrollBuffer.length!=currentText.length()) {
					scrollBuffer=new char[currentText.length()];
				}

				currentText.getChars(0,currentText.length(),scrollBuffer,0);

				// Three spaces separate the end of the text from its start when it wraps around.
				currentText=item.text + "   ";

				// The offset resets once it reaches the unpadded text length, so rotation starts
				// at each of the text's characters in turn.
				if(scrollOffset>=scrollBuffer.length)
					scrollOffset=0;

				if(i==selectedIndex && true==selected) {
					// Example: "Easy" padded to "Easy   " with offset 2 becomes "sy   Ea".
					currentText=currentText.substring(scrollOffset)+currentText.substring(0,scrollOffset);

					/*Set the clipregion so that the text doesnt cross over the bounds*/
					g.setClip(x+onImage.getWidth()+7+iconw,rowy,
						fieldWidth-10-iconw-onImage.getWidth(),getItemHeight()
					);

					UiUtil.drawOutlinedString(g,currentText,x+onImage.getWidth()+7+iconw,
						rowy,Colors.colorShadow,Colors.colorText,
						Graphics.TOP | Graphics.LEFT				
					);
					/*Remove clipping*/  
					g.setClip(clipx,clipy,clipwidth,clipheight);
		 			// One shared offset advances on each paint, and only for the focused row.
		 			scrollOffset++;
				} else {
					/*Dont scroll the string other than that which is focussed*/			
					currentText=currentText.substring(0,optimumWidth)+"...";

					UiUtil.drawOutlinedString(g,currentText,x+onImage.getWidth()+7+iconw,
						rowy,Colors.colorShadow,Colors.colorText,
						Graphics.TOP | Graphics.LEFT
					);
				}				

			} else {
				/*Dont scroll the string*/		

				if(item.text!=null) {
						UiUtil.drawOutlinedString(g,currentText,x+onImage.getWidth()+7+iconw,rowy,Colors.colorShadow,Colors.colorText,Graphics.TOP | Graphics.LEFT);
				}
			}
			//+ item size + gap
            rowy+=rowHeight;

		}
	}

	/**
	 * The label row, when present, plus one rowHeight per item.
	 */
	public final int getItemHeight() {
        return ((null==label)?0:rowHeight) + rowHeight*items.size();
	}


	/**
	 * Star acts like select.
	 */
	public final boolean onStar() {
		return onSelect();
	}

	/**
	 * Moves the selection down; returns false at the last item. onUp moves it up and returns
	 * false at index 0.
	 */
	public final boolean onDown() {
		if(selectedIndex==items.size()-1)
			return false;
		++selectedIndex;
		return true;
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
		if(selectedIndex==0)
			return false;
		--selectedIndex;
		return true;
	}

	public final boolean onSelect() {	//check or func			
		// Bit for the focused row; for example, selectedIndex 2 gives 4.
		long p=(1L<<selectedIndex);
		if(true==multiSelect) {
			if((checkedMask&p)==p)
				checkedMask &= ~p;
			else
				checkedMask |=p;
		} else {
			// Clearing first leaves exactly one bit set, so selecting the same row again keeps it
			// checked.
			checkedMask = 0;
			checkedMask|=p;
		}
		return true;
	}

    public final boolean onRight() {
        return false;
    }
}
