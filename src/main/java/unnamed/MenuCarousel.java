/*
 * Draws a horizontal carousel menu from three sprite strips and tracks which entry opened the
 * current submenu. handleKey turns key codes into focus moves, submenu entries and back steps. On
 * entry it records the chosen row in an anchor field picked by the item's itemType, moves focus to
 * row 0 and tells the ActionListener; on back it restores focus from those anchors. paint is
 * called once per frame: it rebuilds an offscreen canvas when needsRedraw and needToArmKey ask for
 * it, picking a frame offset from the item count and the anchors. After a left or right key, paint
 * slides the kept canvas 20 px per call for three calls, then drawItems redraws it around the new
 * row; the strip setters must run before paint, since the drawn layouts read the sprites.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Horizontal carousel menu: the selected item is drawn in the middle with its
 * neighbours to the left and right, all taken from sprite frame strips.
 */
public final class MenuCarousel {
	/**
	 * Supplies the row height that layoutItems uses to push the view down in modes 10 and 11.
	 */
	public ImageMetrics layout;
	/**
	 * Vertical centre of the offscreen canvas: half its 110 px clip, so 55, which puts the 90 px
	 * centre frame at y 10, the 50 px near frames at y 30 and the 40 px far frames at y 35.
	 */
	private int centerY = 0;
	public int clipX = -1;
	public int viewTop = -1;
	public int left = -1;
	public int top = -1;
	public int width = 0;
	public int viewHeight = 0;
	public int height = 0;
	/**
	 * Row of the item drawn in the centre; the arrow keys move it to the nearest row whose
	 * selected flag is set, so it can differ from focusIndex, which steps by exactly one.
	 */
	public int selectedRow = 0;
	/**
	 * x at which the canvas is drawn while it slides; the arrow keys set it to -40, which is also
	 * where the centred draw puts a canvas 80 px wider than the clip.
	 */
	private int scrollPos = 0;
	/**
	 * Reference value for scrollPos: 0 during a left slide and -80 during a right one; a slide
	 * ends when scrollPos is 20 past it in the slide's direction.
	 */
	private int scrollPos11 = 0;
	/**
	 * Set by the left key; the canvas slides right until the slide ends.
	 */
	private boolean scrollActive = false;
	/**
	 * Set by the right key; the canvas slides left until the slide ends.
	 */
	private boolean scrollForward = false;
	/**
	 * When true, the next paint rebuilds or relabels the canvas at rest; the arrow keys clear it
	 * so the following calls draw the kept canvas at scrollPos instead.
	 */
	public boolean needsRedraw = true;
	/**
	 * Index whose label the 2-, 5- and 6-to-8-item layouts paint when not rebuilding; the arrow
	 * keys wrap it between 0 and items.size() - 1.
	 */
	public int focusIndex = 0;
	/**
	 * Offscreen image holding the carousel frames, created on the first paint at clip width plus
	 * 80 by 110 px and kept for later calls.
	 */
	private Image canvas = null;
	public ActionListener listener = null;
	/**
	 * Elements must be ScrollingLabel instances: handleKey and paint cast to it, and the arrow
	 * keys read the TextItem selected flag.
	 */
	public Vector items = new Vector();
	public String caption;
	public byte style = 0;
	public int layoutMode = -1;
	private Image arrowPressedTop;
	private Image arrowPressedBot;
	private Image titleBackground;
	private Image bottomBarBackground;
	private Image arrowBot;
	private Image arrowTop;
	/**
	 * Frame width and height of the medium strip, drawn as the near neighbours (40 by 50).
	 */
	private int xssp = 0;
	private int yssp = 0;
	/**
	 * Frame size of the small strip, drawn as the outer neighbours (30 by 40).
	 */
	private int sourceWidth = 0;
	private int sourceHeight = 0;
	/**
	 * Frame size of the big strip, drawn as the centre item (60 by 90).
	 */
	private int swidth = 0;
	private int sheight = 0;
	/**
	 * Text of item 0, saved when a 3-item or 6-to-8-item menu lays out its default frames;
	 * drawItems compares it with translated keys to choose the 3-item frame offset.
	 */
	private String currentKey;
	/**
	 * Index of this menu's first frame in the strips; the same index plus an item's row is used on
	 * all three strips, so they must list their frames in the same order.
	 */
	private int frameBase;
	private Image mediumStrip;
	private Image smallStrip;
	private Image bigStrip;
	private Sprite largeSprite;
	private Sprite smallSprite;
	private Sprite backgroundSprite;
	/**
	 * Set when a key enters or leaves a submenu; tells paint to rebuild the canvas from the
	 * anchors instead of only relabelling the kept one.
	 */
	private boolean needToArmKey;
	/**
	 * Row of the type 1 entry that opened the current submenu.
	 */
	private int anchorIndex = 0;
	/**
	 * anchorIndex + 1 while a type 1 submenu is open, so an entry at row 0 still gives 1; 0 means
	 * none is open.
	 */
	public int pendingIndex = 0;
	/**
	 * Each anchor holds the row of the entry, by item type, that opened the current submenu, with
	 * 0 meaning unset, so an entry at row 0 cannot be told apart from none; entering a submenu
	 * sets one anchor and clears most of the others.
	 */
	private int sliderAnchor = 0;
	private int addVolumeIndex = 0;
	private int backAnchor = 0;
	private int callbackAnchor = 0;
	private int helpAnchor = 0;
	private int playAnchor = 0;
	private int levelsAnchor = 0;
	private int exitAnchor = 0;
	private int saveGamesAnchor = 0;
	private int loadAnchor = 0;
	private int optionsAnchor = 0;
	private int resumeAnchor = 0;
	private int aboutAnchor = 0;
	private int scoreAnchor = 0;
	private int settingsAnchor = 0;
	/**
	 * Alternates the back key between its two steps on the addVolumeIndex path: first to
	 * backAnchor, then to addVolumeIndex.
	 */
	private boolean afterKeyPressed;
	/**
	 * Alternates the back key between callbackAnchor and anchorIndex while a type 1 submenu is
	 * open.
	 */
	public boolean levelsAction;
	/**
	 * Each armed flag marks which entry type opened a nested submenu, so the back key's help logic
	 * knows where to return.
	 */
	private boolean helpArmed;
	private boolean backArmed;
	private boolean playArmed;
	private boolean levelsArmed;
	private boolean saveGamesArmed;
	/**
	 * True when a type 3 entry was chosen at row 0, which exitAnchor cannot show because 0 means
	 * unset there; the 3-item layout uses it to tell that case apart.
	 */
	private boolean atFirstItem = false;
	/**
	 * Set by the fire key on a type 16 entry and cleared by back on the play path; the 3-item
	 * layout takes its play branch only while false and its exit branches only while true.
	 */
	private boolean keyPressedFlag = false;
	/**
	 * When false, paint and drawItems return before drawing; setBigStripImage sets it true again.
	 */
	public boolean visible = true;
	/**
	 * Vertical offset of the side arrow images below the screen centre.
	 */
	private int yofs;
	/**
	 * Item whose label was last painted; handleKey reads its type, text and subIndex, so the
	 * selection it reports is the one on screen. It is null until paint or drawItems assigns it
	 * for a non-empty menu.
	 */
	private ScrollingLabel currentItem = null;

	/**
	 * Fixes the frame sizes of the three strips and the side arrow offset; the strip images arrive
	 * later through the setters.
	 */
	public MenuCarousel(ActionListener listener) {
		layout = new ImageMetrics(true);
		this.listener = listener;
		xssp = 40;
		yssp = 50;
		sourceWidth = 30;
		sourceHeight = 40;
		swidth = 60;
		sheight = 90;
		yofs = 39;
	}

	private void loadArrowImages() {
		// titleBackground and bottomBarBackground are never assigned in this class, so the load
		// runs whenever both pressed-arrow images are null: on the first paint and after reset.
		if (arrowPressedTop == null && arrowPressedBot == null && titleBackground == null && bottomBarBackground == null) {
			arrowTop = UiUtil.loadImage("bambooTop.png");
			arrowBot = UiUtil.loadImage("bambooBottom.png");
			arrowPressedTop = UiUtil.loadImage("left.png");
			arrowPressedBot = UiUtil.loadImage("right.png");
		}
	}

	/**
	 * Cuts the image into 40 by 50 frames for the near neighbours, with the reference pixel at a
	 * frame's centre; paint later places the sprite by its top-left corner through setPosition.
	 */
	public final void setMediumStripImage(Image image) {
		mediumStrip = image;
		try {
			// If construction throws, an earlier sprite in this field is kept.
			largeSprite = new Sprite(mediumStrip, xssp, yssp);
			largeSprite.defineReferencePixel(xssp / 2, yssp / 2);
			largeSprite.setRefPixelPosition(xssp / 2, yssp / 2);
		} catch (Exception e) {
			// the sprite stays unset when the image does not fit the frame size
		}
	}

	/**
	 * Cuts 60 by 90 frames for the centre item and makes the carousel visible again.
	 */
	public final void setBigStripImage(Image image) {
		visible = true;
		bigStrip = image;
		try {
			backgroundSprite = new Sprite(bigStrip, swidth, sheight);
			backgroundSprite.defineReferencePixel(swidth / 2, sheight / 2);
			backgroundSprite.setRefPixelPosition(swidth / 2, sheight / 2);
		} catch (Exception e) {
			// the sprite stays unset when the image does not fit the frame size
		}
	}

	/**
	 * Cuts 30 by 40 frames for the outer neighbours.
	 */
	public final void setSmallStripImage(Image image) {
		smallStrip = image;
		try {
			smallSprite = new Sprite(smallStrip, sourceWidth, sourceHeight);
			smallSprite.defineReferencePixel(sourceWidth / 2, sourceHeight / 2);
			smallSprite.setRefPixelPosition(sourceWidth / 2, sourceHeight / 2);
		} catch (Exception e) {
			// the sprite stays unset when the image does not fit the frame size
		}
	}

	/**
	 * Bottom of the item area, 2 px above the end of the view: with viewTop 34 and viewHeight 88
	 * it is 120.
	 */
	public final int getViewBottom() {
		return viewHeight + viewTop - 2;
	}

	/**
	 * Empties the menu and nulls the pressed-arrow images so the next paint reloads them;
	 * selectedRow, focusIndex and the anchors keep their values.
	 */
	public final void reset() {
		arrowPressedTop = null;
		titleBackground = null;
		arrowPressedBot = null;
		bottomBarBackground = null;
		items.removeAllElements();
		layoutMode = -1;
	}

	/**
	 * Returns true when the key is consumed. The back soft key restores focus from the anchors.
	 * The select soft key and fire record the chosen entry's row in an anchor picked by its
	 * itemType. Left and right step the focus and start a three-call slide.
	 */
	public final boolean handleKey(int keyCode) {
		ScrollingLabel selectedItem = null;

		// Negative codes are compared by magnitude, so -6 and 6 both match a constant of 6.
		int actionKey = Math.abs(keyCode);
		// selectedItem stays null when the menu is empty or selectedRow is out of range. Listener calls
		// then get -1 arguments.
		if (selectedRow < items.size() && items.size() > 0) {
			selectedItem = (ScrollingLabel) items.elementAt(selectedRow);
		}

		boolean ret = false;
		// UiUtil.enabled swaps the soft key roles: when true the right soft key goes back and the
		// left one selects.
		if (actionKey == (UiUtil.enabled ? UiUtil.rightSoftKey : UiUtil.leftSoftKey)) {
			// return to the entry that opened the current submenu
			needsRedraw = true;
			atFirstItem = false;

			// While a type 1 submenu is open, repeated back presses alternate between
			// callbackAnchor (anchorIndex when it is 0) and anchorIndex.
			if (pendingIndex != 0 && levelsAction == false) {
				needToArmKey = true;
				if (callbackAnchor != 0) {
					focusIndex = callbackAnchor;
					selectedRow = callbackAnchor;
				} else {
					focusIndex = anchorIndex;
					selectedRow = anchorIndex;
				}
				levelsAction = true;
			} else if (pendingIndex != 0 && levelsAction == true) {
				needToArmKey = true;
				focusIndex = anchorIndex;
				selectedRow = anchorIndex;
				levelsAction = false;
			}

			// With addVolumeIndex set, the first back press goes to backAnchor when set, to row 0
			// when only backArmed is set, else to addVolumeIndex; the next press returns to
			// addVolumeIndex.
			if (addVolumeIndex != 0 && afterKeyPressed == false) {
				needToArmKey = true;
				if (backAnchor != 0) {
					focusIndex = backAnchor;
					selectedRow = backAnchor;
				} else if (backArmed) {
					focusIndex = backAnchor;
					selectedRow = backAnchor;
				} else {
					focusIndex = addVolumeIndex;
					selectedRow = addVolumeIndex;
				}
				backArmed = false;
				afterKeyPressed = true;
			} else if (addVolumeIndex != 0 && afterKeyPressed == true) {
				needToArmKey = true;
				focusIndex = addVolumeIndex;
				selectedRow = addVolumeIndex;
				afterKeyPressed = false;
			}

			// These anchors each restore their own row; they run in order, so if more than one is
			// set the last nonzero one wins, optionsAnchor outranking the others.
			if (sliderAnchor != 0) {
				needToArmKey = true;
				focusIndex = sliderAnchor;
				selectedRow = sliderAnchor;
			}
			if (loadAnchor != 0) {
				needToArmKey = true;
				focusIndex = loadAnchor;
				selectedRow = loadAnchor;
			}
			if (settingsAnchor != 0) {
				needToArmKey = true;
				focusIndex = settingsAnchor;
				selectedRow = settingsAnchor;
			}
			if (scoreAnchor != 0) {
				needToArmKey = true;
				focusIndex = scoreAnchor;
				selectedRow = scoreAnchor;
			}
			if (optionsAnchor != 0) {
				needToArmKey = true;
				selectedRow = 0;
				focusIndex = optionsAnchor;
				selectedRow = optionsAnchor;
			}

			// On the help path the first back press returns to the play, levels or save-games row
			// that opened the nested submenu, or to helpAnchor when none is armed, and clears
			// those flags; the next press goes to helpAnchor.
			if (helpAnchor != 0 && helpArmed == false) {
				needToArmKey = true;
				if (playArmed == true) {
					focusIndex = playAnchor;
					selectedRow = playAnchor;
					// Clearing keyPressedFlag lets the 3-item layout take its play branch on the
					// next redraw.
					keyPressedFlag = false;
				}
				if (levelsArmed == true) {
					focusIndex = levelsAnchor;
					selectedRow = levelsAnchor;
				}
				if (saveGamesArmed == true) {
					focusIndex = saveGamesAnchor;
					selectedRow = saveGamesAnchor;
				}
				if (levelsArmed == false && playArmed == false && saveGamesArmed == false) {
					focusIndex = helpAnchor;
					selectedRow = helpAnchor;
				}
				saveGamesArmed = false;
				playArmed = false;
				levelsArmed = false;
				helpArmed = true;
			} else if (helpAnchor != 0 && helpArmed == true) {
				needToArmKey = true;
				focusIndex = helpAnchor;
				selectedRow = helpAnchor;
				helpArmed = false;
			}

			if (selectedItem == null) {
				listener.onBackEvent(-1, -1);
			} else {
				// The sub-index comes from currentItem, the item last set by paint, not from
				// selectedItem.
				listener.onBackEvent(selectedRow, currentItem.subIndex);
			}

			ret = true;

		} else if (actionKey == (UiUtil.enabled ? UiUtil.leftSoftKey : UiUtil.rightSoftKey)) {
			needsRedraw = true;
			needToArmKey = false;

			if (null == selectedItem || null == currentItem) {
				// An empty or unpainted menu has no centre item: only the listener is told, below.
			} else if (currentItem.itemType == 15 && items.size() != 0) {
				needsRedraw = true;
				needToArmKey = true;
				settingsAnchor = selectedRow;
				focusIndex = 0;
				selectedRow = 0;
				loadAnchor = 0;
				addVolumeIndex = 0;
				backAnchor = 0;
				callbackAnchor = 0;
				pendingIndex = 0;
				helpAnchor = 0;
				levelsAnchor = 0;
				playAnchor = 0;
				exitAnchor = 0;
				saveGamesAnchor = 0;
				sliderAnchor = 0;
				optionsAnchor = 0;
				scoreAnchor = 0;
			} else if (currentItem.itemType == 14 && items.size() != 0) {
				needsRedraw = true;
				needToArmKey = true;
				loadAnchor = selectedRow;
				focusIndex = 0;
				selectedRow = 0;
				addVolumeIndex = 0;
				backAnchor = 0;
				callbackAnchor = 0;
				pendingIndex = 0;
				helpAnchor = 0;
				levelsAnchor = 0;
				playAnchor = 0;
				exitAnchor = 0;
				saveGamesAnchor = 0;
				sliderAnchor = 0;
				optionsAnchor = 0;
				scoreAnchor = 0;
				settingsAnchor = 0;
			} else if (currentItem.itemType == 8) {
				needsRedraw = true;
				needToArmKey = true;
				scoreAnchor = 3;
				focusIndex = 0;
				selectedRow = 0;
				addVolumeIndex = 0;
				backAnchor = 0;
				callbackAnchor = 0;
				pendingIndex = 0;
				helpAnchor = 0;
				levelsAnchor = 0;
				playAnchor = 0;
				exitAnchor = 0;
				saveGamesAnchor = 0;
				sliderAnchor = 0;
				optionsAnchor = 0;
				resumeAnchor = 0;
				aboutAnchor = 0;
				loadAnchor = 0;
				settingsAnchor = 0;
			} else if (currentItem.itemType == 2) {
				needsRedraw = true;
				needToArmKey = true;
				optionsAnchor = selectedRow;
				focusIndex = 0;
				selectedRow = 0;
				addVolumeIndex = 0;
				backAnchor = 0;
				callbackAnchor = 0;
				pendingIndex = 0;
				helpAnchor = 0;
				levelsAnchor = 0;
				playAnchor = 0;
				exitAnchor = 0;
				saveGamesAnchor = 0;
				sliderAnchor = 0;
				loadAnchor = 0;
				resumeAnchor = 0;
				aboutAnchor = 0;
				scoreAnchor = 0;
				settingsAnchor = 0;
			} else if (currentItem.itemType == 10 && items.size() != 0) {
				needsRedraw = true;
				needToArmKey = true;
				sliderAnchor = selectedRow;
				focusIndex = 0;
				selectedRow = 0;
				addVolumeIndex = 0;
				backAnchor = 0;
				callbackAnchor = 0;
				helpAnchor = 0;
				pendingIndex = 0;
				levelsAnchor = 0;
				playAnchor = 0;
				exitAnchor = 0;
				saveGamesAnchor = 0;
				loadAnchor = 0;
				resumeAnchor = 0;
				aboutAnchor = 0;
				optionsAnchor = 0;
				scoreAnchor = 0;
				settingsAnchor = 0;
			} else if (currentItem.itemType == 1) {
				needsRedraw = true;
				needToArmKey = true;
				anchorIndex = selectedRow;
				pendingIndex = anchorIndex + 1;
				focusIndex = 0;
				selectedRow = 0;
				addVolumeIndex = 0;
				backAnchor = 0;
				callbackAnchor = 0;
				sliderAnchor = 0;
				helpAnchor = 0;
				levelsAnchor = 0;
				playAnchor = 0;
				exitAnchor = 0;
				saveGamesAnchor = 0;
				loadAnchor = 0;
				resumeAnchor = 0;
				aboutAnchor = 0;
				optionsAnchor = 0;
				scoreAnchor = 0;
				settingsAnchor = 0;
			} else if (currentItem.itemType == 6 && items.size() != 0) {
				needsRedraw = true;
				needToArmKey = true;
				callbackAnchor = selectedRow;
				focusIndex = 0;
				selectedRow = 0;
				levelsAction = false;
				backAnchor = 0;
				addVolumeIndex = 0;
				helpAnchor = 0;
				levelsAnchor = 0;
				playAnchor = 0;
				exitAnchor = 0;
				saveGamesAnchor = 0;
				loadAnchor = 0;
				resumeAnchor = 0;
				aboutAnchor = 0;
				optionsAnchor = 0;
				scoreAnchor = 0;
				settingsAnchor = 0;
			} else if (currentItem.itemType == 4) {
				needsRedraw = true;
				needToArmKey = true;
				addVolumeIndex = selectedRow;
				focusIndex = 0;
				selectedRow = 0;
				levelsAnchor = 0;
				playAnchor = 0;
				backAnchor = 0;
				sliderAnchor = 0;
				callbackAnchor = 0;
				pendingIndex = 0;
				helpAnchor = 0;
				exitAnchor = 0;
				saveGamesAnchor = 0;
				loadAnchor = 0;
				resumeAnchor = 0;
				aboutAnchor = 0;
				optionsAnchor = 0;
				scoreAnchor = 0;
				settingsAnchor = 0;
			} else if (currentItem.itemType == 5) {
				needsRedraw = true;
				needToArmKey = true;
				helpAnchor = selectedRow;
				focusIndex = 0;
				selectedRow = 0;
				addVolumeIndex = 0;
				backAnchor = 0;
				sliderAnchor = 0;
				callbackAnchor = 0;
				pendingIndex = 0;
				levelsAnchor = 0;
				playAnchor = 0;
				exitAnchor = 0;
				saveGamesAnchor = 0;
				loadAnchor = 0;
				resumeAnchor = 0;
				aboutAnchor = 0;
				optionsAnchor = 0;
				scoreAnchor = 0;
				settingsAnchor = 0;
			} else if (currentItem.itemType == 16) {
				needsRedraw = true;
				needToArmKey = true;
				playAnchor = selectedRow;
				focusIndex = 0;
				helpArmed = false;
				saveGamesArmed = false;
				playArmed = true;
				levelsArmed = false;
				selectedRow = 0;
				addVolumeIndex = 0;
				backAnchor = 0;
				sliderAnchor = 0;
				callbackAnchor = 0;
				pendingIndex = 0;
				levelsAnchor = 0;
				exitAnchor = 0;
				saveGamesAnchor = 0;
				loadAnchor = 0;
				resumeAnchor = 0;
				aboutAnchor = 0;
				optionsAnchor = 0;
				scoreAnchor = 0;
				settingsAnchor = 0;
			} else if (currentItem.itemType == 7 && items.size() != 0) {
				needsRedraw = true;
				needToArmKey = true;
				if (items.size() == 2) {
					levelsAnchor = 0;
					focusIndex = 0;
				} else {
					levelsAnchor = 1;
					focusIndex = 0;
				}
				helpArmed = false;
				saveGamesArmed = false;
				levelsArmed = true;
				playArmed = false;
				selectedRow = 0;
				addVolumeIndex = 0;
				backAnchor = 0;
				sliderAnchor = 0;
				callbackAnchor = 0;
				pendingIndex = 0;
				playAnchor = 0;
				exitAnchor = 0;
				saveGamesAnchor = 0;
				loadAnchor = 0;
				resumeAnchor = 0;
				aboutAnchor = 0;
				optionsAnchor = 0;
				scoreAnchor = 0;
				settingsAnchor = 0;
			} else if (currentItem.itemType == 17 && items.size() != 0) {
				needsRedraw = true;
				needToArmKey = true;
				saveGamesAnchor = selectedRow;
				focusIndex = 0;
				helpArmed = false;
				saveGamesArmed = true;
				playArmed = false;
				levelsArmed = false;
				selectedRow = 0;
				addVolumeIndex = 0;
				backAnchor = 0;
				sliderAnchor = 0;
				callbackAnchor = 0;
				pendingIndex = 0;
				levelsAnchor = 0;
				exitAnchor = 0;
				playAnchor = 0;
				loadAnchor = 0;
				resumeAnchor = 0;
				aboutAnchor = 0;
				optionsAnchor = 0;
				scoreAnchor = 0;
				settingsAnchor = 0;
			} else if (currentItem.itemType >= 20 && items.size() != 0) {
				needsRedraw = true;
				needToArmKey = true;
				backAnchor = selectedRow;
				focusIndex = 0;
				selectedRow = 0;
				afterKeyPressed = false;
				backArmed = true;
				callbackAnchor = 0;
				pendingIndex = 0;
				helpAnchor = 0;
				levelsAnchor = 0;
				playAnchor = 0;
				exitAnchor = 0;
				saveGamesAnchor = 0;
				loadAnchor = 0;
				resumeAnchor = 0;
				aboutAnchor = 0;
				optionsAnchor = 0;
				scoreAnchor = 0;
			} else if (currentItem.itemType == 3) {
				needsRedraw = true;
				needToArmKey = true;
				if (selectedRow == 0) {
					atFirstItem = true;
				} else {
					atFirstItem = false;
				}
				exitAnchor = selectedRow;
				helpArmed = false;
				levelsArmed = false;
				addVolumeIndex = 0;
				backAnchor = 0;
				sliderAnchor = 0;
				callbackAnchor = 0;
				pendingIndex = 0;
				levelsAnchor = 0;
				saveGamesAnchor = 0;
				loadAnchor = 0;
				resumeAnchor = 0;
				aboutAnchor = 0;
				optionsAnchor = 0;
				scoreAnchor = 0;
				settingsAnchor = 0;
			}

			// With no centre item the caption is sent with -1 for row, type and sub-index.
			if (null == selectedItem || null == currentItem) {
				listener.onMenuEvent(-1, caption, -1, -1);
			} else {
				listener.onMenuEvent(selectedRow, currentItem.text, currentItem.itemType, currentItem.subIndex);
			}
			ret = true;

		} else if (actionKey == UiUtil.fireKey && items.size() > 0) {
			needToArmKey = false;

			if (currentItem.itemType == 15) {
				needsRedraw = true;
				needToArmKey = true;
				settingsAnchor = selectedRow;
				focusIndex = 0;
				selectedRow = 0;
				addVolumeIndex = 0;
				backAnchor = 0;
				callbackAnchor = 0;
				pendingIndex = 0;
				helpAnchor = 0;
				levelsAnchor = 0;
				playAnchor = 0;
				exitAnchor = 0;
				saveGamesAnchor = 0;
				sliderAnchor = 0;
				optionsAnchor = 0;
				resumeAnchor = 0;
				aboutAnchor = 0;
				scoreAnchor = 0;
				loadAnchor = 0;
			} else if (currentItem.itemType == 14) {
				needsRedraw = true;
				needToArmKey = true;
				loadAnchor = selectedRow;
				focusIndex = 0;
				selectedRow = 0;
				addVolumeIndex = 0;
				backAnchor = 0;
				callbackAnchor = 0;
				pendingIndex = 0;
				helpAnchor = 0;
				levelsAnchor = 0;
				playAnchor = 0;
				exitAnchor = 0;
				saveGamesAnchor = 0;
				sliderAnchor = 0;
				optionsAnchor = 0;
				resumeAnchor = 0;
				aboutAnchor = 0;
				scoreAnchor = 0;
				settingsAnchor = 0;
			} else if (currentItem.itemType == 8) {
				needsRedraw = true;
				needToArmKey = true;
				scoreAnchor = selectedRow;
				focusIndex = 0;
				selectedRow = 0;
				addVolumeIndex = 0;
				backAnchor = 0;
				callbackAnchor = 0;
				pendingIndex = 0;
				helpAnchor = 0;
				levelsAnchor = 0;
				playAnchor = 0;
				exitAnchor = 0;
				saveGamesAnchor = 0;
				sliderAnchor = 0;
				optionsAnchor = 0;
				resumeAnchor = 0;
				aboutAnchor = 0;
				loadAnchor = 0;
				settingsAnchor = 0;
			} else if (currentItem.itemType == 2) {
				needsRedraw = true;
				needToArmKey = true;
				optionsAnchor = selectedRow;
				focusIndex = 0;
				selectedRow = 0;
				addVolumeIndex = 0;
				backAnchor = 0;
				callbackAnchor = 0;
				pendingIndex = 0;
				helpAnchor = 0;
				levelsAnchor = 0;
				playAnchor = 0;
				exitAnchor = 0;
				saveGamesAnchor = 0;
				sliderAnchor = 0;
				loadAnchor = 0;
				resumeAnchor = 0;
				aboutAnchor = 0;
				scoreAnchor = 0;
				settingsAnchor = 0;
			} else if (currentItem.itemType == 10) {
				needsRedraw = true;
				needToArmKey = true;
				sliderAnchor = selectedRow;
				focusIndex = 0;
				selectedRow = 0;
				addVolumeIndex = 0;
				backAnchor = 0;
				callbackAnchor = 0;
				pendingIndex = 0;
				helpAnchor = 0;
				levelsAnchor = 0;
				playAnchor = 0;
				exitAnchor = 0;
				saveGamesAnchor = 0;
				loadAnchor = 0;
				optionsAnchor = 0;
				resumeAnchor = 0;
				aboutAnchor = 0;
				scoreAnchor = 0;
				settingsAnchor = 0;
			} else if (currentItem.itemType == 1) {
				needsRedraw = true;
				needToArmKey = true;
				anchorIndex = selectedRow;
				pendingIndex = anchorIndex + 1;
				focusIndex = 0;
				selectedRow = 0;
				addVolumeIndex = 0;
				backAnchor = 0;
				callbackAnchor = 0;
				sliderAnchor = 0;
				helpAnchor = 0;
				levelsAnchor = 0;
				playAnchor = 0;
				exitAnchor = 0;
				saveGamesAnchor = 0;
				loadAnchor = 0;
				optionsAnchor = 0;
				resumeAnchor = 0;
				aboutAnchor = 0;
				scoreAnchor = 0;
				settingsAnchor = 0;
			} else if (currentItem.itemType == 6) {
				needsRedraw = true;
				needToArmKey = true;
				callbackAnchor = selectedRow;
				focusIndex = 0;
				selectedRow = 0;
				levelsAction = false;
				backAnchor = 0;
				addVolumeIndex = 0;
				helpAnchor = 0;
				levelsAnchor = 0;
				playAnchor = 0;
				exitAnchor = 0;
				saveGamesAnchor = 0;
				loadAnchor = 0;
				optionsAnchor = 0;
				resumeAnchor = 0;
				aboutAnchor = 0;
				scoreAnchor = 0;
				settingsAnchor = 0;
			} else if (currentItem.itemType == 4) {
				needsRedraw = true;
				needToArmKey = true;
				addVolumeIndex = selectedRow;
				focusIndex = 0;
				selectedRow = 0;
				levelsAnchor = 0;
				playAnchor = 0;
				backAnchor = 0;
				sliderAnchor = 0;
				callbackAnchor = 0;
				pendingIndex = 0;
				helpAnchor = 0;
				exitAnchor = 0;
				saveGamesAnchor = 0;
				loadAnchor = 0;
				optionsAnchor = 0;
				resumeAnchor = 0;
				aboutAnchor = 0;
				scoreAnchor = 0;
				settingsAnchor = 0;
			} else if (currentItem.itemType == 5) {
				needsRedraw = true;
				needToArmKey = true;
				helpAnchor = selectedRow;
				focusIndex = 0;
				selectedRow = 0;
				addVolumeIndex = 0;
				backAnchor = 0;
				sliderAnchor = 0;
				callbackAnchor = 0;
				pendingIndex = 0;
				levelsAnchor = 0;
				playAnchor = 0;
				exitAnchor = 0;
				saveGamesAnchor = 0;
				loadAnchor = 0;
				optionsAnchor = 0;
				resumeAnchor = 0;
				aboutAnchor = 0;
				scoreAnchor = 0;
				settingsAnchor = 0;
			} else if (currentItem.itemType == 16) {
				needsRedraw = true;
				needToArmKey = true;
				playAnchor = selectedRow;
				focusIndex = 0;
				helpArmed = false;
				keyPressedFlag = true;
				playArmed = true;
				levelsArmed = false;
				saveGamesArmed = false;
				selectedRow = 0;
				addVolumeIndex = 0;
				backAnchor = 0;
				sliderAnchor = 0;
				callbackAnchor = 0;
				pendingIndex = 0;
				levelsAnchor = 0;
				exitAnchor = 0;
				saveGamesAnchor = 0;
				loadAnchor = 0;
				optionsAnchor = 0;
				resumeAnchor = 0;
				aboutAnchor = 0;
				scoreAnchor = 0;
				settingsAnchor = 0;
			} else if (currentItem.itemType == 7) {
				needsRedraw = true;
				needToArmKey = true;
				levelsAnchor = selectedRow;
				focusIndex = 0;
				helpArmed = false;
				levelsArmed = true;
				playArmed = false;
				saveGamesArmed = false;
				selectedRow = 0;
				addVolumeIndex = 0;
				backAnchor = 0;
				sliderAnchor = 0;
				callbackAnchor = 0;
				pendingIndex = 0;
				playAnchor = 0;
				exitAnchor = 0;
				saveGamesAnchor = 0;
				loadAnchor = 0;
				optionsAnchor = 0;
				resumeAnchor = 0;
				aboutAnchor = 0;
				scoreAnchor = 0;
				settingsAnchor = 0;
			} else if (currentItem.itemType == 17) {
				needsRedraw = true;
				needToArmKey = true;
				saveGamesAnchor = selectedRow;
				focusIndex = 0;
				helpArmed = false;
				saveGamesArmed = true;
				playArmed = false;
				levelsArmed = false;
				selectedRow = 0;
				addVolumeIndex = 0;
				backAnchor = 0;
				sliderAnchor = 0;
				callbackAnchor = 0;
				pendingIndex = 0;
				levelsAnchor = 0;
				exitAnchor = 0;
				playAnchor = 0;
				loadAnchor = 0;
				optionsAnchor = 0;
				resumeAnchor = 0;
				aboutAnchor = 0;
				scoreAnchor = 0;
				settingsAnchor = 0;
			} else if (currentItem.itemType == 3) {
				needsRedraw = true;
				needToArmKey = true;
				if (selectedRow == 0) {
					atFirstItem = true;
				} else {
					atFirstItem = false;
				}
				exitAnchor = selectedRow;
				helpArmed = false;
				levelsArmed = false;
				addVolumeIndex = 0;
				backAnchor = 0;
				sliderAnchor = 0;
				callbackAnchor = 0;
				pendingIndex = 0;
				levelsAnchor = 0;
				saveGamesAnchor = 0;
				loadAnchor = 0;
				optionsAnchor = 0;
				resumeAnchor = 0;
				aboutAnchor = 0;
				scoreAnchor = 0;
				settingsAnchor = 0;
			} else if (currentItem.itemType >= 20) {
				needsRedraw = true;
				needToArmKey = true;
				backAnchor = selectedRow;
				focusIndex = 0;
				selectedRow = 0;
				afterKeyPressed = false;
				backArmed = true;
				callbackAnchor = 0;
				pendingIndex = 0;
				helpAnchor = 0;
				levelsAnchor = 0;
				playAnchor = 0;
				exitAnchor = 0;
				saveGamesAnchor = 0;
				loadAnchor = 0;
				optionsAnchor = 0;
				resumeAnchor = 0;
				aboutAnchor = 0;
				scoreAnchor = 0;
				settingsAnchor = 0;
			} else {
				needsRedraw = true;
				needToArmKey = false;
				sliderAnchor = 0;
				addVolumeIndex = 0;
				backAnchor = 0;
				callbackAnchor = 0;
				pendingIndex = 0;
				loadAnchor = 0;
				scoreAnchor = 0;
			}

			if (null != selectedItem) {
				listener.onMenuSelect(selectedRow, currentItem.text, currentItem.itemType);
			}
			ret = true;

		} else if (actionKey == UiUtil.upKey && this.items.size() > 0) {
			ret = false;
		} else if (actionKey == UiUtil.downKey && this.items.size() > 0) {
			ret = false;
		}
		if (items.size() > 0) {
			if (actionKey == UiUtil.leftKey) {
				// -40 is the x of the centred canvas, so the slide starts from where the canvas
				// rests.
				scrollPos = -40;
				focusIndex--;
				if (focusIndex < 0) {
					// wrap around to the last item
					focusIndex = items.size() - 1;
					// Starting one past the end lets the backward search include the last row; if
					// no row has its selected flag set, selectedRow stays at items.size().
					selectedRow = items.size();
					needsRedraw = false;
					// Rows whose selected flag is clear are skipped, so selectedRow can jump by
					// more than one while focusIndex moves by one.
					for (int i = selectedRow - 1; i >= 0; i--) {
						if (((TextItem) items.elementAt(i)).selected) {
							selectedRow = i;
							break;
						}
					}
					ret = true;
					scrollActive = true;
					return ret;
				} else {
					needsRedraw = false;
					for (int i = selectedRow - 1; i >= 0; i--) {
						if (((TextItem) items.elementAt(i)).selected) {
							selectedRow = i;
							break;
						}
					}
					ret = true;
					scrollActive = true;
					return ret;
				}
			} else if (actionKey == UiUtil.rightKey) {
				scrollPos = -40;
				focusIndex++;
				if (focusIndex > items.size() - 1) {
					// wrap around to the first item
					focusIndex = 0;
					// Starting at -1 lets the forward search begin at row 0; if no row is
					// selectable, selectedRow stays -1.
					selectedRow = -1;
					needsRedraw = false;
					for (int i = selectedRow + 1; i < items.size(); i++) {
						if (((TextItem) items.elementAt(i)).selected) {
							selectedRow = i;
							break;
						}
					}
					ret = true;
					scrollForward = true;
					return ret;
				} else {
					needsRedraw = false;
					for (int i = selectedRow + 1; i < items.size(); i++) {
						if (((TextItem) items.elementAt(i)).selected) {
							selectedRow = i;
							break;
						}
					}
					ret = true;
					scrollForward = true;
					return ret;
				}
			}
		}
		return ret;
	}

	/**
	 * Positions the menu row for layoutMode. Modes 10 and 11 move viewTop one row height plus 2 px
	 * down, and shorten viewHeight by one or two row heights. With row height 12, top 20 and height
	 * 100: mode 10 gives viewTop 34 and viewHeight 88, mode 11 gives 34 and 76, and any other mode gives
	 * 20 and 100. Mode 10 leaves clipX unchanged.
	 */
	private void layoutItems(int height) {
		switch (layoutMode) {
			case 10:
				viewTop = top + layout.getRowHeight() + 2;
				viewHeight = height - layout.getRowHeight();
				break;
			case 11:
				clipX = left;
				viewTop = top + layout.getRowHeight() + 2;
				viewHeight = height - (2 * layout.getRowHeight());
				break;
			default:
				clipX = left;
				viewTop = top;
				viewHeight = height;
				break;
		}
	}

	/**
	 * The toolbar and grey values are not stored.
	 */
	public static void setColors(int white, int red, int toolbar, int black, int grey, int clear, int panel, int text, int shadow, int gray, int highlight) {
		Colors.colorWhite = white;
		Colors.colorRed = red;
		Colors.colorBlack = black;
		Colors.colorPanel = panel;
		Colors.colorClear = clear;
		Colors.colorText = text;
		Colors.colorShadow = shadow;
		Colors.colorGray = gray;
		Colors.colorHighlight = highlight;
	}

	/**
	 * Appends without repainting; the layout depends on the final count, and only 2, 3, 5, 6, 7 or
	 * 8 items draw a carousel.
	 */
	public final void addItem(TextItem item) {
		this.items.addElement(item);
	}

	public final void setBounds(int width, int height, int top) {
		// left and top must be set before layoutItems, which reads them.
		left = 0;
		this.top = top;
		layoutItems(height);
		// The width and height fields are stored after layoutItems, which works from the height
		// argument.
		this.width = width;
		this.height = height;
	}

	/**
	 * Redraws the carousel into the offscreen canvas once a scroll step has
	 * finished and copies it to the screen.
	 */
	private void drawItems(Graphics g, Graphics sourceG, int itemCount, int rightIndex, int farRightIndex, int prevIndex) {
		Graphics sg;
		// Callers pass the canvas's graphics, whose clip is the whole 110 px image, so centerY is
		// 55.
		centerY = g.getClipHeight() / 2;
		if (!visible) {
			return;
		}

		// Two items: the other item is drawn on the left while row 0 is centred and on the right
		// while row 1 is.
		if (itemCount == 2) {
			// Holds from the end of a slide until the next arrow key: scrollPos 20 with
			// scrollPos11 0 after a left slide, -100 with -80 after a right one. Both start at 0,
			// so it fails before the first slide.
			if (scrollPos11 - 20 == scrollPos || scrollPos11 + 20 == scrollPos) {
				Graphics sg1;
				sg1 = canvas.getGraphics();
				sg1.setColor(0);
				sg1.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());
				if (selectedRow <= items.size() - 1 && selectedRow >= 0) {
					for (int i = 0; i < items.size(); i++) {
						currentItem = (ScrollingLabel) items.elementAt(i);
						if (selectedRow == i) {
							if (selectedRow == 0) {
								backgroundSprite.setFrame(selectedRow + frameBase);
								// Centre frame at x = canvas width/2 - 30, so its 60 px span is
								// centred on the canvas.
								backgroundSprite.setPosition(sg1.getClipWidth() / 2 - swidth / 2, centerY - sheight / 2);
								backgroundSprite.paint(sg1);
							} else {
								backgroundSprite.setFrame(1 + frameBase);
								backgroundSprite.setPosition(sg1.getClipWidth() / 2 - swidth / 2, centerY - sheight / 2);
								backgroundSprite.paint(sg1);
							}
						} else {
							currentItem.scrolling = false;
						}

						if (rightIndex == 2 && selectedRow == 1) {
							largeSprite.setFrame(frameBase);
							// Near-right frame at x = width/2 + 30 + 30 - 20 = width/2 + 40, 10 px
							// past the centre frame's right edge.
							largeSprite.setPosition(sg1.getClipWidth() / 2 + swidth / 2 + 30 - xssp / 2, centerY - yssp / 2);
							largeSprite.paint(sg1);
						}

						if (prevIndex == -1 && selectedRow == 0) {
							largeSprite.setFrame(1 + frameBase);
							largeSprite.setPosition(sg1.getClipWidth() / 2 - swidth / 2 - 30 - xssp / 2, centerY - yssp / 2);
							largeSprite.paint(sg1);
						}
					}
					// Copies the canvas centred on the screen; being 80 px wider than the clip, it
					// starts at x -40.
					sourceG.drawImage(canvas, sourceG.getClipWidth() / 2 - canvas.getWidth() / 2, sourceG.getClipHeight() / 2 - canvas.getHeight() / 2, Graphics.TOP | Graphics.LEFT);
				}
			}
		}

		if (itemCount == 7 || itemCount == 8 || itemCount == 6) {
			if (scrollPos11 - 20 == scrollPos || scrollPos11 + 20 == scrollPos) {
				sg = canvas.getGraphics();
				sg.setColor(0);
				sg.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());

				// Back-type items (20 and up) take frames near the end of the strip: with 29
				// frames that is 18 for six items and 16 for seven or eight; types 4, 10, 5 and 2
				// start at 0.
				if (currentItem.itemType >= 20) {
					if (itemCount == 6) {
						frameBase = largeSprite.getFrameSequenceLength() - 11;
					} else {
						frameBase = largeSprite.getFrameSequenceLength() - 13;
					}
					currentItem = (ScrollingLabel) items.elementAt(backAnchor);
				} else if (currentItem.itemType == 4) {
					frameBase = 0;
					currentItem = (ScrollingLabel) items.elementAt(addVolumeIndex);
				} else if (currentItem.itemType == 10) {
					frameBase = 0;
					currentItem = (ScrollingLabel) items.elementAt(sliderAnchor);
				} else if (currentItem.itemType == 5) {
					frameBase = 0;
					currentItem = (ScrollingLabel) items.elementAt(helpAnchor);
				} else if (currentItem.itemType == 2) {
					frameBase = 0;
					currentItem = (ScrollingLabel) items.elementAt(optionsAnchor);
				}

				currentItem = (ScrollingLabel) items.elementAt(selectedRow);

				if (selectedRow <= items.size() - 1 && selectedRow >= 0) {
					for (int i = 0; i < items.size(); i++) {
						if (selectedRow == i) {
							backgroundSprite.setFrame(selectedRow + frameBase);
							backgroundSprite.setPosition(sg.getClipWidth() / 2 - swidth / 2, centerY - sheight / 2);
							backgroundSprite.paint(sg);
							currentItem.scrolling = true;
						} else {
							currentItem.scrolling = false;
						}

						// The near-right frame is rightIndex; when the last row is centred,
						// rightIndex equals the count and wraps to frame 0.
						if (rightIndex == 1 || rightIndex == 2 || rightIndex == 3 || rightIndex == 4 || rightIndex == 5 || rightIndex == items.size() - 2 || rightIndex == items.size() - 1) {
							largeSprite.setFrame(rightIndex + frameBase);
							largeSprite.setPosition(sg.getClipWidth() / 2 + 30 + swidth / 2 - xssp / 2, centerY - yssp / 2);
							largeSprite.paint(sg);
						}
						if (rightIndex == items.size()) {
							largeSprite.setFrame(0 + frameBase);
							largeSprite.setPosition(sg.getClipWidth() / 2 + 30 + swidth / 2 - xssp / 2, centerY - yssp / 2);
							largeSprite.paint(sg);
						}

						// The far-right frame is selectedRow + 2, wrapping to 0 and 1 past the
						// end: with 7 items and row 6 centred, farRightIndex 8 gives frame 1.
						if (farRightIndex == 2 || farRightIndex == 3 || farRightIndex == 4 || farRightIndex == 5 || farRightIndex == 6 || farRightIndex == 7) {
							smallSprite.setFrame(farRightIndex + frameBase);
							// Small frame at x = width/2 + 30 + 20 + 54 - 15 = width/2 + 89, 9 px
							// past the near-right frame's edge.
							smallSprite.setPosition(sg.getClipWidth() / 2 + swidth / 2 + xssp / 2 + 54 - sourceWidth / 2, centerY - sourceHeight / 2);
							smallSprite.paint(sg);
						}
						if (farRightIndex == items.size()) {
							smallSprite.setFrame(0 + frameBase);
							smallSprite.setPosition(sg.getClipWidth() / 2 + swidth / 2 + xssp / 2 + 54 - sourceWidth / 2, centerY - sourceHeight / 2);
							smallSprite.paint(sg);
						}
						if (farRightIndex == items.size() + 1) {
							smallSprite.setFrame(1 + frameBase);
							smallSprite.setPosition(sg.getClipWidth() / 2 + swidth / 2 + xssp / 2 + 54 - sourceWidth / 2, centerY - sourceHeight / 2);
							smallSprite.paint(sg);
						}

						// On the left, prevIndex picks the near frame and prevIndex - 1 the far
						// one, wrapping below 0: with 8 items and row 0 centred they are 7 and 6;
						// with row 1 centred, 0 and 7.
						if (prevIndex == -1) {
							largeSprite.setFrame(items.size() - 1 + frameBase);
							largeSprite.setPosition(sg.getClipWidth() / 2 - swidth / 2 - 30 - xssp / 2, centerY - yssp / 2);
							largeSprite.paint(sg);
						}
						if (prevIndex - 1 == -2) {
							smallSprite.setFrame(items.size() - 2 + frameBase);
							// Far-left frame at x = width/2 - 119, so its 30 px span ends 9 px
							// before the near-left frame at width/2 - 80.
							smallSprite.setPosition(sg.getClipWidth() / 2 - swidth / 2 - xssp / 2 - 54 - sourceWidth / 2, centerY - sourceHeight / 2);
							smallSprite.paint(sg);
						}
						if (prevIndex == 0) {
							largeSprite.setFrame(0 + frameBase);
							largeSprite.setPosition(sg.getClipWidth() / 2 - swidth / 2 - 30 - xssp / 2, centerY - yssp / 2);
							largeSprite.paint(sg);
						}
						if (prevIndex - 1 == -1) {
							smallSprite.setFrame(items.size() - 1 + frameBase);
							smallSprite.setPosition(sg.getClipWidth() / 2 - swidth / 2 - xssp / 2 - 54 - sourceWidth / 2, centerY - sourceHeight / 2);
							smallSprite.paint(sg);
						}
						if (prevIndex == 1) {
							largeSprite.setFrame(1 + frameBase);
							largeSprite.setPosition(sg.getClipWidth() / 2 - swidth / 2 - 30 - xssp / 2, centerY - yssp / 2);
							largeSprite.paint(sg);
						}
						if (prevIndex - 1 == 0) {
							smallSprite.setFrame(0 + frameBase);
							smallSprite.setPosition(sg.getClipWidth() / 2 - swidth / 2 - xssp / 2 - 54 - sourceWidth / 2, centerY - sourceHeight / 2);
							smallSprite.paint(sg);
						}
						if (prevIndex == 2) {
							largeSprite.setFrame(2 + frameBase);
							largeSprite.setPosition(sg.getClipWidth() / 2 - swidth / 2 - 30 - xssp / 2, centerY - yssp / 2);
							largeSprite.paint(sg);
						}
						if (prevIndex - 1 == 1) {
							smallSprite.setFrame(1 + frameBase);
							smallSprite.setPosition(sg.getClipWidth() / 2 - swidth / 2 - xssp / 2 - 54 - sourceWidth / 2, centerY - sourceHeight / 2);
							smallSprite.paint(sg);
						}
						if (prevIndex == 3) {
							largeSprite.setFrame(3 + frameBase);
							largeSprite.setPosition(sg.getClipWidth() / 2 - swidth / 2 - 30 - xssp / 2, centerY - yssp / 2);
							largeSprite.paint(sg);
						}
						if (prevIndex - 1 == 2) {
							smallSprite.setFrame(2 + frameBase);
							smallSprite.setPosition(sg.getClipWidth() / 2 - swidth / 2 - xssp / 2 - 54 - sourceWidth / 2, centerY - sourceHeight / 2);
							smallSprite.paint(sg);
						}
						if (prevIndex == 4) {
							largeSprite.setFrame(4 + frameBase);
							largeSprite.setPosition(sg.getClipWidth() / 2 - swidth / 2 - 30 - xssp / 2, centerY - yssp / 2);
							largeSprite.paint(sg);
						}
						if (prevIndex - 1 == 3) {
							smallSprite.setFrame(3 + frameBase);
							smallSprite.setPosition(sg.getClipWidth() / 2 - swidth / 2 - xssp / 2 - 54 - sourceWidth / 2, centerY - sourceHeight / 2);
							smallSprite.paint(sg);
						}
						if (prevIndex == 5) {
							largeSprite.setFrame(5 + frameBase);
							largeSprite.setPosition(sg.getClipWidth() / 2 - swidth / 2 - 30 - xssp / 2, centerY - yssp / 2);
							largeSprite.paint(sg);
						}
						if (prevIndex - 1 == 4) {
							smallSprite.setFrame(4 + frameBase);
							smallSprite.setPosition(sg.getClipWidth() / 2 - swidth / 2 - xssp / 2 - 54 - sourceWidth / 2, centerY - sourceHeight / 2);
							smallSprite.paint(sg);
						}
						if (prevIndex == items.size() - 2) {
							largeSprite.setFrame(items.size() - 2 + frameBase);
							largeSprite.setPosition(sg.getClipWidth() / 2 - swidth / 2 - 30 - xssp / 2, centerY - yssp / 2);
							largeSprite.paint(sg);
						}
						if (prevIndex - 1 == 5) {
							smallSprite.setFrame(5 + frameBase);
							smallSprite.setPosition(sg.getClipWidth() / 2 - swidth / 2 - xssp / 2 - 54 - sourceWidth / 2, centerY - sourceHeight / 2);
							smallSprite.paint(sg);
						}
					}
				}

				// Shows the rebuilt canvas, then the centre label over it.
				sourceG.drawImage(canvas, sourceG.getClipWidth() / 2 - canvas.getWidth() / 2, sourceG.getClipHeight() / 2 - canvas.getHeight() / 2, Graphics.TOP | Graphics.LEFT);
				currentItem.paint(sourceG);
			}
		}

		// Five-item frames start at 8 when the medium strip has 29 frames, else at 7.
		if (itemCount == 5) {
			if (scrollPos11 - 20 == scrollPos || scrollPos11 + 20 == scrollPos) {
				if (largeSprite.getFrameSequenceLength() == 29) {
					frameBase = 8;
				} else {
					frameBase = 7;
				}
				sg = canvas.getGraphics();
				sg.setColor(0);
				sg.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());

				if (selectedRow <= items.size() - 1 && selectedRow >= 0) {
					for (int i = 0; i < items.size(); i++) {
						if (selectedRow == i) {
							backgroundSprite.setFrame(selectedRow + frameBase);
							backgroundSprite.setPosition(sg.getClipWidth() / 2 - swidth / 2, centerY - sheight / 2);
							backgroundSprite.paint(sg);
						} else {
							currentItem.scrolling = false;
						}
						// Right neighbours wrap at 5: rightIndex 5 uses frame 0, and farRightIndex
						// 5 and 6 use frames 0 and 1.
						if (rightIndex == 1 || rightIndex == 2 || rightIndex == 3 || rightIndex == 4) {
							largeSprite.setFrame(rightIndex + frameBase);
							largeSprite.setPosition(sg.getClipWidth() / 2 + 30 + swidth / 2 - xssp / 2, centerY - yssp / 2);
							largeSprite.paint(sg);
						}
						if (rightIndex == 5) {
							largeSprite.setFrame(frameBase);
							largeSprite.setPosition(sg.getClipWidth() / 2 + 30 + swidth / 2 - xssp / 2, centerY - yssp / 2);
							largeSprite.paint(sg);
						}
						if (farRightIndex == 1 || farRightIndex == 2 || farRightIndex == 3 || farRightIndex == 4) {
							smallSprite.setFrame(farRightIndex + frameBase);
							smallSprite.setPosition(sg.getClipWidth() / 2 + 54 + swidth / 2 + xssp / 2 - sourceWidth / 2, centerY - sourceHeight / 2);
							smallSprite.paint(sg);
						}
						if (farRightIndex == 5) {
							smallSprite.setFrame(frameBase);
							smallSprite.setPosition(sg.getClipWidth() / 2 + 54 + swidth / 2 + xssp / 2 - sourceWidth / 2, centerY - sourceHeight / 2);
							smallSprite.paint(sg);
						}
						if (farRightIndex == 6) {
							smallSprite.setFrame(frameBase + 1);
							smallSprite.setPosition(sg.getClipWidth() / 2 + 54 + swidth / 2 + xssp / 2 - sourceWidth / 2, centerY - sourceHeight / 2);
							smallSprite.paint(sg);
						}
						// Left neighbours wrap the same way: with row 0 centred the near-left
						// frame is 4 and the far-left 3; with row 1 centred they are 0 and 4.
						if (prevIndex == -1) {
							largeSprite.setFrame(4 + frameBase);
							largeSprite.setPosition(sg.getClipWidth() / 2 - swidth / 2 - 30 - xssp / 2, centerY - yssp / 2);
							largeSprite.paint(sg);
						}
						if (prevIndex - 1 == -2) {
							smallSprite.setFrame(3 + frameBase);
							smallSprite.setPosition(sg.getClipWidth() / 2 - swidth / 2 - xssp / 2 - 54 - sourceWidth / 2, centerY - sourceHeight / 2);
							smallSprite.paint(sg);
						}
						if (prevIndex == 0) {
							largeSprite.setFrame(frameBase);
							largeSprite.setPosition(sg.getClipWidth() / 2 - swidth / 2 - 30 - xssp / 2, centerY - yssp / 2);
							largeSprite.paint(sg);
						}
						if (prevIndex - 1 == -1) {
							smallSprite.setFrame(4 + frameBase);
							smallSprite.setPosition(sg.getClipWidth() / 2 - swidth / 2 - xssp / 2 - 54 - sourceWidth / 2, centerY - sourceHeight / 2);
							smallSprite.paint(sg);
						}
						if (prevIndex == 1) {
							largeSprite.setFrame(1 + frameBase);
							largeSprite.setPosition(sg.getClipWidth() / 2 - swidth / 2 - 30 - xssp / 2, centerY - yssp / 2);
							largeSprite.paint(sg);
						}
						if (prevIndex - 1 == 0) {
							smallSprite.setFrame(frameBase);
							smallSprite.setPosition(sg.getClipWidth() / 2 - swidth / 2 - xssp / 2 - 54 - sourceWidth / 2, centerY - sourceHeight / 2);
							smallSprite.paint(sg);
						}
						if (prevIndex == 2) {
							largeSprite.setFrame(2 + frameBase);
							largeSprite.setPosition(sg.getClipWidth() / 2 - swidth / 2 - 30 - xssp / 2, centerY - yssp / 2);
							largeSprite.paint(sg);
						}
						if (prevIndex - 1 == 1) {
							smallSprite.setFrame(1 + frameBase);
							smallSprite.setPosition(sg.getClipWidth() / 2 - swidth / 2 - xssp / 2 - 54 - sourceWidth / 2, centerY - sourceHeight / 2);
							smallSprite.paint(sg);
						}
						if (prevIndex == 3) {
							largeSprite.setFrame(frameBase + 3);
							largeSprite.setPosition(sg.getClipWidth() / 2 - swidth / 2 - 30 - xssp / 2, centerY - yssp / 2);
							largeSprite.paint(sg);
						}
						if (prevIndex - 1 == 2) {
							smallSprite.setFrame(2 + frameBase);
							smallSprite.setPosition(sg.getClipWidth() / 2 - swidth / 2 - xssp / 2 - 54 - sourceWidth / 2, centerY - sourceHeight / 2);
							smallSprite.paint(sg);
						}

						if (selectedRow == i) {
							backgroundSprite.setFrame(selectedRow + frameBase);
							backgroundSprite.setPosition(sg.getClipWidth() / 2 - swidth / 2, centerY - sheight / 2);
							backgroundSprite.paint(sg);
						} else {
							currentItem.scrolling = false;
						}
					}
				}
			}

			// For five items this copy and the label sit outside the end-of-slide test, so every
			// call shows the canvas and the label.
			sourceG.drawImage(canvas, sourceG.getClipWidth() / 2 - canvas.getWidth() / 2, sourceG.getClipHeight() / 2 - canvas.getHeight() / 2, Graphics.TOP | Graphics.LEFT);
			currentItem.scrolling = true;
			currentItem.paint(sourceG);
			return;
		}

		// The offset comes from item 0's text saved in currentKey; if it matches neither key,
		// frameBase keeps its previous value.
		if (itemCount == 3) {
			if (scrollPos11 - 20 == scrollPos || scrollPos11 + 20 == scrollPos) {
				if (currentKey.equals(Messages.translate("keyBoardOne"))) {
					if (largeSprite.getFrameSequenceLength() == 29) {
						frameBase = 13;
					} else {
						frameBase = 12;
					}
				}
				if (currentKey.equals(Messages.translate("keyGridStyle"))) {
					if (largeSprite.getFrameSequenceLength() == 29) {
						frameBase = 24;
					} else {
						frameBase = 21;
					}
				}
				sg = canvas.getGraphics();
				sg.setColor(0);
				sg.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());

				if (selectedRow <= items.size() - 1 && selectedRow >= 0) {
					for (int i = 0; i < items.size(); i++) {
						// Only near neighbours are drawn: rightIndex 3 wraps to frame 0 and
						// prevIndex -1 to frame 2.
						if (rightIndex == 1 || rightIndex == 2) {
							largeSprite.setFrame(rightIndex + frameBase);
							largeSprite.setPosition(sg.getClipWidth() / 2 + 30 + swidth / 2 - xssp / 2, centerY - yssp / 2);
							largeSprite.paint(sg);
						} else if (rightIndex == 3) {
							largeSprite.setFrame(frameBase);
							largeSprite.setPosition(sg.getClipWidth() / 2 + 30 + swidth / 2 - xssp / 2, centerY - yssp / 2);
							largeSprite.paint(sg);
						}

						if (prevIndex == -1) {
							largeSprite.setFrame(frameBase + 2);
							largeSprite.setPosition(sg.getClipWidth() / 2 - swidth / 2 - 30 - xssp / 2, centerY - yssp / 2);
							largeSprite.paint(sg);
						}
						if (prevIndex == 0) {
							largeSprite.setFrame(frameBase);
							largeSprite.setPosition(sg.getClipWidth() / 2 - swidth / 2 - 30 - xssp / 2, centerY - yssp / 2);
							largeSprite.paint(sg);
						}
						if (prevIndex == 1) {
							largeSprite.setFrame(frameBase + 1);
							largeSprite.setPosition(sg.getClipWidth() / 2 - swidth / 2 - 30 - xssp / 2, centerY - yssp / 2);
							largeSprite.paint(sg);
						}

						if (selectedRow == i) {
							backgroundSprite.setFrame(selectedRow + frameBase);
							backgroundSprite.setPosition(sg.getClipWidth() / 2 - swidth / 2, centerY - sheight / 2);
							backgroundSprite.paint(sg);
						} else {
							currentItem.scrolling = false;
						}
					}
				}
			}

			sourceG.drawImage(canvas, sourceG.getClipWidth() / 2 - canvas.getWidth() / 2, sourceG.getClipHeight() / 2 - canvas.getHeight() / 2, Graphics.TOP | Graphics.LEFT);
			// As with five items, the canvas and label are shown on every call, not only at the
			// end of a slide.
			currentItem.scrolling = true;
			currentItem.paint(sourceG);
		}
	}

	/**
	 * Draws one frame of the carousel on graphics; repeated calls advance a slide by 20 px each
	 * until drawItems redraws the canvas.
	 */
	public final void paint(Graphics graphics, boolean isRotate90, boolean rotate90) {

		loadArrowImages();


		if (canvas == null) {
			// Sized from the first call's clip: 80 px wider than the screen so neighbours can
			// slide in, and tall enough for the 90 px centre frame.
			canvas = Image.createImage(graphics.getClipWidth() + 80, 110);
		}

		// Neighbour rows for drawItems: idx5 right, idx7 far right, idx6 left; they may fall
		// outside 0 to size-1, and drawItems maps them to wrapped frames.
		int idx5 = selectedRow + 1;
		int idx6 = selectedRow - 1;
		int idx7 = idx5 + 1;

		Graphics g = canvas.getGraphics();

		centerY = g.getClipHeight() / 2;

		if (!visible) {
			return;
		}

		if (items.size() == 5) {

			if (needsRedraw == true) {

				// Armed: rebuild the canvas. A recorded callbackAnchor goes through drawItems;
				// otherwise item 0 is laid out with frames frameBase to frameBase + 4 in centre,
				// right, far right, left, far left order.
				if (needToArmKey == true) {

					if (items.size() != 0 && callbackAnchor != 0) {

						if (largeSprite.getFrameSequenceLength() == 29) {
							frameBase = 8;
						} else {
							frameBase = 7;
						}

						currentItem = (ScrollingLabel) items.elementAt(callbackAnchor);

						g.setColor(0);
						g.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());
						drawItems(g, graphics, 5, idx5, idx7, idx6);
					} else {
						if (largeSprite.getFrameSequenceLength() == 29) {
							frameBase = 8;
						} else {
							frameBase = 7;
						}
						currentItem = (ScrollingLabel) items.elementAt(0);

						g = canvas.getGraphics();
						g.setColor(0);
						g.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());

						backgroundSprite.setFrame(frameBase);
						backgroundSprite.setPosition(g.getClipWidth() / 2 - swidth / 2, centerY - sheight / 2);
						backgroundSprite.paint(g);

						largeSprite.setFrame(frameBase + 1);
						largeSprite.setPosition(g.getClipWidth() / 2 + swidth / 2 - xssp / 2 + 30, centerY - yssp / 2);
						largeSprite.paint(g);

						smallSprite.setFrame(frameBase + 2);
						smallSprite.setPosition(g.getClipWidth() / 2 + swidth / 2 + xssp / 2 + 54 - sourceWidth / 2, centerY - sourceHeight / 2);
						smallSprite.paint(g);

						largeSprite.setFrame(frameBase + 3);
						largeSprite.setPosition(g.getClipWidth() / 2 - swidth / 2 - 30 - xssp / 2, centerY - yssp / 2);
						largeSprite.paint(g);

						smallSprite.setFrame(frameBase + 4);
						smallSprite.setPosition(g.getClipWidth() / 2 - swidth / 2 - xssp / 2 - 54 - sourceWidth / 2, centerY - sourceHeight / 2);
						smallSprite.paint(g);
					}
				} else {
					// An unarmed redraw keeps the canvas and only changes which label is shown.
					currentItem = (ScrollingLabel) items.elementAt(focusIndex);
				}

				// An unarmed redraw labels the item at focusIndex over the kept canvas; every armed
				// path assigns its own item.
				graphics.drawImage(canvas, graphics.getClipWidth() / 2 - canvas.getWidth() / 2, graphics.getClipHeight() / 2 - canvas.getHeight() / 2, Graphics.TOP | Graphics.LEFT);
				currentItem.scrolling = true;
				currentItem.paint(graphics);

			} else {

				currentItem = (ScrollingLabel) items.elementAt(focusIndex);
				// At rest the canvas is drawn centred, during a slide at scrollPos, and the label
				// is left out while the canvas moves.
				if (!scrollActive && !scrollForward) {
					graphics.drawImage(canvas, graphics.getClipWidth() / 2 - canvas.getWidth() / 2, graphics.getClipHeight() / 2 - canvas.getHeight() / 2, Graphics.TOP | Graphics.LEFT);
				} else {
					graphics.drawImage(canvas, scrollPos, graphics.getClipHeight() / 2 - canvas.getHeight() / 2, Graphics.TOP | Graphics.LEFT);
				}

				if (!scrollActive && !scrollForward) {
					currentItem.scrolling = true;
					currentItem.paint(graphics);
				}
			}

			// Advances after drawing: a left slide draws at -40, -20 and 0 on three calls; on the
			// third, scrollPos reaches 20, scrollPos11 + 20, so scrollActive clears and drawItems
			// redraws for the new row.
			if (scrollActive) {
				needsRedraw = false;
				Graphics g2 = canvas.getGraphics();
				scrollPos += 20;
				scrollPos11 = 0;
				if (scrollPos11 + 20 == scrollPos) {
					scrollActive = false;
					drawItems(g2, graphics, 5, idx5, idx7, idx6);
				}
			} else if (scrollForward) {
				// A right slide draws at -40, -60 and -80; scrollPos then reaches -100,
				// scrollPos11 - 20, which ends it.
				needsRedraw = false;
				scrollPos -= 20;
				scrollPos11 = -80;
				if (scrollPos11 - 20 == scrollPos) {
					scrollForward = false;
					drawItems(g, graphics, 5, idx5, idx7, idx6);
				}
			}

			// The image from left.png sits 5 px from the left edge and the one from right.png 5 px
			// from the right, both yofs (39) px below the screen centre and anchored at their own
			// centres.
			graphics.drawImage(arrowPressedTop, 5, graphics.getClipHeight() / 2 + yofs, Graphics.VCENTER | Graphics.HCENTER);
			graphics.drawImage(arrowPressedBot, graphics.getClipWidth() - 5, graphics.getClipHeight() / 2 + yofs, Graphics.VCENTER | Graphics.HCENTER);

		} else if (items.size() == 3) {

			if (needsRedraw == true) {

				if (needToArmKey == true) {

					// Re-centres row 1 for a levels submenu and clears levelsArmed so this runs
					// once; it is a separate if, so the chain below still runs in the same call
					// and may repaint the canvas.
					if (levelsArmed == true) {

						selectedRow = 1;
						focusIndex = 1;
						if (largeSprite.getFrameSequenceLength() == 29) {
							frameBase = 24;
						} else {
							frameBase = 21;
						}
						g = canvas.getGraphics();
						g.setColor(0);
						g.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());

						backgroundSprite.setFrame(selectedRow + frameBase);
						backgroundSprite.setPosition(g.getClipWidth() / 2 - swidth / 2, centerY - sheight / 2);
						backgroundSprite.paint(g);

						largeSprite.setFrame(1 + frameBase);
						largeSprite.setPosition(g.getClipWidth() / 2 + swidth / 2 + 30 - xssp / 2, centerY - yssp / 2);
						largeSprite.paint(g);

						largeSprite.setFrame(2 + frameBase);
						largeSprite.setPosition(g.getClipWidth() / 2 - swidth / 2 - 30 - xssp / 2, centerY - yssp / 2);
						largeSprite.paint(g);

						levelsArmed = false;
					}
					// Play path: only while keyPressedFlag is false, which the fire key on a type
					// 16 entry sets true.
					if (items.size() != 0 && playArmed == true && keyPressedFlag == false) {
						if (largeSprite.getFrameSequenceLength() == 29) {
							frameBase = 24;
						} else {
							frameBase = 21;
						}

						currentItem = (ScrollingLabel) items.elementAt(playAnchor);
						g.setColor(0);
						g.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());
						drawItems(g, graphics, 3, idx5, idx7, idx6);
					} else if (levelsAnchor != 0) {
						if (largeSprite.getFrameSequenceLength() == 29) {
							frameBase = 24;
						} else {
							frameBase = 21;
						}
						currentItem = (ScrollingLabel) items.elementAt(levelsAnchor);
						g.setColor(0);
						g.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());
						drawItems(g, graphics, 3, idx5, idx7, idx6);
					} else if (saveGamesAnchor != 0) {
						if (largeSprite.getFrameSequenceLength() == 29) {
							frameBase = 24;
						} else {
							frameBase = 21;
						}
						currentItem = (ScrollingLabel) items.elementAt(saveGamesAnchor);
						g.setColor(0);
						g.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());
						drawItems(g, graphics, 3, idx5, idx7, idx6);
					} else if (items.size() != 0 && exitAnchor != 0 && atFirstItem == false && keyPressedFlag == true) {

						if (largeSprite.getFrameSequenceLength() == 29) {
							frameBase = 13;
						} else {
							frameBase = 12;
						}

						currentItem = (ScrollingLabel) items.elementAt(exitAnchor);
						g.setColor(0);
						g.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());
						drawItems(g, graphics, 3, idx5, idx7, idx6);
					} else if (items.size() != 0 && exitAnchor == 0 && atFirstItem == true && keyPressedFlag == true) {

						if (largeSprite.getFrameSequenceLength() == 29) {
							frameBase = 13;
						} else {
							frameBase = 12;
						}

						currentItem = (ScrollingLabel) items.elementAt(exitAnchor);
						g.setColor(0);
						g.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());
						drawItems(g, graphics, 3, idx5, idx7, idx6);
					} else {
						currentItem = (ScrollingLabel) items.elementAt(0);

						currentKey = currentItem.text;

						int frame = 0;
						int nextFrame = 0;
						int prevFrame = 0;

						// keyBoardOne turns the frames with the selection: row 0 shows 1 on the
						// right and 2 on the left, row 1 shows 2 and 0, row 2 shows 0 and 1.
						if (currentKey.equals(Messages.translate("keyBoardOne"))) {
							if (largeSprite.getFrameSequenceLength() == 29) {
								frameBase = 13;
							} else {
								frameBase = 12;
							}
							frame = selectedRow;
							if (selectedRow == 0) {
								nextFrame = 1;
								prevFrame = 2;
							}
							if (selectedRow == 1) {
								nextFrame = 2;
								prevFrame = 0;
							}
							if (selectedRow == 2) {
								nextFrame = 0;
								prevFrame = 1;
							}
						}
						// keyGridStyle shows frames 0, 1 and 2 in centre, right and left order
						// whatever the row.
						if (currentKey.equals(Messages.translate("keyGridStyle"))) {
							if (largeSprite.getFrameSequenceLength() == 29) {
								frameBase = 24;
							} else {
								frameBase = 21;
							}
							frame = 0;
							nextFrame = 1;
							prevFrame = 2;
						}

						g = canvas.getGraphics();
						g.setColor(0);
						g.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());

						backgroundSprite.setFrame(frame + frameBase);
						backgroundSprite.setPosition(g.getClipWidth() / 2 - swidth / 2, centerY - sheight / 2);
						backgroundSprite.paint(g);

						largeSprite.setFrame(nextFrame + frameBase);
						largeSprite.setPosition(g.getClipWidth() / 2 + swidth / 2 + 30 - xssp / 2, centerY - yssp / 2);
						largeSprite.paint(g);

						largeSprite.setFrame(prevFrame + frameBase);
						largeSprite.setPosition(g.getClipWidth() / 2 - swidth / 2 - 30 - xssp / 2, centerY - yssp / 2);
						largeSprite.paint(g);

						// The label follows selectedRow even though the frames above came from
						// item 0's text.
						currentItem = (ScrollingLabel) items.elementAt(selectedRow);
					}
				} else {
					currentItem = (ScrollingLabel) items.elementAt(selectedRow);
				}
				graphics.drawImage(canvas, graphics.getClipWidth() / 2 - canvas.getWidth() / 2, graphics.getClipHeight() / 2 - canvas.getHeight() / 2, Graphics.TOP | Graphics.LEFT);
				currentItem.scrolling = true;
				currentItem.paint(graphics);
			} else {

				currentItem = (ScrollingLabel) items.elementAt(selectedRow);

				if (!scrollActive && !scrollForward) {
					graphics.drawImage(canvas, graphics.getClipWidth() / 2 - canvas.getWidth() / 2, graphics.getClipHeight() / 2 - canvas.getHeight() / 2, Graphics.TOP | Graphics.LEFT);
				} else {
					graphics.drawImage(canvas, scrollPos, graphics.getClipHeight() / 2 - canvas.getHeight() / 2, Graphics.TOP | Graphics.LEFT);
				}

				if (!scrollActive && !scrollForward) {
					currentItem.scrolling = true;
					currentItem.paint(graphics);
				}
			}

			if (scrollActive) {
				needsRedraw = false;
				Graphics g2 = canvas.getGraphics();
				scrollPos += 20;
				scrollPos11 = 0;
				if (scrollPos11 + 20 == scrollPos) {
					scrollActive = false;
					drawItems(g2, graphics, 3, idx5, idx7, idx6);
				}
			} else if (scrollForward) {
				needsRedraw = false;
				scrollPos -= 20;
				scrollPos11 = -80;
				if (scrollPos11 - 20 == scrollPos) {
					scrollForward = false;
					drawItems(g, graphics, 3, idx5, idx7, idx6);
				}
			}

			graphics.drawImage(arrowPressedTop, 5, graphics.getClipHeight() / 2 + yofs, Graphics.VCENTER | Graphics.HCENTER);
			graphics.drawImage(arrowPressedBot, graphics.getClipWidth() - 5, graphics.getClipHeight() / 2 + yofs, Graphics.VCENTER | Graphics.HCENTER);

		} else if (items.size() == 8 || items.size() == 7 || items.size() == 6) {
			if (needsRedraw == true) {
				// This layout clears the canvas on every redraw, armed or not.
				g = canvas.getGraphics();
				g.setColor(0);
				g.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());

				// branches that render through drawItems skip the default frame layout
				frames: {
					if (needToArmKey == true) {

						// Armed: the first nonzero anchor in this order decides, so backAnchor
						// outranks addVolumeIndex and the rest; back-type menus start at frame 16,
						// or 15 when the medium strip does not have 29 frames.
						if (items.size() != 0 && backAnchor != 0) {
							if (largeSprite.getFrameSequenceLength() == 29) {
								frameBase = 16;
							} else {
								frameBase = 15;
							}
							currentItem = (ScrollingLabel) items.elementAt(backAnchor);
							drawItems(g, graphics, items.size(), idx5, idx7, idx6);
							break frames;
						} else if (items.size() != 0 && addVolumeIndex != 0) {
							frameBase = 0;
							currentItem = (ScrollingLabel) items.elementAt(addVolumeIndex);
							drawItems(g, graphics, items.size(), idx5, idx7, idx6);
							break frames;
						} else if (items.size() != 0 && helpAnchor != 0) {
							frameBase = 0;
							currentItem = (ScrollingLabel) items.elementAt(helpAnchor);
							drawItems(g, graphics, items.size(), idx5, idx7, idx6);
							break frames;
						} else if (items.size() != 0 && loadAnchor != 0) {
							frameBase = 0;
							currentItem = (ScrollingLabel) items.elementAt(loadAnchor);
							drawItems(g, graphics, items.size(), idx5, idx7, idx6);
							break frames;
						} else if (items.size() != 0 && scoreAnchor != 0) {
							frameBase = 0;
							currentItem = (ScrollingLabel) items.elementAt(scoreAnchor);
							drawItems(g, graphics, items.size(), idx5, idx7, idx6);
							break frames;
						} else if (items.size() != 0 && optionsAnchor != 0) {
							frameBase = 0;
							currentItem = (ScrollingLabel) items.elementAt(optionsAnchor);
							drawItems(g, graphics, items.size(), idx5, idx7, idx6);
							break frames;
						} else if (items.size() != 0 && settingsAnchor != 0) {
							frameBase = 0;
							currentItem = (ScrollingLabel) items.elementAt(settingsAnchor);
							drawItems(g, graphics, items.size(), idx5, idx7, idx6);
							break frames;
						} else if (items.size() == 0 || pendingIndex == 0) {
							if (items.size() != 0 && sliderAnchor != 0) {
								frameBase = 0;
								currentItem = (ScrollingLabel) items.elementAt(sliderAnchor);

								backgroundSprite.setFrame(sliderAnchor);
								backgroundSprite.setPosition(g.getClipWidth() / 2 - swidth / 2, centerY - sheight / 2);
								backgroundSprite.paint(g);

								largeSprite.setFrame(1 + sliderAnchor);
								largeSprite.setPosition(g.getClipWidth() / 2 + 30 + swidth / 2 - xssp / 2, centerY - yssp / 2);
								largeSprite.paint(g);

								smallSprite.setFrame(2 + sliderAnchor);
								smallSprite.setPosition(g.getClipWidth() / 2 + swidth / 2 + xssp / 2 + 54 - sourceWidth / 2, centerY - sourceHeight / 2);
								smallSprite.paint(g);

								// Left frames wrap modulo the count: with 7 items and sliderAnchor
								// 1, the near-left frame is 0 and the far-left 6.
								largeSprite.setFrame((sliderAnchor - 1 + items.size()) % items.size());
								largeSprite.setPosition(g.getClipWidth() / 2 - swidth / 2 - 30 - xssp / 2, centerY - yssp / 2);
								largeSprite.paint(g);

								smallSprite.setFrame((sliderAnchor - 2 + items.size()) % items.size());
								smallSprite.setPosition(g.getClipWidth() / 2 - swidth / 2 - xssp / 2 - 54 - sourceWidth / 2, centerY - sourceHeight / 2);
								smallSprite.paint(g);
							}
							break frames;
						} else {
							// An open type 1 submenu falls through to the default layout at offset
							// 0, labelled with anchorIndex's item.
							currentItem = (ScrollingLabel) items.elementAt(anchorIndex);
							frameBase = 0;
						}
					} else {
						// Unarmed: item 0's text picks the offset, 0 for keyNew and 16 or 15 for
						// keyHlpIntro; other texts keep the previous frameBase.
						currentItem = (ScrollingLabel) items.elementAt(0);

						currentKey = currentItem.text;

						if (currentKey.equals(Messages.translate("keyNew"))) {
							frameBase = 0;
						} else if (currentKey.equals(Messages.translate("keyHlpIntro"))) {
							if (largeSprite.getFrameSequenceLength() == 29) {
								frameBase = 16;
							} else {
								frameBase = 15;
							}
						}
					}
					// Default layout centres item 0: with 8 items and frameBase 0 the frames are 0
					// centre, 1 and 2 on the right, 7 and 6 on the left.
					backgroundSprite.setFrame(0 + frameBase);
					backgroundSprite.setPosition(g.getClipWidth() / 2 - swidth / 2, centerY - sheight / 2);
					backgroundSprite.paint(g);

					largeSprite.setFrame(1 + frameBase);
					largeSprite.setPosition(g.getClipWidth() / 2 + 30 + swidth / 2 - xssp / 2, centerY - yssp / 2);
					largeSprite.paint(g);

					smallSprite.setFrame(2 + frameBase);
					smallSprite.setPosition(g.getClipWidth() / 2 + swidth / 2 + xssp / 2 + 54 - sourceWidth / 2, centerY - sourceHeight / 2);
					smallSprite.paint(g);

					largeSprite.setFrame(items.size() - 1 + frameBase);
					largeSprite.setPosition(g.getClipWidth() / 2 - swidth / 2 - 30 - xssp / 2, centerY - yssp / 2);
					largeSprite.paint(g);

					smallSprite.setFrame(items.size() - 2 + frameBase);
					smallSprite.setPosition(g.getClipWidth() / 2 - swidth / 2 - xssp / 2 - 54 - sourceWidth / 2, centerY - sourceHeight / 2);
					smallSprite.paint(g);
				}

				graphics.drawImage(canvas, graphics.getClipWidth() / 2 - canvas.getWidth() / 2, graphics.getClipHeight() / 2 - canvas.getHeight() / 2, Graphics.TOP | Graphics.LEFT);
				currentItem.scrolling = true;
				currentItem.paint(graphics);

			} else {

				currentItem = (ScrollingLabel) items.elementAt(focusIndex);

				if (!scrollActive && !scrollForward) {
					graphics.drawImage(canvas, graphics.getClipWidth() / 2 - canvas.getWidth() / 2, graphics.getClipHeight() / 2 - canvas.getHeight() / 2, Graphics.TOP | Graphics.LEFT);
				} else {
					graphics.drawImage(canvas, scrollPos, graphics.getClipHeight() / 2 - canvas.getHeight() / 2, Graphics.TOP | Graphics.LEFT);
				}
				if (!scrollActive && !scrollForward) {
					currentItem.scrolling = true;
					currentItem.paint(graphics);
				}
			}

			if (scrollActive) {
				needsRedraw = false;
				Graphics g2 = canvas.getGraphics();
				scrollPos += 20;
				scrollPos11 = 0;
				if (scrollPos11 + 20 == scrollPos) {
					scrollActive = false;
					drawItems(g2, graphics, items.size(), idx5, idx7, idx6);
				}
			} else if (scrollForward) {
				needsRedraw = false;
				scrollPos -= 20;
				scrollPos11 = -80;
				if (scrollPos11 - 20 == scrollPos) {
					scrollForward = false;
					drawItems(g, graphics, items.size(), idx5, idx7, idx6);
				}
			}

			graphics.drawImage(arrowPressedTop, 5, graphics.getClipHeight() / 2 + yofs, Graphics.VCENTER | Graphics.HCENTER);
			graphics.drawImage(arrowPressedBot, graphics.getClipWidth() - 5, graphics.getClipHeight() / 2 + yofs, Graphics.VCENTER | Graphics.HCENTER);

		} else if (items.size() == 2) {

			if (needsRedraw == true) {
				if (needToArmKey == true) {

					if (items.size() != 0 && resumeAnchor != 0) {
						frameBase = largeSprite.getFrameSequenceLength() - 2;
						currentItem = (ScrollingLabel) items.elementAt(resumeAnchor);
						g.setColor(0);
						g.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());
						drawItems(g, graphics, 2, idx5, idx7, idx6);
					} else if (items.size() != 0 && aboutAnchor != 0) {
						frameBase = largeSprite.getFrameSequenceLength() - 2;
						currentItem = (ScrollingLabel) items.elementAt(aboutAnchor);
						g.setColor(0);
						g.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());
						drawItems(g, graphics, 2, idx5, idx7, idx6);
					} else {
						// The two-item frames are the last two in the strip: with 29 frames
						// frameBase is 27, frame 27 in the centre and frame 28 to its left.
						frameBase = largeSprite.getFrameSequenceLength() - 2;
						currentItem = (ScrollingLabel) items.elementAt(0);

						g = canvas.getGraphics();
						g.setColor(0);
						g.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());

						backgroundSprite.setFrame(0 + frameBase);
						backgroundSprite.setPosition(g.getClipWidth() / 2 - swidth / 2, centerY - sheight / 2);
						backgroundSprite.paint(g);

						largeSprite.setFrame(1 + frameBase);
						largeSprite.setPosition(g.getClipWidth() / 2 - swidth / 2 - xssp / 2 - 30, centerY - yssp / 2);
						largeSprite.paint(g);
					}
				} else {
					currentItem = (ScrollingLabel) items.elementAt(focusIndex);
				}
				graphics.drawImage(canvas, graphics.getClipWidth() / 2 - canvas.getWidth() / 2, graphics.getClipHeight() / 2 - canvas.getHeight() / 2, Graphics.TOP | Graphics.LEFT);
				currentItem.scrolling = true;
				currentItem.paint(graphics);
			} else {
				// Recomputed on each call so drawItems at the end of a slide uses the last two
				// frames.
				frameBase = largeSprite.getFrameSequenceLength() - 2;

				currentItem = (ScrollingLabel) items.elementAt(focusIndex);
				if (scrollActive || scrollForward) {
					graphics.drawImage(canvas, scrollPos, graphics.getClipHeight() / 2 - canvas.getHeight() / 2, Graphics.TOP | Graphics.LEFT);
				} else {
					graphics.drawImage(canvas, graphics.getClipWidth() / 2 - canvas.getWidth() / 2, graphics.getClipHeight() / 2 - canvas.getHeight() / 2, Graphics.TOP | Graphics.LEFT);
				}
				if (!scrollActive && !scrollForward) {
					currentItem.scrolling = true;
					currentItem.paint(graphics);
				}
			}

			if (scrollActive) {
				needsRedraw = false;
				Graphics g2 = canvas.getGraphics();
				scrollPos += 20;
				scrollPos11 = 0;
				if (scrollPos11 + 20 == scrollPos) {
					scrollActive = false;
					drawItems(g2, graphics, 2, idx5, idx7, idx6);
				}
			} else if (scrollForward) {
				needsRedraw = false;
				scrollPos -= 20;
				scrollPos11 = -80;
				if (scrollPos11 - 20 == scrollPos) {
					scrollForward = false;
					drawItems(g, graphics, 2, idx5, idx7, idx6);
				}
			}

			graphics.drawImage(arrowPressedTop, 5, graphics.getClipHeight() / 2 + yofs, Graphics.VCENTER | Graphics.HCENTER);
			graphics.drawImage(arrowPressedBot, graphics.getClipWidth() - 5, graphics.getClipHeight() / 2 + yofs, Graphics.VCENTER | Graphics.HCENTER);
		}

		// Bars at the left edge above and below the canvas: with a 320 px clip height the canvas
		// spans y 105 to 215, the upper bar starts at 100 and the lower at 212.
		if (items.size() > 0) {
			graphics.drawImage(arrowTop, 0, graphics.getClipHeight() / 2 - canvas.getHeight() / 2 - 5, Graphics.TOP | Graphics.LEFT);
			graphics.drawImage(arrowBot, 0, graphics.getClipHeight() / 2 + canvas.getHeight() / 2 - 3, Graphics.TOP | Graphics.LEFT);
		}
	}
}
