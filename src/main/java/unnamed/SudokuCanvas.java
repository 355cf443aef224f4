/*
 * Runs the whole game user interface as a state machine keyed by m_state: paintScreen draws the
 * screen that m_state names, and onKeyEvent, onBackEvent, handleSelect and onPopupResult each
 * branch on it. A menu choice flows from onMenuEvent through handleSelect to onMenuSelect, which
 * builds the widgets and stores the action code as the new state, while showScreen refills the
 * navigator from m_menuRows. Each popup answers through onPopupResult with bit flags 0x1, 0x2 and
 * 0x4, and pending flags such as m_quitPending or m_gameQuitPending record which question was
 * asked. Text-message challenges enter through setIncomingMessage, wait in m_pendingText and
 * SudokuData.challengeGame, and are turned into popups by the next paintScreen call. startGame
 * loads a puzzle and switches to the board, and all images come from ImageCache under
 * SudokuMIDlet.instance.m_imagePath.
 */
package unnamed;

import java.util.Random;
import java.util.TimerTask;

import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.wireless.messaging.TextMessage;

import sudoku.SudokuMIDlet;

/**
 * The one canvas that drives every screen of the game. m_state holds the current screen id, and
 * the SCREEN_* values double as menu action codes. Ids 0 to 5 are also row indexes into
 * m_menuRows, and ids 20 and up are help pages.
 */
public final class SudokuCanvas extends BaseCanvas implements CommandListener {

	/**
	 * Keep these values equal to the action codes given to createMenuItem and to the row order in
	 * createMenuItems. showScreen indexes m_menuRows with the screen id, and onMenuSelect
	 * copies the action code into m_state.
	 */
	private static final int SCREEN_MAIN = 0;

	/**
	 * Level menu. Every row in m_menuRows[1] leads to SCREEN_INFO, and onMenuSelect sets the hint
	 * allowance by matching the chosen row's label.
	 */
	private static final int SCREEN_LEVEL = 1;

	/**
	 * Reset menu holding the two delete entries. Both delete popups come back here through
	 * onPopupResult, whichever button is pressed.
	 */
	private static final int SCREEN_ADMIN = 2;

	/**
	 * Board style menu. onMenuSelect turns the chosen row index 0, 1 or 2 into "Sport", "Space" or
	 * "Chalk" and saves it through SudokuData.saveGridStyle.
	 */
	private static final int SCREEN_STYLE = 3;

	/**
	 * Help menu. Its rows carry page ids 20 to 26 as actions, so choosing a row moves m_state into
	 * the help page range.
	 */
	private static final int SCREEN_HELP = 4;

	/**
	 * Settings menu, whose row holds grid style, user name and language. showScreen also clears
	 * m_languageListReady when it enters this screen.
	 */
	private static final int SCREEN_SETTINGS = 5;

	/**
	 * Game number entry screen reached from every level row. Widget 0 is the game number field and
	 * widget 1 the random checkbox, an order that onWidgetChanged, drawGameInfo, handleSelect and
	 * onPopupResult all rely on.
	 */
	private static final int SCREEN_INFO = 6;

	/**
	 * User name entry screen. showScreen skips the menu row loop for it and builds the name field
	 * and command bar itself.
	 */
	private static final int SCREEN_USERNAME = 7;

	/**
	 * Statistics screen drawn by drawStatus. Keys scroll it through m_statusScroll, and
	 * handleSelect's default branch ignores select here.
	 */
	private static final int SCREEN_STATUS = 8;

	/**
	 * State in which handleSelect restarts the current game without a reset when one exists.
	 */
	private static final int SCREEN_CHALLENGE = 9;

	/**
	 * Share screen with a phone number field and a game number field. Select sends the result only
	 * when both are filled and the game is finished.
	 */
	private static final int SCREEN_SHARE = 10;

	/**
	 * Confirmation popup for wiping all saved game data. A 0x2 answer resets and saves everything
	 * before returning to SCREEN_ADMIN.
	 */
	private static final int SCREEN_DELETE_ALL = 11;

	/**
	 * Confirmation popup for dropping the stored challenge. A 0x2 answer clears
	 * SudokuData.referenceGame and saves.
	 */
	private static final int SCREEN_DELETE_CHALLENGE = 12;

	/**
	 * About screen. onMenuSelect builds m_aboutScreen, and paintScreen paints it while
	 * m_aboutVisible keeps the title image drawn.
	 */
	private static final int SCREEN_ABOUT = 14;

	/**
	 * This screen displays a sudoku board.
	 */
	private static final int SCREEN_GAMING = 15;

	/**
	 * Entered from the settings menu. onMenuSelect preselects the row of the saved style, sets
	 * m_styleFromSettings, and then shows SCREEN_STYLE.
	 */
	private static final int SCREEN_GRID_STYLE = 16;

	/**
	 * Language chooser. It has no menu row, and drawLanguageList paints it by hand from
	 * m_languages.
	 */
	private static final int SCREEN_LANGUAGE = 17;

	/**
	 * Any state of this value or above counts as a help page (20 to 27). paintScreen, onKeyEvent
	 * and onBackEvent test m_state >= SCREEN_HELP_INTRO instead of listing each page.
	 */
	private static final int SCREEN_HELP_INTRO = 20;

	/**
	 * Current screen id. It is written by showScreen, onMenuSelect, startGame and
	 * onShareRequested, and read by every paint and input handler.
	 */
	public int m_state = 0;

	/**
	 * Raw text of an accepted challenge in the form "sender|data". While it is non-null,
	 * onPopupResult treats every popup answer as a challenge answer, and startGame resets the
	 * current game first.
	 */
	private String m_pendingText = null;

	/**
	 * Vertical offset of the help page text. It starts at 4, the up key clamps it back to 4, and
	 * the down key lowers it by m_lineHeight.
	 */
	private int m_helpScroll = 0;

	/**
	 * Top of the hint text inside the hint box. It scrolls by m_lineHeight and is reset to
	 * m_columnInset whenever a hint closes or back is pressed.
	 */
	private int m_hintTextY = 0;

	/**
	 * Read only by the board's 0x1 popup answer. While false, that answer leaves the board for the
	 * main menu, and it is set back to false after every such answer.
	 */
	private boolean m_backHandled = false;

	/**
	 * When set, the next paintScreen calls showChallenge to show the challenge text popup. A later
	 * 0x2 answer turns it into m_pendingMessage.
	 */
	private boolean m_showingMessage = false;

	/**
	 * Set when the player's own finished game outscores the incoming challenge. The next popup
	 * answer then shows the challenge text instead of ending the exchange.
	 */
	private boolean m_challengeDismiss = false;

	/**
	 * Message that SmsSender.sendReply answers. It is stored only after the payload parses into a
	 * game inside 0 to gameCount - 1.
	 */
	private TextMessage m_incomingMessage = null;

	/**
	 * Set when the player accepts the challenge text popup. The next paintScreen sends the reply
	 * once and clears it.
	 */
	private boolean m_pendingMessage = false;

	/**
	 * Set when a finished challenge game is won. paintScreen then replies with the current game
	 * instead of the challenged one, and the next popup answer returns to the main menu.
	 */
	private boolean m_shareResultPending = false;

	/**
	 * Set after a reply has been sent. It stops paintScreen from raising the challenge popup again
	 * and hides the board until a 0x1 answer clears it.
	 */
	private boolean m_incomingHandled = false;

	/**
	 * Game loaded by drawGameInfo for the number typed on SCREEN_INFO. handleSelect uses whether
	 * it is finished to pick the warning popup.
	 */
	private Game m_selectedGame = null;

	/**
	 * Passed in by the constructor. It chooses which label the third help row shows.
	 */
	private boolean m_isSmall = false;

	/**
	 * Vertical offset of the statistics text. It starts at 5, and the up key clamps it back to 5.
	 */
	private int m_statusScroll = 0;

	/**
	 * Result of SudokuData.scanCompletedGames. While false, drawStatus shows placeholder zeros
	 * instead of stored records.
	 */
	private boolean m_showStatus = false;

	/**
	 * Shared by drawHintText, drawHelpText and drawStatus. Whichever drew last decides whether the
	 * down key may scroll further.
	 */
	private boolean m_moreBelow = false;

	/**
	 * Passed to SudokuData.checkComplete. It is true only between a digit key and the next key or
	 * paint.
	 */
	private boolean m_cellChanged = false;

	/**
	 * Index in m_languages of the first row drawn in the language list window.
	 */
	private int m_listRow = 0;

	/**
	 * Result of the last SudokuData.setCell call from a digit key. Values 1 to 3 select a rule
	 * message, and only 0 to 3 let drawBoard paint.
	 */
	private int m_ruleIndex = 0;

	/**
	 * Menu rows indexed by screen id 0 to 5. Labels are translated when the rows are built, so
	 * createMenuItems must run again after a language change.
	 */
	private ScrollingLabel[][] m_menuRows = null;

	/**
	 * Bottom y of the score label text, written by drawScoreLabel. drawStatus draws the value
	 * there and stacks the next label below it; the six fields after it work the same way for
	 * their labels.
	 */
	private int m_scoreY;
	private int m_bestTimeY;
	private int m_bestGameY;
	private int m_worstGameY;
	private int m_currentGameY;
	private int m_worstTimeY;
	private int m_hintCountY;

	/**
	 * Default font height, used as the scroll step for hint, help and status text. It stays 0 if
	 * the constructor's image loading throws before it is set.
	 */
	private int m_lineHeight;

	/**
	 * Animated mouth and eyes of the helper figure.
	 */
	private Sprite m_mouthSprite;
	/**
	 * Built each time the About entry is chosen and painted by paintScreen on SCREEN_ABOUT.
	 */
	private AboutScreen m_aboutScreen;
	/**
	 * Reseeded with the current time whenever the sprite reaches frame 3, then used to pick the
	 * next frame.
	 */
	private Random m_rand = new Random();
	/**
	 * Last random draw from 0 to 3. A 0 sends the sprite to frame 4, and anything else to frame 5.
	 */
	private int m_randInt;
	/**
	 * Frame size used to cut the sprite sheet into frames. m_spriteWidth also offsets the sprite's
	 * x position.
	 */
	private int m_spriteWidth = 56;
	private int m_spriteHeight = 23;
	/**
	 * Set when the grid style menu was opened from the settings menu.
	 */
	private boolean m_styleFromSettings = false;
	/**
	 * Game number field on the share screen, widget 1 there. Its text is limited to 3 characters.
	 */
	private InputField m_gameNumberField;
	/**
	 * Phone number field on the share screen, widget 0 there. Its text is limited to 14
	 * characters.
	 */
	private InputField m_phoneField;
	/**
	 * Width left for input fields beside the helper figure and the balloon tail, recomputed each
	 * time an entry screen is built.
	 */
	public int m_inputWidth;
	/**
	 * Options overlay flag. Most keys on the board clear it, and it is set by the first non-digit
	 * key after select has set m_optionsRequested.
	 */
	private boolean m_optionsVisible = false;
	/**
	 * Overlay flag for the hint or rule speech bubble on the board. While it is set, keys scroll
	 * or close the bubble instead of moving the cursor.
	 */
	private boolean m_hintVisible = false;
	/**
	 * Full-screen overlay built in the constructor. It is drawn under the language list and the
	 * statistics panel.
	 */
	private Image m_dimImage = null;
	/**
	 * Helper figure loaded from helpGirlImage.png. It is drawn at the bottom right above the
	 * command bar, and its size sets the sprite position and input widths.
	 */
	private Image m_balloonImage;
	/**
	 * Hint box image. Its size sets m_columnInset and the clip used by drawHintText.
	 */
	private Image m_hintImage;
	/**
	 * Speech box image. Its size places the balloon outline, the input fields and the marquee
	 * text.
	 */
	private Image m_imgBalloon;
	private Image m_imgBalloonTail;
	/**
	 * Sprite sheet for m_mouthSprite, cut into m_spriteWidth by m_spriteHeight frames.
	 */
	private Image m_mouthEyeImage;
	/**
	 * Value from cell layer 1 under the cursor, read on the star key. It is shown in the hint text
	 * and written to layer 0 with its high bit masked off.
	 */
	private byte m_hintValue;
	private byte m_cellValue;
	/**
	 * Key code minus KEY_NUM0. A result from 0 to 9 is sent to setCell, and paintScreen draws the
	 * rule bubble only while it stays in that range.
	 */
	private int m_digit;
	/**
	 * Translated rule text chosen by showRule and drawn in the speech bubble.
	 */
	private String m_ruleContent;
	/**
	 * Last key seen on the board outside an overlay. When it is KEY_STAR, paintScreen draws the
	 * hint messages.
	 */
	private int m_lastKeyCode;
	/**
	 * One-shot task scheduled by showNotify that calls finishLoading after the splash delay.
	 */
	public TimerTask m_logoTimer = null;
	/**
	 * Board style "Sport", "Space" or "Chalk". It is loaded lazily from SudokuData.loadGridStyle
	 * and decides the digit images and board colours.
	 */
	private String m_gridStyle;
	/**
	 * Keeps the title image drawn while the About screen is open. showScreen(SCREEN_MAIN) clears
	 * it.
	 */
	private boolean m_aboutVisible = false;
	/**
	 * Height of the help text area, derived from the speech box height in drawHelpText.
	 */
	private int m_helpTextHeight;
	/**
	 * Scratch text for the lines drawGameInfo draws one after another.
	 */
	private String m_infoLine = "";
	/**
	 * Rotation index for drawMarquee. It grows by one per call, wraps at the padded text length,
	 * and resets when a widget changes.
	 */
	private int m_marqueeOffset = 0;
	/**
	 * Label cached when SCREEN_INFO is built so that drawGameInfo does not translate it on every
	 * frame.
	 */
	private String m_hintCountLabel;
	private String m_enterIdLabel;
	/**
	 * Set while the quit popup from the main menu is open. onPopupResult clears it before acting
	 * on the answer.
	 */
	private boolean m_quitPending = false;
	/**
	 * Set while the quit popup over the board is open. A 0x4 answer keeps playing, and a 0x2
	 * answer stops, saves and returns to the main menu.
	 */
	private boolean m_gameQuitPending = false;
	/**
	 * Set when Resume was chosen with no game in progress, so that the error popup's 0x1 answer
	 * returns to the main menu.
	 */
	private boolean m_noGamePending = false;
	/**
	 * Language names shown in the list, rebuilt by updateLanguageList. handleSelect maps the
	 * selected name to a language code.
	 */
	private String[] m_languages = null;
	/**
	 * Absolute index of the highlighted language. It moves by one per up or down key inside 0 to
	 * m_languages.length - 1.
	 */
	private int m_selectedLanguage = 0;
	/**
	 * Set once drawLanguageList has painted. Fire and select are ignored on the language screen
	 * until then.
	 */
	public boolean m_languageListReady = false;
	/**
	 * Language code chosen in the list. onBackEvent saves it only if it differs from
	 * SudokuData.language.
	 */
	private String m_languageCode = Messages.locale;
	/**
	 * Running y of the row drawLanguageList is drawing.
	 */
	private int m_rowY;
	private int m_listBoxHeight;
	/**
	 * Number of language rows that fit in the list box, set by updateLanguageList.
	 */
	private int m_visibleRows = 0;
	private int m_listAreaHeight = 0;
	private int m_rowCount = 0;
	private int m_listX = 0;
	private int m_listY = 0;
	/**
	 * Set by select on the board. The next key that is not a digit opens the options overlay.
	 */
	private boolean m_optionsRequested = false;
	/**
	 * Set when the star key is pressed after hintsUsed reached the allowance. paintScreen then
	 * shows the no-help message.
	 */
	private boolean m_hintLimitReached = false;
	/**
	 * Set when setCell refuses the hint value. paintScreen then shows the no-hints message.
	 */
	private boolean m_hintFailed = false;
	/**
	 * Corners of the speech balloon outline, recomputed on every drawBalloonFrame call.
	 * m_arrowLeft and m_arrowRight bound the gap in the bottom edge where the tail image sits.
	 */
	private int m_balloonLeft;
	private int m_balloonTop;
	private int m_balloonRight;
	private int m_balloonRightTop;
	private int m_balloonBottom;
	private int m_arrowLeft;
	private int m_arrowRight;
	/**
	 * Amount of vertical padding on each side of the list, in pixels.
	 */
	private int m_listPadding = 2;
	/**
	 * Horizontal margin of the language list box and of its highlight bar.
	 */
	private int m_listMargin = 2;
	/**
	 * Extra pixels added to the list clip height and subtracted from the highlight height.
	 */
	private int m_listInset = 1;
	/**
	 * Border width used when placing the list rectangle and the scroll arrows.
	 */
	private int m_listBorder = 1;
	/**
	 * Usable height chosen from the screen width in the constructor. The command bar sits at its
	 * bottom, and the solid fill covers it.
	 */
	private int m_layoutHeight;
	/**
	 * Set by each showScreen call; nothing shown here reads it.
	 */
	public boolean m_menuShown;
	/**
	 * Makes paintScreen fill the layout area with SudokuData.fillColor. It replaces the bgImage
	 * background when SudokuData.memoryTier is 1.
	 */
	private boolean m_fillBackground;
	/**
	 * Makes paintScreen draw the splash images. showNotify sets it and finishLoading clears it.
	 */
	private boolean m_splashVisible = false;
	/**
	 * Digit images for entered values. Index i holds digit i + 1, and loadNumberImages fills them.
	 */
	private Image[] m_numberImages;
	/**
	 * Digit images for the puzzle's fixed cells, indexed like m_numberImages.
	 */
	private Image[] m_fixedImages = new Image[9];

	/**
	 * True until showNotify first schedules loading. While it is true, paintScreen stops after
	 * drawing the splash and title.
	 */
	public boolean m_firstRun = true;

	/**
	 * Cursor row on the board, kept within 0 to 8 by the arrow keys and reset to 0 by startGame.
	 */
	private int m_cursorRow = 0;

	/**
	 * Cursor column on the board, kept within 0 to 8 and reset to 0 by startGame.
	 */
	private int m_cursorCol = 0;

	/**
	 * Soft key bar reused by every screen. Screens set its texts and add it again after
	 * clearWidgets.
	 */
	private CommandBar m_commandBar;

	/**
	 * Set when hint text overflows its box. While set, keys scroll the hint instead of closing it.
	 */
	private boolean m_hintScrollable = false;

	/**
	 * Top y of the hint text area, derived in initSprite from the screen height, the hint box
	 * height and the command bar height.
	 */
	private int m_columnInset;

	/**
	 * Set when an incoming challenge interrupts a running game. A later popup answer restarts that
	 * game without a reset.
	 */
	private boolean m_resumeAfterChallenge;

	/**
	 * Makes setIncomingMessage ignore new messages. It is set while a quit or game-over popup is
	 * open and cleared when that popup is answered.
	 */
	private boolean m_blockIncoming;

	/**
	 * Builds the dimming overlay, picks the layout height, creates the command bar and menus, and
	 * loads the splash, strip, sprite and arrow images before the first paint.
	 */
	public SudokuCanvas(Display display, boolean isSmall,
			boolean showSettings, boolean showGameView, boolean timersEnabled) {
		super(true, display, timersEnabled);

		// A white full-screen image is drawn once so that its pixels can be read back and given
		// alpha.
		m_dimImage = Image.createImage(getWidth(), getHeight());

		Graphics g;
		(g = m_dimImage.getGraphics()).setColor(16777215);
		g.fillRect(0, 0, getWidth(), getHeight());

		// One int per pixel. A 176 by 205 screen needs 36,080 entries, read back from the white
		// image.
		int[] rgbData = new int[getWidth() * getHeight()];
		m_dimImage.getRGB(rgbData, 0, getWidth(), 0, 0, getWidth(),
				getHeight());

		// make the white overlay semi-transparent
		for (int i = 0; i < rgbData.length; i++) {
			rgbData[i] &= 0xaaffffff;
		}

		// The opaque image is dropped before the translucent copy is made, so only one full-screen
		// image is kept.
		m_dimImage = null;
		m_dimImage = Image.createRGBImage(rgbData, getWidth(), getHeight(), true);

		System.gc();

		// Matches the top value that the up key clamps the help text back to in onKeyEvent.
		m_helpScroll = 4;

		// Matches the top value that the up key clamps the statistics text back to in onKeyEvent.
		m_statusScroll = 5;

		m_isSmall = isSmall;

		// Only these four widths are mapped. Any other width leaves the height at its default of
		// 0.
		if (getWidth() == 176) {
			m_layoutHeight = 205;
		} else if (getWidth() == 128) {
			m_layoutHeight = 150;
		} else if (getWidth() == 240) {
			m_layoutHeight = 320;
		} else if (getWidth() == 320) {
			m_layoutHeight = 240;
		}

		// The command bar needs m_layoutHeight, so the height must be chosen first. On a
		// 176-pixel-wide screen the bar's top ends up at 205 minus its height.
		m_commandBar = new CommandBar(this, getWidth(), 0, 5479785);

		// The command bar sits directly above m_layoutHeight.
		m_commandBar.setPosition(0, m_layoutHeight - m_commandBar.height);
		m_commandBar.visible = true;

		// Runs after m_isSmall is set, because the third help row's label depends on it.
		createMenuItems();

		try {

			if (SudokuData.memoryTier == 1) {
				StandaloneResourceLoader.getInstance();
				setBackground(ImageCache.loadImage(SudokuMIDlet.instance.m_imagePath + "/splash.png"), 0);
			} else {
				StandaloneResourceLoader.getInstance();
				setBackground(ImageCache.loadImage(SudokuMIDlet.instance.m_imagePath + "/splash.png"), 0);
			}
			// Navigator bounds use the same layout height as the command bar.
			navigator.setBounds(getWidth(), m_layoutHeight, 0);

			MenuCarousel.setColors(0, 16711680, 16777215, 0, 0, 0, 16777215, 16777215, 0, 16777215, 128);

			// initSprite reads m_commandBar.height, so it must run after the bar exists.
			loadStripImages();
			initSprite();

			// If any earlier load in this try block throws, the remaining steps are skipped and
			// m_lineHeight stays 0, so hint, help and status scrolling would not move.
			m_lineHeight = Font.getDefaultFont().getHeight();
		} catch (Exception e) {
		}

		// The up arrow goes into SudokuData.upArrowImage and the down arrow into
		// SudokuData.downArrowImage. Lists, help pages and the status panel draw them as scroll
		// markers.
		try {
			// Both arrow images are loaded in their own try block, so a failure here does not undo
			// the splash and sprite set up above.
			StandaloneResourceLoader.getInstance();
			SudokuData.upArrowImage = ImageCache
					.loadImage(SudokuMIDlet.instance.m_imagePath
							+ "/imgUpArrow.png");

			StandaloneResourceLoader.getInstance();
			SudokuData.downArrowImage = ImageCache
					.loadImage(SudokuMIDlet.instance.m_imagePath
							+ "/imgDownArrow.png");
			return;
		} catch (Exception e) {
			return;
		}
	}

	/**
	 * Builds six menu rows whose order must match screen ids 0 to 5, since showScreen indexes the
	 * array by screen id. Labels are translated now, so onBackEvent calls this again after saving
	 * a new language.
	 */
	private void createMenuItems() {
		m_menuRows = null;

		// Main menu actions point at screens; level rows all lead to SCREEN_INFO, style rows all
		// carry SCREEN_STYLE, and help rows carry page ids 20 to 24 and 26.
		m_menuRows = new ScrollingLabel[][] {
				{ createMenuItem("keyNew", SCREEN_LEVEL, 0), createMenuItem("keyResume", SCREEN_GAMING, 0),
						createMenuItem("keySettings", SCREEN_SETTINGS, 0), createMenuItem("keyStatus", SCREEN_STATUS, 0),
						createMenuItem("keyReset", SCREEN_ADMIN, 0), createMenuItem("keyHelp", SCREEN_HELP, 0),
						createMenuItem("keyAbout", SCREEN_ABOUT, 0) },
				{ createMenuItem("keyEasy", SCREEN_INFO, 0), createMenuItem("keyMedium", SCREEN_INFO, 0),
						createMenuItem("keyHard", SCREEN_INFO, 0), createMenuItem("keyVHard", SCREEN_INFO, 0),
						createMenuItem("keyBrainbox", SCREEN_INFO, 0) },
				{ createMenuItem("keyDeleteAllMenu", SCREEN_DELETE_ALL, 0),
						createMenuItem("keyDeleteChallengeMenu", SCREEN_DELETE_CHALLENGE, 0) },
				{ createMenuItem("keyBoardOne", SCREEN_STYLE, 0), createMenuItem("keyBoardTwo", SCREEN_STYLE, 0),
						createMenuItem("keyBoardThree", SCREEN_STYLE, 0) },
				{ createMenuItem("keyHlpIntro", 20, 0), createMenuItem("keyHlpGameRules", 21, 0),
						!m_isSmall ? createMenuItem("keyHlpGetStart", 22, 0)
								: createMenuItem("keyStartGame", 22, 0),
						createMenuItem("keyHlpHints", 23, 0), createMenuItem("keyHlpControls", 24, 0),
						createMenuItem("keyHlpScoring", 26, 0) },
				{ createMenuItem("keyGridStyle", SCREEN_GRID_STYLE, 0), createMenuItem("keyUserName", SCREEN_USERNAME, 0),
						createMenuItem("keyLanguage", SCREEN_LANGUAGE, 0) } };
	}

	/**
	 * Loads the nine plain and nine fixed digit images from one folder. For folder "normal" and i
	 * = 0 it loads "/normal/1.png" into m_numberImages[0] and "/normal/f1.png" into
	 * m_fixedImages[0].
	 */
	private void loadNumberImages(String folder) {
		this.m_numberImages = null;

		if (this.m_numberImages == null) {
			this.m_numberImages = new Image[9];
		}

		// The loop bound is the plain image array's length, nine, which also covers the nine-entry
		// fixed array.
		for (int i = 0; i < this.m_numberImages.length; i++) {
			String sImageName = "/" + folder + "/" + String.valueOf(i + 1) + ".png";

			StandaloneResourceLoader.getInstance();
			m_numberImages[i] = ImageCache
					.loadImage(SudokuMIDlet.instance.m_imagePath + sImageName);

			String sFixedImageName = "/" + folder + "/" + "f" + String.valueOf(i + 1) + ".png";

			StandaloneResourceLoader.getInstance();
			m_fixedImages[i] = ImageCache
					.loadImage(SudokuMIDlet.instance.m_imagePath + sFixedImageName);
		}
	}

	/**
	 * Loads the helper images and builds the sprite only while m_mouthSprite is null. clearImages
	 * nulls the sprite, so the next call reloads everything.
	 */
	private void initSprite() {
		if (m_mouthSprite == null) {
			m_mouthEyeImage = UiUtil.loadImage("mouthandeye.png");
			m_balloonImage = UiUtil.loadImage("helpGirlImage.png");

			m_imgBalloon = UiUtil.loadImage("speech_box.png");

			m_imgBalloonTail = UiUtil.loadImage("speech_arrow.png");

			m_hintImage = UiUtil.loadImage("hintBox.png");

			// Centres the hint box and lifts it by the command bar. With a 220 screen height, a
			// 100-high hint box and a 20-high bar this gives 110 - 50 - 20 = 40.
			m_columnInset = getHeight() / 2 - m_hintImage.getHeight() / 2
					- m_commandBar.height;

			m_hintTextY = m_columnInset;

			try {
				// Sprite creation is guarded, so a sheet that cannot be cut into frames of this
				// size leaves m_mouthSprite null, and the next initSprite call tries again.
				m_mouthSprite = new Sprite(m_mouthEyeImage, m_spriteWidth,
						m_spriteHeight);

				// Places the sprite over the helper figure's face, relative to the figure's left
				// edge and to its top above the command bar.
				m_mouthSprite.setPosition(getWidth() - m_balloonImage.getWidth() + m_spriteWidth / 2 - 7,
						getHeight() - (m_balloonImage.getHeight() + m_commandBar.height)
								+ m_spriteHeight
								+ 10);
				return;
			} catch (Exception e) {
				return;
			}
		}
	}

	/**
	 * Releases the helper, dialog and overlay images from the cache and nulls the sprite, so any
	 * screen that needs them must call initSprite again. Fields such as m_imgBalloon still refer
	 * to the old images.
	 */
	private void clearImages() {
		m_mouthSprite = null;

		StandaloneResourceLoader.getInstance();
		ImageCache.releaseImage(SudokuMIDlet.instance.m_imagePath + "/speech_arrow.png");
		StandaloneResourceLoader.getInstance();
		ImageCache.releaseImage(SudokuMIDlet.instance.m_imagePath + "/speech_box.png");
		StandaloneResourceLoader.getInstance();
		ImageCache.releaseImage(SudokuMIDlet.instance.m_imagePath + "/mouthandeye.png");
		StandaloneResourceLoader.getInstance();
		ImageCache.releaseImage(SudokuMIDlet.instance.m_imagePath + "/helpGirlImage.png");
		StandaloneResourceLoader.getInstance();
		ImageCache.releaseImage(SudokuMIDlet.instance.m_imagePath + "/hintBox.png");
		StandaloneResourceLoader.getInstance();
		ImageCache.releaseImage(SudokuMIDlet.instance.m_imagePath + "/screenTrans.png");
		StandaloneResourceLoader.getInstance();
		ImageCache.releaseImage(SudokuMIDlet.instance.m_imagePath + "/trans.png");
		StandaloneResourceLoader.getInstance();
		ImageCache.releaseImage(SudokuMIDlet.instance.m_imagePath + "/saving.png");

		System.gc();
	}

	/**
	 * Shows the challenge text popup. With bGameOver it first marks a message as pending so that
	 * later popup answers take the challenge path in onPopupResult.
	 */
	private void showChallenge(boolean bGameOver) {
		if (bGameOver) {
			m_pendingText = "";
			m_showingMessage = true;
		}

		// The background is cleared before the popup is laid out, so the popup's own background
		// replaces it.
		clearBackground();

		showPopup(Messages.translate("keyChallengeTitle"), Messages.translate("keyChallengeText3"), 3,
				6, true);

		// memoryTier 1 uses a solid-colour popup. Otherwise the popup is drawn over bgImage and
		// trans.png. This pattern repeats for every popup here.
		if (SudokuData.memoryTier == 1) {
			popup.setLayout(SudokuData.fillColor, getWidth(), getHeight(), true, true);
			return;
		}
		StandaloneResourceLoader.getInstance();
		Image background = ImageCache.loadImage(SudokuMIDlet.instance.m_imagePath + "/bgImage.png");
		StandaloneResourceLoader.getInstance();
		popup.setImages(background,
				ImageCache.loadImage(SudokuMIDlet.instance.m_imagePath + "/trans.png"),
				getWidth(), getHeight(), true);
	}

	/**
	 * Routes popup answers, where bit 0x1, 0x2 or 0x4 of incomingAction names the button pressed.
	 * While a challenge text is pending every answer is handled in the first block, and otherwise
	 * m_state together with the pending flags decide the outcome.
	 */
	public final void onPopupResult(int incomingAction) {
		if (null != m_pendingText) {
			// A 0x1 answer to a challenge drops the message; after a won challenge game it also
			// saves, resets the current game and returns to the main menu.
			if ((incomingAction & 0x1) == 0x1) {
				if (m_shareResultPending) {
					clearWidgets();
					showScreen(SCREEN_MAIN);
					SudokuData.saveAll(this);
					SudokuData.currentGame.reset();
					m_shareResultPending = false;
				}
				// Cleared so that a later challenge can raise its popup again.
				m_incomingHandled = false;
				setIncomingMessage(null);
				return;
			}
			// A 0x2 answer either turns the shown challenge text into a reply to send on the next
			// paint, or starts the challenged game.
			if ((incomingAction & 0x2) == 0x2) {
				scheduleRepaintPeriod(1000, 500);
				if (m_showingMessage) {
					m_pendingMessage = true;
					m_showingMessage = false;
					return;
				}
				// The challenged game is parsed from the message again into referenceGame, and its
				// hint limit becomes the allowance for the new game.
				SudokuData.referenceGame = new Game();
				SudokuData.referenceGame.parse(getChallengeData());
				SudokuData.hintAllowance = SudokuData.referenceGame.hintLimit;

				clearBackground();

				initSprite();

				// The digit images must match the style before startGame shows the board. "Sport"
				// and "Space" both load the "casino" set, and "Chalk" loads "normal".
				if (m_gridStyle == null) {
					m_gridStyle = SudokuData.loadGridStyle();
				}

				if (m_gridStyle.equalsIgnoreCase("Sport")) {
					loadNumberImages("casino");
				} else if (m_gridStyle.equalsIgnoreCase("Space")) {
					loadNumberImages("casino");
				} else if (m_gridStyle.equalsIgnoreCase("Chalk")) {
					loadNumberImages("normal");
				}

				initSprite();

				System.gc();

				// Starts the challenged puzzle with a reset. The stored hint limit is copied back
				// afterwards because startGame resets the current game while m_pendingText is
				// still set.
				startGame(SudokuData.referenceGame.gameIndex, true);

				SudokuData.currentGame.hintLimit = (byte) SudokuData.hintAllowance;
				// The message is cleared only after startGame, since startGame checks
				// m_pendingText.
				setIncomingMessage(null);
				m_challengeDismiss = false;
				return;
			}

			// Any other answer, such as 0x4, closes the challenge. Incoming messages are allowed
			// again and the menu background is restored.
			m_blockIncoming = false;

			if (SudokuData.memoryTier == 1) {
				m_fillBackground = true;
			} else {
				clearBackground();
				StandaloneResourceLoader.getInstance();
				setBackground(
						ImageCache.loadImage(SudokuMIDlet.instance.m_imagePath + "/bgImage.png"),
						0);
			}

			// While the challenge text popup was up, the answer just dismisses it and, after a won
			// challenge, returns to the main menu.
			if (m_showingMessage) {
				setIncomingMessage(null);
				m_showingMessage = false;
				if (m_shareResultPending) {
					m_shareResultPending = false;
					clearWidgets();
					showScreen(SCREEN_MAIN);
					SudokuData.saveAll(this);
					SudokuData.currentGame.reset();
				}
				return;
			}
			// After the popup saying the local game already won, the answer shows the challenge
			// text next instead of ending the exchange.
			if (m_challengeDismiss) {
				m_showingMessage = true;
				m_challengeDismiss = false;
				return;
			}
			setIncomingMessage(null);
			// A game paused by an incoming challenge is resumed without a reset.
			if (m_resumeAfterChallenge) {
				scheduleRepaintPeriod(1000, 500);
				startGame(SudokuData.currentGame.gameIndex, false);
				m_resumeAfterChallenge = false;
			}
			return;
		}

		switch (m_state) {
		case SCREEN_MAIN:
			// Quit confirmation from the main menu. 0x4 stays and restores the navigator's
			// selection, and 0x2 exits the application.
			if (m_quitPending) {
				m_quitPending = false;
				if ((incomingAction & 0x4) == 0x4) {
					navigator.levelsAction = true;
					navigator.needsRedraw = true;
					navigator.pendingIndex = 1;
					navigator.selectedRow = 0;
					navigator.focusIndex = 0;
					clearWidgets();
					showScreen(SCREEN_MAIN);
					return;
				}
				if ((incomingAction & 0x2) == 0x2) {
					SudokuMIDlet.quitApp();
					return;
				}
				break;
			}
			showScreen(SCREEN_MAIN);
			System.gc();
			return;
		// On the game number screen, 0x2 confirms starting the typed puzzle and 0x4 cancels and
		// restores the background.
		case SCREEN_INFO:
			if ((incomingAction & 0x2) == 0x2) {
				navigator.levelsAction = true;

				// The typed number is one-based. "7" becomes index 6, and text that is not a
				// number makes Integer.parseInt throw.
				int iIndex = Integer.parseInt(((InputField) getWidget(0)).text) - 1;
				SudokuData.referenceGame = null;

				m_selectedGame = null;

				clearBackground();

				initSprite();

				System.gc();

				startGame(iIndex, true);
				return;
			}
			if ((incomingAction & 0x4) == 0x4) {
				if (SudokuData.memoryTier == 1) {
					m_fillBackground = true;
					return;
				}
				clearBackground();
				StandaloneResourceLoader.getInstance();
				setBackground(ImageCache.loadImage(SudokuMIDlet.instance.m_imagePath + "/bgImage.png"),
						0);
				return;
			}
			break;
		// A 0x1 answer to the empty-name warning rebuilds the name screen on a fresh background.
		case SCREEN_USERNAME:
			if ((incomingAction & 0x1) == 0x1) {
				if (SudokuData.memoryTier == 1) {
					m_fillBackground = true;
				} else {
					clearBackground();
					StandaloneResourceLoader.getInstance();
					setBackground(ImageCache.loadImage(SudokuMIDlet.instance.m_imagePath + "/bgImage.png"),
							0);
				}
				showScreen(SCREEN_USERNAME);
				return;
			}
			break;
		// Every answer returns to the reset menu, but only 0x2 wipes the game data, resets the
		// current game and saves.
		case SCREEN_DELETE_ALL:
			if ((incomingAction & 0x2) == 0x2) {
				SudokuData.resetGameData();
				SudokuData.currentGame.reset();
				SudokuData.saveAll(this);
				SudokuData.referenceGame = null;
				showScreen(SCREEN_ADMIN);
				System.gc();
				return;
			}
			showScreen(SCREEN_ADMIN);
			return;
		// Only 0x2 drops the stored challenge game; both answers return to the reset menu.
		case SCREEN_DELETE_CHALLENGE:
			if ((incomingAction & 0x2) == 0x2) {
				SudokuData.referenceGame = null;
				SudokuData.saveAll(this);
				showScreen(SCREEN_ADMIN);
				System.gc();
				return;
			}
			showScreen(SCREEN_ADMIN);
			break;
		// Board popups: the quit question first, then the no-game error, then the game-over popup,
		// whose 0x4 answer leaves and 0x2 answer replays.
		case SCREEN_GAMING:
			if (m_gameQuitPending) {
				m_gameQuitPending = false;
				// 0x4 keeps playing; initSprite is needed because clearImages ran when back was
				// pressed.
				if ((incomingAction & 0x4) == 0x4) {
					m_blockIncoming = false;
					initSprite();
					return;
				}
				// 0x2 stops the game, releases the helper images, saves and returns to the main
				// menu.
				if ((incomingAction & 0x2) == 0x2) {
					m_blockIncoming = false;
					navigator.selectedRow = 0;
					navigator.focusIndex = 0;
					SudokuData.currentGame.stop(true);
					clearBackground();
					clearImages();
					SudokuData.saveAll(this);
					clearWidgets();
					showScreen(SCREEN_MAIN);
					return;
				}
				break;
			}
			// Answer to the error shown when Resume was chosen with no game in progress.
			if ((incomingAction & 0x1) == 0x1 && m_noGamePending) {
				m_noGamePending = false;
				clearWidgets();
				showScreen(SCREEN_MAIN);
			}
			// After a won challenge the 0x4 answer shows the challenge text popup; otherwise it
			// saves, resets the game and goes to the main menu.
			if ((incomingAction & 0x4) == 0x4) {
				m_blockIncoming = false;
				if (m_shareResultPending) {
					m_pendingText = "";
					m_showingMessage = true;
					return;
				}
				clearWidgets();
				showScreen(SCREEN_MAIN);
				SudokuData.saveAll(this);
				SudokuData.currentGame.reset();
				return;
			}
			if ((incomingAction & 0x2) == 0x2) {
				m_blockIncoming = false;
				// The index is read before reset so that the same puzzle can be started again with
				// a reset.
				int restartIndex = SudokuData.currentGame.gameIndex;
				SudokuData.currentGame.reset();
				clearBackground();
				initSprite();
				System.gc();
				startGame(restartIndex, true);
				return;
			}
			if ((incomingAction & 0x1) == 0x1) {
				m_blockIncoming = false;
				// A non-zero m_ruleIndex means a rule message is on the board, so back only
				// clears it.
				if (m_ruleIndex != 0) {
					m_ruleIndex = 0;
					repaint();
				} else if (false == m_backHandled) {
					clearWidgets();
					showScreen(SCREEN_MAIN);
					if (SudokuData.memoryTier == 1) {
						m_fillBackground = true;
					} else {
						clearBackground();
						StandaloneResourceLoader.getInstance();
						setBackground(ImageCache.loadImage(SudokuMIDlet.instance.m_imagePath + "/bgImage.png"),
								0);
					}
				}
				m_backHandled = false;
				return;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Draws the visible window of the language list over the dimming image, highlights
	 * m_selectedLanguage, ticks the language matching Messages.locale, and adds scroll arrows. It
	 * also sets m_languageListReady so that fire and select start working.
	 */
	private void drawLanguageList(Graphics g, String[] languages) {
		m_rowCount = languages.length;
		// The box holds m_visibleRows rows plus padding. With 5 rows, a 16-pixel font and padding
		// 2 it is 82 pixels high.
		m_listBoxHeight = m_visibleRows * Font.getDefaultFont().getHeight() + m_listPadding;
		m_listX = m_listMargin;
		// The shift binds after the subtraction, so the box is centred in the list area. An area
		// of 150 and a box of 82 give (68 >> 1) + 2 = 36.
		m_listY = (m_listAreaHeight - m_listBoxHeight >> 1) + m_listPadding;
		// The clip limits the dimming image and the rows to the list box.
		g.setClip(m_listX, m_listY, getWidth() - m_listMargin * 2, m_listBoxHeight + m_listInset);

		g.drawImage(m_dimImage, 0, 0, Graphics.TOP | Graphics.LEFT);

		g.setColor(0);

		g.drawRect(m_listX, m_listY, getWidth() - m_listMargin * 2 - m_listBorder, m_listBoxHeight);

		m_rowY = m_listY;

		for (int i = 0; i < m_visibleRows; i++) {

			// Each row's name is turned into a two-letter code so that it can be compared with the
			// active locale.
			String current = Messages.locale;
			String l;
			String lang;

			if ((l = languages[i + m_listRow]).equals("German")) {
				lang = "de";
			} else if (l.equals("Spanish")) {
				lang = "es";
			} else if (l.equals("Dutch")) {
				lang = "nl";
			} else if (l.equals("Portuguese")) {
				lang = "pt";
			} else if (l.equals("Turkish")) {
				lang = "tr";
			} else if (l.equals("Farsi")) {
				lang = "fa";
			} else if (l.equals("Simplified Chinese")) {
				lang = "zs";
			} else if (l.equals("Traditional Chinese")) {
				lang = "zt";
			} else if (l.equals("Slovak")) {
				lang = "sk";
			} else if (l.equals("Czech")) {
				lang = "cs";
			} else {
				// Names without a special case use their first two letters lowercased, so
				// "English" gives "en", "Italian" "it" and "French" "fr".
				lang = l.substring(0, 2).toLowerCase();
			}

			// The selected row gets a filled highlight bar and a white tick; other rows use black
			// text and a black tick.
			if (i + m_listRow == m_selectedLanguage) {

				g.setColor(26112);
				g.fillRect(m_listX + m_listMargin, m_rowY + m_listPadding,
						getWidth() - m_listMargin * 4,
						Font.getDefaultFont().getHeight() - m_listInset);

				g.setColor(16777215);

				if (current.equals(lang)) {
					StandaloneResourceLoader.getInstance();
					Image tick = ImageCache.loadImage(SudokuMIDlet.instance.m_imagePath + "/white-tick.png");
					// The shift binds after the subtraction, so this centres the name. A width of
					// 176 and a 50-pixel name give x = 63, and the tick is drawn its own width
					// plus 5 pixels to the left of that.
					int textX = getWidth() - Font.getDefaultFont().stringWidth(languages[i + m_listRow]) >> 1;
					StandaloneResourceLoader.getInstance();
					g.drawImage(tick,
							textX - ImageCache.loadImage(SudokuMIDlet.instance.m_imagePath + "/white-tick.png")
									.getWidth() - 5, m_rowY + 5, Graphics.TOP | Graphics.LEFT);
				}

			} else {
				g.setColor(0);

				if (current.equals(lang)) {
					StandaloneResourceLoader.getInstance();
					Image tick = ImageCache.loadImage(SudokuMIDlet.instance.m_imagePath + "/black-tick.png");
					int textX = getWidth() - Font.getDefaultFont().stringWidth(languages[i + m_listRow]) >> 1;
					StandaloneResourceLoader.getInstance();
					g.drawImage(tick,
							textX - ImageCache.loadImage(SudokuMIDlet.instance.m_imagePath + "/black-tick.png")
									.getWidth() - 5, m_rowY + 5, Graphics.TOP | Graphics.LEFT);
				}
			}

			g.drawString(languages[i + m_listRow],
					getWidth() - Font.getDefaultFont().stringWidth(languages[i + m_listRow]) >> 1,
					m_rowY, Graphics.TOP | Graphics.LEFT);

			// Rows stack one font height apart from the top of the box.
			m_rowY += Font.getDefaultFont().getHeight();
		}

		// A down arrow appears while rows remain below the window. With 5 names, 4 visible rows
		// and m_listRow 0 one row is hidden.
		if (m_rowCount - (m_visibleRows + m_listRow) > 0) {
			g.drawImage(SudokuData.downArrowImage, getWidth() - m_listMargin - m_listBorder * 2,
					m_listY + m_listBoxHeight - m_listInset * 2, Graphics.BOTTOM | Graphics.RIGHT);
		}

		// The up arrow needs both a scrolled window and a selection past the first row.
		if (m_listRow > 0 && m_selectedLanguage != 0) {
			g.drawImage(SudokuData.upArrowImage, getWidth() - m_listMargin - m_listBorder * 2,
					m_listY + m_listInset * 2, Graphics.TOP | Graphics.RIGHT);
		}

		m_languageListReady = true;
	}

	/**
	 * Fills m_languages and works out how many rows fit above the command bar after removing
	 * padding and inset on both sides.
	 */
	private void updateLanguageList() {

		m_languages = null;

		m_languages = new String[] { "English", "Italian", "Spanish", "German", "French" };

		m_listAreaHeight = m_layoutHeight - m_commandBar.height;
		// (2 + 1) * 2 removes 6 pixels. A layout height of 205 with a 20-pixel bar leaves 179,
		// which fits 11 rows of a 16-pixel font.
		m_listAreaHeight -= (m_listPadding + m_listInset) * 2;
		m_visibleRows = m_listAreaHeight / Font.getDefaultFont().getHeight();

		// With more room than names all rows show, so with 5 names 11 becomes 5.
		if (m_visibleRows > m_languages.length) {
			m_visibleRows = m_languages.length;
			return;
		}
		// When the room exactly equals the name count, one row is kept hidden so the list has
		// something to scroll.
		if (m_visibleRows == m_languages.length) {
			m_visibleRows = m_languages.length - 1;
		}
	}

	/**
	 * Builds the screen for a chosen menu action and stores the action as the new state. On the
	 * help menu only page actions are honoured; everywhere else the action code picks which screen
	 * to build.
	 */
	public final void onMenuSelect(int iIndex, String iTargetLabel,
			int iAction) {

		// On the help menu, page actions 20 to 27 keep only a Back command. The page id then
		// becomes the state, and paintScreen draws it through drawHelpText.
		if (m_state == SCREEN_HELP) {
			// Page ids come from the help row built by createMenuItems. Their pages are drawn
			// later by drawHelpText from m_state.
			switch (iAction) {
			case 20:
			case 21:
			case 22:
			case 23:
			case 24:
			case 25:
			case 26:
			case 27:
				navigator.reset();
				clearWidgets();
				m_commandBar.setTexts(Messages.translate("keyBack"), "");
				addWidget(m_commandBar);
				break;
			default:
				break;
			}

			// Help pages draw the helper sprite, so it is loaded whatever the action was.
			initSprite();
		} else {

			switch (iAction) {
			case SCREEN_MAIN:
				clearWidgets();
				navigator.reset();
				showScreen(SCREEN_MAIN);
				// Set here as well as at the end of the method, where the same value is stored
				// again.
				m_state = SCREEN_MAIN;
				break;

			case SCREEN_LEVEL:
				// Digit images are loaded when the level menu opens so that they are ready when a
				// game starts from SCREEN_INFO.
				if (m_gridStyle == null) {
					m_gridStyle = SudokuData.loadGridStyle();
				}

				if (m_gridStyle.equalsIgnoreCase("Sport")) {
					loadNumberImages("casino");
				} else if (m_gridStyle.equalsIgnoreCase("Space")) {
					loadNumberImages("casino");
				} else if (m_gridStyle.equalsIgnoreCase("Chalk")) {
					loadNumberImages("normal");
				}

				clearWidgets();
				navigator.reset();
				m_commandBar.setTexts(Messages.translate("keyBack"), Messages.translate("keySelect"));
				addWidget(m_commandBar);
				showScreen(SCREEN_LEVEL);
				break;
			case SCREEN_ADMIN:
				clearWidgets();
				showScreen(SCREEN_ADMIN);
				break;
			case SCREEN_STYLE:
				// iIndex is the chosen row in the style menu. The style is saved at once and the
				// style menu is shown again.
				if (iIndex == 0) {
					m_gridStyle = "Sport";
				} else if (iIndex == 1) {
					m_gridStyle = "Space";
				} else if (iIndex == 2) {
					m_gridStyle = "Chalk";
				}
				SudokuData.saveGridStyle(m_gridStyle, this);
				scheduleRepaint(500);
				clearWidgets();
				showScreen(SCREEN_STYLE);
				break;
			case SCREEN_HELP:
				scheduleRepaint(100);
				navigator.reset();
				clearWidgets();
				showScreen(SCREEN_HELP);
				break;
			case SCREEN_SETTINGS:
				m_languageListReady = false;
				clearWidgets();
				showScreen(SCREEN_SETTINGS);
				break;
			case SCREEN_INFO: {
				initSprite();
				scheduleRepaint(300);
				// The game number field sits 10 pixels below the speech box, and the random
				// checkbox sits 4 pixels below the field.
				int textBoxY = m_imgBalloon.getHeight() + 10;
				// Width left beside the figure and balloon tail. With a width of 176, a 60-wide
				// figure and a 12-wide tail this is 100.
				m_inputWidth = getWidth() - m_balloonImage.getWidth()
						- m_imgBalloonTail.getWidth() - 4;
				clearWidgets();
				navigator.reset();
				// The hint allowance is chosen by comparing against translated labels. The labels
				// built by createMenuItems must therefore be in the current language, or no branch
				// matches and hintAllowance keeps its old value.
				if (iTargetLabel.equals(Messages.translate("keyEasy"))) {
					SudokuData.hintAllowance = 20;
				} else if (iTargetLabel.equals(Messages.translate("keyMedium"))) {
					SudokuData.hintAllowance = 15;
				} else if (iTargetLabel.equals(Messages.translate("keyHard"))) {
					SudokuData.hintAllowance = 10;
				} else if (iTargetLabel.equals(Messages.translate("keyVHard"))) {
					SudokuData.hintAllowance = 5;
				} else if (iTargetLabel.equals(Messages.translate("keyBrainbox"))) {
					SudokuData.hintAllowance = 0;
				}
				// Widget order matters here: the game field is added first and the checkbox
				// second, so they become widgets 0 and 1.
				m_commandBar.setTexts(Messages.translate("keyBack"), Messages.translate("keyStartGame"));
				InputField gameField;
				(gameField = new InputField(this, "", Messages.translate("keyGame"), m_inputWidth, 2))
						.setPosition(getWidth() / 2 - m_imgBalloon.getWidth() / 2 + 4, textBoxY);
				SelectField randomField;
				(randomField = new SelectField(this, null, m_inputWidth, true))
						.setPosition(getWidth() / 2 - m_imgBalloon.getWidth() / 2 + 4,
								textBoxY + gameField.getItemHeight() + 4);
				randomField.addItem(Messages.translate("keyRandom"));
				addWidget(gameField);
				addWidget(randomField);
				addWidget(m_commandBar);
				// Labels are cached here so that drawGameInfo does not translate them on every
				// frame.
				m_enterIdLabel = Messages.translate("keyEnterID");
				m_hintCountLabel = Messages.translate("keyHintCount");
				break;
			}
			case SCREEN_USERNAME: {
				clearWidgets();
				initSprite();
				// The name field sits 20 pixels below the speech box and is 20 pixels wider than
				// the shared input width.
				int textBoxHeight = m_imgBalloon.getHeight() + 20;
				int textBoxX = getWidth() / 2 - m_imgBalloon.getWidth() / 2;
				m_inputWidth = getWidth() - m_balloonImage.getWidth()
						- m_imgBalloonTail.getWidth() - 4;
				scheduleRepaint(300);
				navigator.reset();
				m_commandBar.setTexts(Messages.translate("keyBack"), Messages.translate("keyOK"));
				InputField playerNameField;
				(playerNameField = new InputField(this, SudokuData.userName,
						Messages.translate("keyUsername"), m_inputWidth + 20, 1048576))
						.setPosition(textBoxX + 4, textBoxHeight);
				// Preselected so that key input goes straight into the name field.
				playerNameField.selected = true;
				addWidget(playerNameField);
				addWidget(m_commandBar);
				break;
			}
			case SCREEN_STATUS:
				// Resets the statistics scroll to its top and clears the recorded label positions
				// before the first drawStatus.
				m_statusScroll = 5;
				m_scoreY = 0;
				m_bestTimeY = 0;
				m_bestGameY = 0;
				m_worstGameY = 0;
				m_currentGameY = 0;
				m_worstTimeY = 0;
				m_hintCountY = 0;
				scheduleRepaint(500);
				// Decides whether drawStatus shows stored records or placeholder zeros.
				m_showStatus = SudokuData.scanCompletedGames();
				clearWidgets();
				navigator.reset();
				navigator.reset();
				m_commandBar.setTexts(Messages.translate("keyBack"), "");
				addWidget(m_commandBar);
				break;
			case SCREEN_SHARE: {
				initSprite();
				int textBoxY = m_imgBalloon.getHeight() + 4;
				m_inputWidth = getWidth() - m_balloonImage.getWidth()
						- m_imgBalloonTail.getWidth() - 4;
				scheduleRepaint(300);
				navigator.reset();
				clearWidgets();
				navigator.reset();
				// On the share screen the phone field is widget 0 and the game number is widget 1.
				// paintScreen reads getWidget(1) for SCREEN_SHARE.
				m_phoneField = new InputField(this, "", Messages.translate("keyCLI"), m_inputWidth + 15, 3);
				// Limits the phone number to 14 characters, and the game number field below it to
				// 3.
				m_phoneField.maxLength = 14;
				m_phoneField.setPosition(getWidth() / 2 - m_imgBalloon.getWidth() / 2 + 4, textBoxY);
				addWidget(m_phoneField);
				m_gameNumberField = new InputField(this, "", Messages.translate("keyGame"), 60, 2);
				m_gameNumberField.maxLength = 3;
				m_gameNumberField.setPosition(getWidth() / 2 - m_imgBalloon.getWidth() / 2 + 4,
						textBoxY + m_phoneField.getItemHeight() + 2);
				addWidget(m_gameNumberField);
				m_commandBar.setTexts(Messages.translate("keyBack"), Messages.translate("keyShare"));
				addWidget(m_commandBar);
				break;
			}
			case SCREEN_DELETE_ALL: {
				clearBackground();
				// Both delete actions ask first; the answer is handled in onPopupResult under the
				// same state.
				showPopup(Messages.translate("keyWarning"), Messages.translate("keyDeleteAll"), 2, 6, true);
				if (SudokuData.memoryTier == 1) {
					popup.setLayout(SudokuData.fillColor, getWidth(), getHeight(), true, true);
					break;
				}
				StandaloneResourceLoader.getInstance();
				Image background = ImageCache.loadImage(SudokuMIDlet.instance.m_imagePath + "/bgImage.png");
				StandaloneResourceLoader.getInstance();
				popup.setImages(background,
						ImageCache.loadImage(SudokuMIDlet.instance.m_imagePath + "/trans.png"),
						getWidth(), getHeight(), true);
				break;
			}
			case SCREEN_DELETE_CHALLENGE: {
				clearBackground();
				showPopup(Messages.translate("keyWarning"), Messages.translate("keyDeleteChallenge"), 2, 6, true);
				if (SudokuData.memoryTier == 1) {
					popup.setLayout(SudokuData.fillColor, getWidth(), getHeight(), true, true);
					break;
				}
				StandaloneResourceLoader.getInstance();
				Image background = ImageCache.loadImage(SudokuMIDlet.instance.m_imagePath + "/bgImage.png");
				StandaloneResourceLoader.getInstance();
				popup.setImages(background,
						ImageCache.loadImage(SudokuMIDlet.instance.m_imagePath + "/trans.png"),
						getWidth(), getHeight(), true);
				break;
			}
			// Action 13 builds only a command bar with Help and OK texts.
			case 13:
				initSprite();
				clearWidgets();
				navigator.reset();
				m_commandBar.setTexts(Messages.translate("keyHelp"), Messages.translate("keyOK"));
				addWidget(m_commandBar);
				break;
			case SCREEN_ABOUT: {
				m_aboutVisible = true;
				navigator.reset();
				clearWidgets();
				navigator.reset();
				m_commandBar.setTexts(Messages.translate("keyBack"), "");
				addWidget(m_commandBar);

				String name = "Sudoku v" + SudokuData.appVersion;
				String rights = SudokuData.vendorName + " (c) " + "2007";
				String[] data = { name, rights };

				// The About data is rebuilt on every visit from SudokuData.appVersion and
				// SudokuData.vendorName.
				m_aboutScreen = new AboutScreen(data, this, 0);
				break;
			}
			case SCREEN_GAMING:
				// A game index of -1 means no game is in progress, so Resume shows an error
				// instead of the board.
				if (SudokuData.currentGame.gameIndex == -1) {
					m_noGamePending = true;
					clearBackground();
					showPopup(Messages.translate("keyError"), Messages.translate("keyNoGameText"), 1, 1, true);
					if (SudokuData.memoryTier == 1) {
						popup.setLayout(SudokuData.fillColor, getWidth(), getHeight(), true, true);
						break;
					}
					StandaloneResourceLoader.getInstance();
					Image background = ImageCache.loadImage(SudokuMIDlet.instance.m_imagePath + "/bgImage.png");
					StandaloneResourceLoader.getInstance();
					popup.setImages(background,
							ImageCache.loadImage(SudokuMIDlet.instance.m_imagePath + "/trans.png"),
							getWidth(), getHeight(), true);
					break;
				}

				if (m_gridStyle == null) {
					m_gridStyle = SudokuData.loadGridStyle();
				}

				scheduleRepaint(300);
				clearBackground();
				initSprite();

				if (m_gridStyle.equalsIgnoreCase("Sport")) {
					loadNumberImages("casino");
				} else if (m_gridStyle.equalsIgnoreCase("Space")) {
					loadNumberImages("casino");
				} else if (m_gridStyle.equalsIgnoreCase("Chalk")) {
					loadNumberImages("normal");
				}
				System.gc();

				m_commandBar.setTexts(Messages.translate("keyExit"), Messages.translate("keyMore"));
				addWidget(m_commandBar);

				// The running game's own hint limit becomes the allowance checked by the star key.
				SudokuData.hintAllowance = SudokuData.currentGame.hintLimit;

				// Resuming passes reset false, so the saved board is kept.
				startGame(SudokuData.currentGame.gameIndex, false);
				break;
			case SCREEN_GRID_STYLE:
				if (m_gridStyle == null) {
					m_gridStyle = SudokuData.loadGridStyle();
				}

				// Preselects the row of the saved style: 0 for "Sport", 1 for "Space", 2 for
				// "Chalk".
				if (m_gridStyle.equalsIgnoreCase("Sport")) {
					navigator.selectedRow = 0;
					navigator.focusIndex = 0;
				} else if (m_gridStyle.equalsIgnoreCase("Space")) {
					navigator.selectedRow = 1;
					navigator.focusIndex = 1;
				} else if (m_gridStyle.equalsIgnoreCase("Chalk")) {
					navigator.selectedRow = 2;
					navigator.focusIndex = 2;
				}
				// Makes onBackEvent return to settings; the shown screen is SCREEN_STYLE, whose
				// own back branch also returns to settings.
				m_styleFromSettings = true;
				clearWidgets();
				showScreen(SCREEN_STYLE);
				break;
			case SCREEN_LANGUAGE:
				scheduleRepaint(500);
				clearWidgets();
				navigator.reset();
				m_commandBar.setTexts(Messages.translate("keyBack"), Messages.translate("keySelect"));
				addWidget(m_commandBar);
				// Row counts depend on the command bar height, so they are worked out only after
				// the bar is set up.
				updateLanguageList();
				break;
			default:
				break;
			}
		}
		// Every action becomes the new state, including help page ids 20 to 27. That is how
		// paintScreen and onKeyEvent know a help page is open.
		m_state = iAction;
	}

	/**
	 * Hands the navigator its three strip images from one folder and then lets the garbage
	 * collector reclaim the temporary strings.
	 */
	private void loadStripImages() {
		String folder = "/StripImagesNoShare";
		StandaloneResourceLoader.getInstance();
		navigator.setBigStripImage(ImageCache.loadImage(SudokuMIDlet.instance.m_imagePath + folder
				+ "/bigStripImage.png"));
		StandaloneResourceLoader.getInstance();
		navigator.setMediumStripImage(ImageCache.loadImage(SudokuMIDlet.instance.m_imagePath + folder
				+ "/medStripImage.png"));
		StandaloneResourceLoader.getInstance();
		navigator.setSmallStripImage(ImageCache.loadImage(SudokuMIDlet.instance.m_imagePath + folder
				+ "/smallStripImage.png"));
		System.gc();
	}

	/**
	 * Rebuilds a screen's widgets: it ensures a background, resets the navigator, fills menu rows
	 * for screens 0 to 5, sets up the command bar and stores the screen as the new state.
	 */
	private void showScreen(int incomingScreen) {
		m_menuShown = true;

		// A missing background is replaced by the solid fill when SudokuData.memoryTier is 1, or
		// by bgImage.png otherwise.
		if (backgroundImage == null) {
			if (SudokuData.memoryTier == 1) {
				m_fillBackground = true;
			} else {
				StandaloneResourceLoader.getInstance();
				setBackground(ImageCache.loadImage(SudokuMIDlet.instance.m_imagePath + "/bgImage.png"),
						0);
			}
		}

		clearWidgets();

		navigator.reset();

		m_commandBar.visible = true;

		// Menu screens repaint after 100 ms and all others after 1000 ms; the language and name
		// branches below set their own delays as well.
		if (incomingScreen == SCREEN_HELP) {
			scheduleRepaint(100);
		} else if (incomingScreen == SCREEN_ADMIN) {
			scheduleRepaint(100);
		} else if (incomingScreen == SCREEN_SETTINGS) {
			m_languageListReady = false;
			scheduleRepaint(100);
		} else if (incomingScreen == SCREEN_STYLE) {
			scheduleRepaint(100);
		} else if (incomingScreen == SCREEN_LEVEL) {
			scheduleRepaint(100);
		} else if (incomingScreen == SCREEN_MAIN) {
			scheduleRepaint(100);
		} else {
			scheduleRepaint(1000);
		}

		if ((incomingScreen != SCREEN_LANGUAGE) && (incomingScreen != SCREEN_USERNAME)) {
			// screens without a menu row end up in the catch
			try {
				for (int i = 0; i < m_menuRows[incomingScreen].length; i++) {
					navigator.addItem(m_menuRows[incomingScreen][i]);
				}
			} catch (Exception e) {
			}
		}

		// Only the main menu gets Exit on its left soft key; other menu screens get Back.
		if (incomingScreen == SCREEN_MAIN) {

			m_aboutVisible = false;

			m_commandBar.setTexts(Messages.translate("keyExit"),
					Messages.translate("keySelect"));

			addWidget(m_commandBar);

		} else if (incomingScreen == SCREEN_LANGUAGE) {

			// The language screen undoes the navigator fill and command bar set up above and
			// builds its own.
			scheduleRepaint(500);

			clearWidgets();

			navigator.reset();

			m_commandBar.setTexts(Messages.translate("keyBack"), Messages.translate("keySelect"));

			addWidget(m_commandBar);

			updateLanguageList();

			repaint();

		} else if (incomingScreen == SCREEN_USERNAME) {

			// The name screen needs the balloon images for its layout, so the sprite images are
			// loaded first.
			initSprite();

			int textBoxHeight = m_imgBalloon.getHeight() + 20;

			int textBoxX = getWidth() / 2 - m_imgBalloon.getWidth() / 2;

			m_inputWidth = getWidth() - m_balloonImage.getWidth()
					- m_imgBalloonTail.getWidth() - 4;

			scheduleRepaint(500);

			navigator.reset();

			m_commandBar.setTexts(Messages.translate("keyBack"), Messages
					.translate("keyOK"));

			InputField playerNameField;
			(playerNameField = new InputField(this,
					SudokuData.userName, Messages
							.translate("keyUsername"),
					m_inputWidth + 20, 1048576)).setPosition(textBoxX + 4, textBoxHeight);

			playerNameField.selected = true;

			addWidget(playerNameField);

			addWidget(m_commandBar);

		} else {

			m_commandBar.setTexts(Messages.translate("keyBack"),
					Messages.translate("keySelect"));

			addWidget(m_commandBar);
		}

		// The state is stored last, after widgets exist, so a paint never sees the new state
		// without its widgets.
		m_state = incomingScreen;

		repaint();
	}

	/**
	 * Accepts a text only when no challenge is already pending and the game is not showing a quit
	 * or game-over popup. The payload must contain "|". For "abc|xyz" the sender is "abc" and the
	 * game data is "xyz". Synchronized with getChallengeData and getSenderName, which read
	 * m_pendingText.
	 */
	public final synchronized void setIncomingMessage(TextMessage msg) {
		if (null != msg) {
			// Only the first valid message is kept; later ones are dropped until this one is
			// cleared by a null call.
			if (m_pendingText == null && !m_blockIncoming) {
				String text = msg.getPayloadText();
				if (text != null && text.indexOf("|") >= 0) {
					// Stored before parsing because getChallengeData reads m_pendingText.
					m_pendingText = text;
					Game challenge = new Game();
					// Any runtime failure while parsing rejects the message instead of
					// propagating.
					try {
						challenge.parse(getChallengeData());
					} catch (RuntimeException e) {
						challenge = null;
					}
					// The game index must lie in 0 to gameCount - 1; otherwise the text is dropped
					// so that another message can be accepted.
					if (challenge != null && challenge.gameIndex >= 0
							&& challenge.gameIndex < SudokuData.gameCount) {
						this.m_incomingMessage = msg;
						SudokuData.challengeGame = challenge;
					} else {
						m_pendingText = null;
					}
				}
			}
		} else {
			// A null message clears the pending challenge, which also ends the first branch in
			// onPopupResult.
			m_pendingText = null;
		}
		System.gc();
	}

	/**
	 * Returns the share form held by the base canvas; returnToCanvas sets it to null.
	 */
	public final ShareForm getScreenHandle() {
		return shareForm;
	}

	/**
	 * Handles the random checkbox on SCREEN_INFO and SCREEN_SHARE: checking it hides the game
	 * number field and fills it with a random number.
	 */
	public final void onWidgetChanged(Widget widget) {
		switch (m_state) {
		case SCREEN_INFO:
		case SCREEN_SHARE: {
			// A changed widget restarts the marquee text from its first character.
			m_marqueeOffset = 0;
			// The select field is recognised by its toString value, so other widgets, such as the
			// input fields, are ignored.
			if (widget.toString().compareTo("KCSelectField") == 0) {
				SelectField randomField = (SelectField) widget;
				InputField gameField;
				(gameField = (InputField) getWidget(0)).visible = !randomField.isChecked(0);
				// A hidden field still keeps a value, so selecting later starts the random game.
				if (false == gameField.visible) {
					Random generator;
					(generator = new Random()).setSeed(System.currentTimeMillis());
					// nextInt(499) gives 0 to 498, so the game number is 1 to 499.
					gameField.text = String.valueOf(generator.nextInt(499) + 1);
				}
			}
			break;
		}
		default:
			break;
		}
	}

	/**
	 * Drops the share form, shows this canvas again and sends one up key to the navigator before
	 * repainting.
	 */
	public final void returnToCanvas() {

		shareForm = null;

		BaseCanvas.display.setCurrent(this);

		System.gc();

		navigator.handleKey(UiUtil.upKey);

		repaint();
	}

	/**
	 * Handles back from any screen. Open hint or options overlays are closed first; otherwise back
	 * leaves help pages for the help menu, asks before quitting the main menu or a game, and
	 * returns every other screen to its parent.
	 */
	public final void onBackEvent(int row, int screen) {
		m_hintTextY = m_columnInset;
		// Helper images are released on every back, so screens that draw the sprite call
		// initSprite again.
		clearImages();
		m_languageListReady = false;
		if ((!m_hintVisible) && (!m_optionsVisible)) {
			// Any help page returns to the help menu with its text scrolled back to the top.
			if (m_state >= SCREEN_HELP_INTRO) {
				m_helpScroll = 4;
				scheduleRepaint(100);
				navigator.reset();
				clearWidgets();
				showScreen(SCREEN_HELP);
			} else {
				switch (m_state) {
				case SCREEN_MAIN: {
					// The main menu does not quit directly; the popup answer in onPopupResult
					// decides.
					m_quitPending = true;
					clearBackground();
					showPopup(Messages.translate("keyWarning"), Messages.translate("keyGameQuit"), 1, 6, true);
					if (SudokuData.memoryTier == 1) {
						popup.setLayout(SudokuData.fillColor, getWidth(), getHeight(), true, true);
						break;
					}
					StandaloneResourceLoader.getInstance();
					Image background = ImageCache.loadImage(SudokuMIDlet.instance.m_imagePath + "/bgImage.png");
					StandaloneResourceLoader.getInstance();
					popup.setImages(background,
							ImageCache.loadImage(SudokuMIDlet.instance.m_imagePath + "/trans.png"),
							getWidth(), getHeight(), true);
					break;
				}
				case SCREEN_LEVEL:
				case SCREEN_SETTINGS:
				case SCREEN_SHARE:
					clearWidgets();
					showScreen(SCREEN_MAIN);
					break;
				case SCREEN_STYLE:
				case SCREEN_USERNAME:
					clearWidgets();
					showScreen(SCREEN_SETTINGS);
					break;
				case SCREEN_INFO:
					clearWidgets();
					showScreen(SCREEN_LEVEL);
					break;
				case SCREEN_ABOUT:
					navigator.reset();
					clearWidgets();
					showScreen(SCREEN_MAIN);
					break;
				case SCREEN_GAMING: {
					// Blocks incoming challenges while the quit question is open, so a challenge
					// popup cannot replace it.
					m_gameQuitPending = true;
					m_blockIncoming = true;
					clearBackground();
					showPopup(Messages.translate("keyWarning"), Messages.translate("keyGameQuit"), 1, 6, true);
					if (SudokuData.memoryTier == 1) {
						popup.setLayout(SudokuData.fillColor, getWidth(), getHeight(), true, true);
						break;
					}
					StandaloneResourceLoader.getInstance();
					Image background = ImageCache.loadImage(SudokuMIDlet.instance.m_imagePath + "/bgImage.png");
					StandaloneResourceLoader.getInstance();
					popup.setImages(background,
							ImageCache.loadImage(SudokuMIDlet.instance.m_imagePath + "/trans.png"),
							getWidth(), getHeight(), true);
					break;
				}
				// m_styleFromSettings sends back to settings. Otherwise back goes to the
				// main menu.
				case SCREEN_GRID_STYLE:
					if (m_styleFromSettings) {
						clearWidgets();
						showScreen(SCREEN_SETTINGS);
						m_styleFromSettings = false;
						break;
					}
					clearWidgets();
					showScreen(SCREEN_MAIN);
					break;
				// Leaving the language list resets its selection and scroll, and saves the choice
				// only when it differs from the stored language.
				case SCREEN_LANGUAGE:
					m_languageListReady = false;
					m_selectedLanguage = 0;
					m_listRow = 0;

					if (!SudokuData.language.equals(m_languageCode)) {

						// Any open popup is dismissed so that the saving dialog can show.
						dismissPopup(-1, true);

						if (SudokuData.memoryTier == 1) {
							String title = Messages.translate("keySaving");
							String text = Messages.translate("keySaving");
							StandaloneResourceLoader.getInstance();
							showDialog(title, text, null,
									ImageCache.loadImage(SudokuMIDlet.instance.m_imagePath + "/saving.png"),
									null, 10);
						} else {
							String title = Messages.translate("keySaving");
							String text = Messages.translate("keySaving");
							StandaloneResourceLoader.getInstance();
							Image trans = ImageCache.loadImage(SudokuMIDlet.instance.m_imagePath + "/trans.png");
							StandaloneResourceLoader.getInstance();
							Image saving = ImageCache.loadImage(SudokuMIDlet.instance.m_imagePath + "/saving.png");
							StandaloneResourceLoader.getInstance();
							showDialog(title, text, trans, saving,
									ImageCache.loadImage(SudokuMIDlet.instance.m_imagePath + "/bgImage.png"),
									10);
						}

						SudokuData.saveLanguage(m_languageCode, this);

						// Menu labels are rebuilt in the new language. onMenuSelect's level
						// matching compares against translated labels, so stale labels would break
						// it.
						createMenuItems();
					}

					clearWidgets();
					showScreen(SCREEN_SETTINGS);
					break;
				// Other screens go back to the screen the caller names when row is 0 or more, and
				// to the main menu otherwise.
				default:
					clearWidgets();
					m_statusScroll = 5;
					if (row >= 0) {
						showScreen(screen);
						break;
					}
					showScreen(SCREEN_MAIN);
					break;
				}
			}
			System.gc();
			return;
		}
		// With an overlay open, back only closes it; initSprite reloads the helper images that
		// clearImages released.
		m_optionsVisible = false;
		m_hintVisible = false;
		initSprite();
	}

	/**
	 * Sends a game's description to the given number, but only when that game is finished. The
	 * game number is one-based, so "12" shares index 11.
	 */
	public final void onShareRequested(String gameNumber, String address) {
		int gameIndex;
		if (true == SudokuData.loadGame(gameIndex = Integer.parseInt(gameNumber) - 1).isFinished()) {
			m_state = SCREEN_MAIN;
			SmsSender.sendText(this, address, SudokuData.describeGame(gameIndex));
			returnToCanvas();
			clearWidgets();
			showScreen(SCREEN_MAIN);
			repaint();
		}
	}

	/**
	 * True only when both share fields hold text; their contents are not checked here.
	 */
	private boolean isShareInputValid() {
		if (m_gameNumberField.text.equals("")) {
			return false;
		}
		if (m_phoneField.text.equals("")) {
			return false;
		}
		return true;
	}

	/**
	 * A row index of 0 or more is a menu choice and goes to onMenuSelect; a negative index means
	 * select was pressed outside a menu, and m_state decides what it does.
	 */
	private void handleSelect(int iIndex, String iTargetLabel, int iAction, int iScreen) {
		if (iIndex >= 0) {
			onMenuSelect(iIndex, iTargetLabel, iAction);
			return;
		}
		switch (m_state) {
		case SCREEN_INFO: {
			InputField theGameNumber;
			// An empty game number does nothing. A number greater than gameCount also falls
			// through without a popup.
			if ((theGameNumber = (InputField) getWidget(0)).text.length() > 0) {
				int gameIndex;
				// The check compares the one-based number with gameCount, so with 500 games "500"
				// is accepted as index 499 and "501" is rejected.
				if ((gameIndex = Integer.parseInt(theGameNumber.text) - 1) + 1 <= SudokuData.gameCount) {
					// A number equal to SudokuData.pendingCount is refused, matching the
					// invalid-id text that drawGameInfo shows for it.
					if (gameIndex + 1 == SudokuData.pendingCount) {
						break;
					}
					// m_selectedGame is set by drawGameInfo. A finished game asks before starting
					// again, using the keyResetGame2 text.
					if (m_selectedGame != null) {
						if (m_selectedGame.isFinished()) {
							clearBackground();
							showPopup(Messages.translate("keyWarning"), Messages.translate("keyResetGame2"), 2, 6, true);
							if (SudokuData.memoryTier == 1) {
								StandaloneResourceLoader.getInstance();
								ImageCache.loadImage(SudokuMIDlet.instance.m_imagePath + "/trans.png");
								popup.setLayout(SudokuData.fillColor, getWidth(), getHeight(), true, true);
								break;
							}
							StandaloneResourceLoader.getInstance();
							Image background = ImageCache.loadImage(SudokuMIDlet.instance.m_imagePath + "/bgImage.png");
							StandaloneResourceLoader.getInstance();
							popup.setImages(background,
									ImageCache.loadImage(SudokuMIDlet.instance.m_imagePath + "/trans.png"),
									getWidth(), getHeight(), true);
							break;
						}
						// With no game in progress the typed puzzle starts at once with a reset.
						if (SudokuData.currentGame.gameIndex == -1) {
							navigator.levelsAction = true;
							if (m_gridStyle == null) {
								m_gridStyle = SudokuData.loadGridStyle();
							}
							SudokuData.referenceGame = null;
							clearBackground();
							initSprite();
							System.gc();
							startGame(gameIndex, true);
							break;
						}
						// Another game is in progress, so the player is asked before replacing it;
						// a 0x2 answer in onPopupResult then starts the typed game.
						clearBackground();
						showPopup(Messages.translate("keyWarning"), Messages.translate("keyResetGame"), 2, 6, true);
						if (SudokuData.memoryTier == 1) {
							StandaloneResourceLoader.getInstance();
							ImageCache.loadImage(SudokuMIDlet.instance.m_imagePath + "/trans.png");
							popup.setLayout(SudokuData.fillColor, getWidth(), getHeight(), true, true);
							break;
						}
						StandaloneResourceLoader.getInstance();
						Image background = ImageCache.loadImage(SudokuMIDlet.instance.m_imagePath + "/bgImage.png");
						StandaloneResourceLoader.getInstance();
						popup.setImages(background,
								ImageCache.loadImage(SudokuMIDlet.instance.m_imagePath + "/trans.png"),
								getWidth(), getHeight(), true);
						break;
					}
					// Same choice as above when drawGameInfo has not loaded a game yet.
					if (SudokuData.currentGame.gameIndex == -1) {
						navigator.levelsAction = true;
						SudokuData.referenceGame = null;
						clearBackground();
						initSprite();
						System.gc();
						startGame(gameIndex, true);
						break;
					}
					clearBackground();
					showPopup(Messages.translate("keyWarning"), Messages.translate("keyResetGame"), 2, 6, true);
					if (SudokuData.memoryTier == 1) {
						popup.setLayout(SudokuData.fillColor, getWidth(), getHeight(), true, true);
						break;
					}
					StandaloneResourceLoader.getInstance();
					Image background = ImageCache.loadImage(SudokuMIDlet.instance.m_imagePath + "/bgImage.png");
					StandaloneResourceLoader.getInstance();
					popup.setImages(background,
							ImageCache.loadImage(SudokuMIDlet.instance.m_imagePath + "/trans.png"),
							getWidth(), getHeight(), true);
				}
				return;
			}
			break;
		}
		case SCREEN_USERNAME: {
			InputField playerNameField;
			// An empty name is refused with a warning popup; a 0x1 answer rebuilds this screen.
			if ((playerNameField = (InputField) getWidget(0)).text.equals("")) {
				clearBackground();
				showPopup(Messages.translate("keyUserNameEmpty"), Messages.translate("keyUserNameEmptyTxt"), 2, 1, true);
				if (SudokuData.memoryTier == 1) {
					popup.setLayout(SudokuData.fillColor, getWidth(), getHeight(), true, true);
					return;
				}
				StandaloneResourceLoader.getInstance();
				Image background = ImageCache.loadImage(SudokuMIDlet.instance.m_imagePath + "/bgImage.png");
				StandaloneResourceLoader.getInstance();
				popup.setImages(background,
						ImageCache.loadImage(SudokuMIDlet.instance.m_imagePath + "/trans.png"),
						getWidth(), getHeight(), true);
				return;
			}
			// The typed name is stored and saved before returning to settings.
			SudokuData.userName = playerNameField.text;
			SudokuData.saveUserName(this);
			showScreen(SCREEN_SETTINGS);
			return;
		}
		case SCREEN_CHALLENGE:
			if (SudokuData.currentGame.gameIndex != -1) {
				clearBackground();
				initSprite();
				System.gc();
				startGame(SudokuData.currentGame.gameIndex, false);
				return;
			}
			break;
		case SCREEN_SHARE:
			// Share sends only when both fields hold text; onShareRequested then checks that the
			// game is finished.
			if (isShareInputValid()) {
				onShareRequested(m_gameNumberField.text, m_phoneField.text);
				return;
			}
			break;
		case SCREEN_GAMING:
			// Select on the board only requests the options overlay; the next non-digit key opens
			// it.
			m_optionsRequested = true;
			return;
		case SCREEN_LANGUAGE:
			// Ignored until the list has been drawn once, so m_languages and m_selectedLanguage
			// are set up.
			if (m_languageListReady) {
				String l;
				if ((l = m_languages[m_selectedLanguage]).equals("English")) {
					m_languageCode = "en";
				} else if (l.equals("Arabic")) {
					m_languageCode = "ar";
				} else if (l.equals("Bulgarian")) {
					m_languageCode = "bg";
				} else if (l.equals("German")) {
					m_languageCode = "de";
				} else if (l.equals("Spanish")) {
					m_languageCode = "es";
				} else if (l.equals("French")) {
					m_languageCode = "fr";
				} else if (l.equals("Hindi")) {
					m_languageCode = "hi";
				} else if (l.equals("Hungarian")) {
					m_languageCode = "hu";
				} else if (l.equals("Italian")) {
					m_languageCode = "it";
				} else if (l.equals("Dutch")) {
					m_languageCode = "nl";
				} else if (l.equals("Portuguese")) {
					m_languageCode = "pt";
				} else if (l.equals("Russian")) {
					m_languageCode = "ru";
				} else if (l.equals("Turkish")) {
					m_languageCode = "tr";
				} else if (l.equals("Farsi")) {
					m_languageCode = "fa";
				} else if (l.equals("Urdu")) {
					m_languageCode = "ur";
				} else if (l.equals("Simplified Chinese")) {
					m_languageCode = "zs";
				} else if (l.equals("Traditional Chinese")) {
					m_languageCode = "zt";
				} else if (l.equals("Czech")) {
					m_languageCode = "cs";
				} else if (l.equals("Slovak")) {
					m_languageCode = "sk";
				}
				// The bundle is loaded now so that the list and labels redraw in the chosen
				// language; the choice is saved only when leaving through onBackEvent.
				Messages.loadBundle(m_languageCode, "/sudoku/messages.properties");
				showScreen(SCREEN_LANGUAGE);
				return;
			}
			break;
		default:
			// On menu screens, select without a row acts like back; help pages, About and the
			// statistics screen ignore it.
			if (m_state < SCREEN_HELP_INTRO && m_state != SCREEN_ABOUT && m_state != SCREEN_STATUS) {
				onBackEvent(iIndex, iScreen);
			}
			break;
		}
	}

	/**
	 * Entry point for menu and command events; it only forwards to handleSelect.
	 */
	public final void onMenuEvent(int iIndex, String iTargetLabel, int iAction, int iScreen) {
		handleSelect(iIndex, iTargetLabel, iAction, iScreen);
	}

	/**
	 * Creates a menu row whose label is translated once, now, and whose action code is returned by
	 * the navigator when the row is chosen.
	 */
	private ScrollingLabel createMenuItem(String key, int action, int flags) {
		ScrollingLabel item;
		(item = new ScrollingLabel(Messages.translate(key), null, true, action, flags, 0, 0))
				.setLayout(1, getWidth());
		return item;
	}

	/**
	 * Turns m_ruleIndex into overlay state. Results 1 to 3 load their rule text and open the hint
	 * bubble, and any other value closes both overlays.
	 */
	private void showRule() {
		switch (m_ruleIndex) {
		case 1:
			m_ruleContent = "";
			m_optionsVisible = false;
			m_hintVisible = true;
			m_ruleContent = Messages.translate("keySudokuRule1");
			return;
		case 2:
			m_ruleContent = "";
			m_optionsVisible = false;
			m_hintVisible = true;
			m_ruleContent = Messages.translate("keySudokuRule2");
			return;
		case 3:
			m_ruleContent = "";
			m_optionsVisible = false;
			m_hintVisible = true;
			m_ruleContent = Messages.translate("keySudokuRule3");
			return;
		default:
			m_optionsVisible = false;
			m_hintVisible = false;
			return;
		}
	}

	/**
	 * Runs on the logo timer. It ends the splash, reports a message bundle error, loads the saved
	 * games, frees the splash image and opens the main menu.
	 */
	public final void finishLoading() throws Exception {

		m_splashVisible = false;

		// A bundle load error is shown in a popup; loading continues behind it.
		if (null != Messages.getError()) {
			showPopup(Messages.translate("keyError"), Messages.getError(), 1, 1, false);
		}

		SudokuData.loadGameCount();
		SudokuData.loadAll();

		StandaloneResourceLoader.getInstance();
		ImageCache.releaseImage(SudokuMIDlet.instance.m_imagePath + "/splash.png");
		clearBackground();

		showScreen(SCREEN_MAIN);
		System.gc();
	}

	public final void showNotify() {

		// Loading is scheduled only on the first show, and only when the base canvas has no timer
		// yet; later shows do nothing here.
		if ((true == m_firstRun) && (null == timer)) {
			clearWidgets();
			navigator.reset();
			m_firstRun = false;
			m_splashVisible = true;

			// The task keeps its own reference to the canvas and swallows any exception from
			// finishLoading.
			m_logoTimer = new TimerTask() {
				public SudokuCanvas owner = null;

				{
					owner = SudokuCanvas.this;
				}

				public final void run() {
					try {
						owner.finishLoading();
						return;
					} catch (Exception e) {
						return;
					}
				}
			};

			// The splash stays up for 1000 ms before finishLoading runs.
			scheduleTask(m_logoTimer, 1000);
		}
	}

	/**
	 * Handles keys on the board, on help pages, on the statistics screen and in the language list.
	 * It always returns true, and on the board it sets m_cellChanged only for digit keys.
	 */
	public final boolean onKeyEvent(int incomingCode) {

		// The game action is read first, since the cursor moves by action while digits are read
		// from the raw key code.
		int action = getGameAction(incomingCode);

		if (m_state == SCREEN_GAMING) {

			// While a hint is shown, keys scroll it or close it. The up key moves the text down,
			// never past its top position m_columnInset. The down key moves it up only while more
			// text is hidden below.
			if (m_hintVisible) {
				int absCode = Math.abs(incomingCode);
				// Scrollable hint: up moves the text down to at most m_columnInset, down moves it
				// up while m_moreBelow says text remains hidden, and other keys close the bubble.
				if (m_hintScrollable) {
					if (absCode == UiUtil.upKey) {
						m_hintTextY += m_lineHeight;
						m_hintTextY = Math.min(m_hintTextY, m_columnInset);
					} else if (absCode == UiUtil.downKey) {
						if (m_moreBelow) {
							m_hintTextY -= m_lineHeight;
						}
					} else if (absCode != UiUtil.downKey || absCode != UiUtil.upKey) {
						m_hintVisible = false;
						m_hintScrollable = false;
						m_hintTextY = m_columnInset;
					}
				} else {
					// A hint that fits its box closes on any key.
					m_hintVisible = false;
				}
			} else if (m_optionsVisible) {
				// With options open, any key only closes them.
				m_optionsVisible = false;
			} else if (!m_optionsVisible && !m_hintVisible) {
				m_hintVisible = false;
				this.m_lastKeyCode = incomingCode;
				// KEY_NUM0 to KEY_NUM9 give 0 to 9; other keys give values outside that range and
				// fall through.
				m_digit = incomingCode - KEY_NUM0;

				if (m_digit >= 0 && m_digit <= 9) {
					// setCell's result picks the rule message. showRule() shows texts 1 to 3 and hides
					// the overlay for 0.
					m_ruleIndex = SudokuData.setCell(m_cursorCol, m_cursorRow, (byte) m_digit, 0, false);
					showRule();
					m_cellChanged = true;
					return true;
				}

				// Set by select on the board; this key, not being a digit, opens the options
				// overlay.
				if (m_optionsRequested) {
					m_optionsVisible = true;
					m_optionsRequested = false;
				}

				if (incomingCode == KEY_STAR) {

					m_optionsVisible = false;

					// Layer 1 holds the value the hint reveals and layer 0 the value on the board.
					// If they already match, the star key does nothing visible.
					m_hintValue = SudokuData.getCell(m_cursorCol, m_cursorRow, 1);

					m_cellValue = SudokuData.getCell(m_cursorCol, m_cursorRow, 0);

					// hintAllowance holds the hint allowance of the running game (20, 15, 10, 5 or
					// 0 by level). Once hintsUsed reaches it, only the limit message is shown.
					if (SudokuData.currentGame.hintsUsed < SudokuData.hintAllowance) {

						m_hintLimitReached = false;
						m_hintFailed = false;

						if (m_cellValue != m_hintValue) {
							// The high bit is stripped before the value is written. A setCell
							// result of 0 counts as one used hint; any other result shows the
							// no-hints message.
							if (SudokuData.setCell(m_cursorCol, m_cursorRow,
									(byte) (m_hintValue & 0x7f), 0, false) == 0) {
								m_hintVisible = true;
								SudokuData.currentGame.useHint();
								m_cellChanged = true;
								m_ruleIndex = 0;
								repaint();
								// Forces the board to repaint with the revealed value before the
								// hint bubble opens.
								serviceRepaints();
								m_hintFailed = false;
							} else {
								m_hintVisible = true;
								m_hintFailed = true;
							}
						}
					} else {
						// The allowance is used up, so only the no-help message is shown and no
						// cell changes.
						m_hintLimitReached = true;
						m_optionsVisible = false;
						m_hintVisible = true;
					}
				}

				// The pound key closes both overlays.
				if (incomingCode == KEY_POUND) {
					m_optionsVisible = false;
					m_hintVisible = false;
				}

				// Cursor moves are clamped to 0 to 8; moving right at column 8 stays at 8.
				if (action == RIGHT) {
					m_optionsVisible = false;
					m_cursorCol = Math.min(m_cursorCol + 1, 8);
				} else if (action == LEFT) {
					m_optionsVisible = false;
					m_cursorCol = Math.max(0, m_cursorCol - 1);
				} else if (action == UP) {
					m_optionsVisible = false;
					m_cursorRow = Math.max(0, m_cursorRow - 1);
				} else if (action == DOWN) {
					m_optionsVisible = false;
					m_cursorRow = Math.min(m_cursorRow + 1, 8);
				} else if (action == FIRE) {
					m_optionsVisible = false;
				}
				// Any key that is not a digit clears the flag, so checkComplete sees a change only
				// right after a digit.
				m_cellChanged = false;
				return true;
			}
		} else {
			// Help scrolling by one line. With a 16-pixel font, down takes 4 to -12 to -28, and up
			// takes -12 back to min(4, 4) = 4.
			if (m_state >= SCREEN_HELP_INTRO) {
				int absCode;
				if ((absCode = Math.abs(incomingCode)) == UiUtil.upKey) {
					m_helpScroll += m_lineHeight;
					m_helpScroll = Math.min(m_helpScroll, 4);
				} else if (absCode == UiUtil.downKey && m_moreBelow) {
					m_helpScroll -= m_lineHeight;
				}
				m_cellChanged = false;
				return true;
			}
			// Statistics scrolling works the same way, with 5 as the top.
			if (m_state == SCREEN_STATUS) {
				int absCode;
				if ((absCode = Math.abs(incomingCode)) == UiUtil.upKey) {
					m_statusScroll += m_lineHeight;
					m_statusScroll = Math.min(m_statusScroll, 5);
				} else if (absCode == UiUtil.downKey && m_moreBelow) {
					m_statusScroll -= m_lineHeight;
				}
				m_cellChanged = false;
				return true;
			}
			// Moving the selection scrolls the window only at its edges. With 4 visible rows,
			// m_listRow 0 and selection 3, down makes m_listRow 1 and selection 4.
			if (m_state == SCREEN_LANGUAGE) {
				int absCode;
				if ((absCode = Math.abs(incomingCode)) == UiUtil.upKey) {
					if (m_selectedLanguage > 0) {
						if (m_listRow == m_selectedLanguage) {
							m_listRow--;
						}
						m_selectedLanguage--;
					}
				} else if (absCode == UiUtil.downKey) {
					if (m_selectedLanguage < m_languages.length - 1) {
						if (m_selectedLanguage == m_listRow + m_visibleRows - 1) {
							m_listRow++;
						}
						m_selectedLanguage++;
					}
				} else if (absCode == UiUtil.fireKey && m_languageListReady) {
					m_state = SCREEN_LANGUAGE;
					// The negative row index makes handleSelect skip onMenuSelect and apply the
					// highlighted language.
					onMenuEvent(-17, "", 17, 17);
				}
				m_cellChanged = false;
				return true;
			}
		}
		m_cellChanged = false;
		return true;
	}

	/**
	 * Draws hint or rule text paragraph by paragraph inside the hint box, scrolled by m_hintTextY.
	 * It sets m_hintScrollable and m_moreBelow when the text runs past the box.
	 */
	private void drawHintText(Graphics g, String title) {
		boolean hasMore = true;
		String text = title;
		// The text area is the hint box's height minus 10, starting at m_columnInset.
		int boxHeight = m_hintImage.getHeight() - 10;
		int width = m_hintImage.getWidth();
		int nextParagraphStart = 0;
		int textY = m_hintTextY;
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipH = g.getClipHeight();
		int clipW = g.getClipWidth();
		boolean overflow = false;

		while (hasMore == true) {
			int paragraphBreak;
			// Paragraphs are split at "\r\n". For "ab\r\ncd" the first pass draws "ab" and
			// continues at 4, the second draws "cd" and continues at 8, and the third finds 6 < 8
			// and stops.
			if ((paragraphBreak = text.indexOf("\r\n", nextParagraphStart)) < 0) {
				// No more line breaks in the string.
				paragraphBreak = text.length();
			}

			// Text in zt, zh or zs is wrapped by character through drawWrappedChars; other
			// languages are wrapped through drawTextBlock.
			if (paragraphBreak >= nextParagraphStart) {
				g.setClip(12, m_columnInset, width, boxHeight);
				if (!SudokuData.language.substring(0, 2).equals("zt")
						&& !SudokuData.language.substring(0, 2).equals("zh")
						&& !SudokuData.language.substring(0, 2).equals("zs")) {
					textY = UiUtil.drawTextBlock(text.substring(nextParagraphStart, paragraphBreak),
							g, 12, textY, width - 5, Graphics.LEFT);
				} else {
					textY = UiUtil.drawWrappedChars(text.substring(nextParagraphStart, paragraphBreak),
							g, 12, textY, width - 5, Graphics.LEFT);
				}
				g.setClip(clipX, clipY, clipW, clipH);
			} else {
				hasMore = false;
			}

			// Text reaching within 2 pixels of the box bottom turns on scrolling for the rest of
			// this hint.
			if (textY >= m_columnInset + boxHeight - 2) {
				overflow = true;
				m_hintScrollable = true;
			}
			// Skips the two characters of the "\r\n" break.
			nextParagraphStart = paragraphBreak + 2;
		}
		// m_moreBelow is read by onKeyEvent, which lets the down key scroll only while text is still
		// hidden below.
		m_moreBelow = overflow;
	}

	/**
	 * Draws the hint box, the helper figure and the next sprite frame. Frame 3 jumps to frame 4
	 * one time in four and to frame 5 otherwise; any other frame advances with nextFrame.
	 */
	private void drawSpeechBubble(Graphics g) {
		StandaloneResourceLoader.getInstance();
		Image hintBox = ImageCache.loadImage(SudokuMIDlet.instance.m_imagePath + "/hintBox.png");
		// The hint box's bottom edge sits half its height below the screen centre, lifted by the
		// command bar height.
		int centerY = getHeight() / 2;
		StandaloneResourceLoader.getInstance();
		g.drawImage(hintBox, 6,
				centerY + ImageCache.loadImage(SudokuMIDlet.instance.m_imagePath + "/hintBox.png")
						.getHeight() / 2 - m_commandBar.height, Graphics.BOTTOM | Graphics.LEFT);
		g.drawImage(m_balloonImage, getWidth() - m_balloonImage.getWidth(),
				getHeight() - (m_balloonImage.getHeight() + m_commandBar.height), Graphics.TOP | Graphics.LEFT);

		if (m_mouthSprite.getFrame() == 3) {
			m_rand.setSeed(System.currentTimeMillis());
			m_randInt = m_rand.nextInt(4);
			if (m_randInt == 0) {
				m_mouthSprite.setFrame(4);
			} else {
				m_mouthSprite.setFrame(5);
			}
		} else {
			m_mouthSprite.nextFrame();
		}
		m_mouthSprite.paint(g);
	}

	/**
	 * Draws the speech box, its outline and the tail image. It also stores the outline corners
	 * used by the helper screens.
	 */
	private void drawBalloonFrame(Graphics g) {

		// The box is centred horizontally, and its top uses the same width-based offset as its
		// left edge.
		g.drawImage(m_imgBalloon, getWidth() / 2 - m_imgBalloon.getWidth() / 2,
				getWidth() / 2 - m_imgBalloon.getWidth() / 2, Graphics.TOP | Graphics.LEFT);

		g.setColor(0);

		m_balloonLeft = getWidth() / 2 - m_imgBalloon.getWidth() / 2;
		m_balloonTop = getWidth() / 2 - m_imgBalloon.getWidth() / 2;
		m_balloonRight = getWidth() / 2 + m_imgBalloon.getWidth() / 2;
		m_balloonRightTop = getWidth() / 2 - m_imgBalloon.getWidth() / 2;
		m_balloonBottom = m_imgBalloon.getHeight() + 3;
		// The bottom edge is drawn in two pieces, leaving a gap between m_arrowLeft and
		// m_arrowRight where the tail image is drawn.
		m_arrowLeft = getWidth() - m_balloonImage.getWidth() - m_imgBalloonTail.getWidth() / 2 + 1;
		m_arrowRight = getWidth() - m_balloonImage.getWidth() + m_imgBalloonTail.getWidth() / 2 - 11;

		// Border
		g.drawLine(m_balloonLeft, m_balloonTop, m_balloonRight, m_balloonRightTop);
		g.drawLine(m_balloonLeft, m_balloonTop, m_balloonLeft, m_balloonBottom);
		g.drawLine(m_balloonRight, m_balloonRightTop, m_balloonRight, m_balloonBottom);
		g.drawLine(m_balloonLeft, m_balloonBottom, m_arrowLeft, m_balloonBottom);
		g.drawLine(m_arrowRight, m_balloonBottom, m_balloonRight, m_balloonBottom);
		g.drawImage(m_imgBalloonTail, getWidth() - m_balloonImage.getWidth() - m_imgBalloonTail.getWidth() / 2,
				m_imgBalloon.getHeight() + (getWidth() / 2 - m_imgBalloon.getWidth() / 2), Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * Draws the help page named by m_state inside the speech balloon, scrolled by m_helpScroll,
	 * with scroll arrows and the animated helper. It sets m_moreBelow for onKeyEvent.
	 */
	private void drawHelpText(Graphics g) {
		// Each paint schedules the next one 300 ms later, which keeps the sprite animating while a
		// help page is open.
		scheduleRepaint(300);
		String helpText = "";
		drawBalloonFrame(g);
		switch (m_state) {
		case 20:
			helpText = Messages.translate("keyIntroTxt");
			break;
		case 21:
			helpText = Messages.translate("keyGameRulesTxt");
			break;
		case 22:
			helpText = Messages.translate("keyGetStartTxt");
			break;
		case 23:
			helpText = Messages.translate("keyHintsTxt");
			break;
		case 24:
			helpText = Messages.translate("keyControlsTxt");
			break;
		case 25:
			helpText = Messages.translate("keySmsTxt");
			break;
		case 26:
			helpText = Messages.translate("keyScoringTxt");
			break;
		case 27:
			helpText = Messages.translate("keyHlpChallengeTxt");
			break;
		default:
			break;
		}
		boolean hasMore = true;
		int nextParagraphStart = 0;
		// Text width leaves 10 pixels on the left and 5 on the right of the current clip.
		int textWidth = g.getClipWidth() - 10 - 5;
		int textY = this.m_helpScroll;
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipH = g.getClipHeight();
		int clipW = g.getClipWidth();
		int areaWidth = g.getClipWidth() - 10;
		m_helpTextHeight = m_imgBalloon.getHeight() - 7;
		boolean overflow = false;

		// Render the entire page.
		while (hasMore == true) {
			int paragraphBreak;
			if ((paragraphBreak = helpText.indexOf("\r\n", nextParagraphStart)) < 0) {
				// No more line breaks in the string.
				paragraphBreak = helpText.length();
			}

			if (paragraphBreak >= nextParagraphStart) {
				// Text is clipped to the area from y 8 to the bottom of the speech box.
				g.setClip(0, 8, areaWidth, m_helpTextHeight);
				// Text in ar, ur or fa is drawn with the VCENTER anchor; zt, zh and zs use
				// character wrapping, and the rest uses word wrapping.
				if (!SudokuData.language.substring(0, 2).equals("ar")
						&& !SudokuData.language.substring(0, 2).equals("ur")
						&& !SudokuData.language.substring(0, 2).equals("fa")) {
					if (!SudokuData.language.substring(0, 2).equals("zt")
							&& !SudokuData.language.substring(0, 2).equals("zh")
							&& !SudokuData.language.substring(0, 2).equals("zs")) {
						textY = UiUtil.drawTextBlock(helpText.substring(nextParagraphStart, paragraphBreak),
								g, 10, textY, textWidth, Graphics.LEFT);
					} else {
						textY = UiUtil.drawWrappedChars(helpText.substring(nextParagraphStart, paragraphBreak),
								g, 10, textY, textWidth, Graphics.LEFT);
					}
				} else {
					textY = UiUtil.drawTextBlock(helpText.substring(nextParagraphStart, paragraphBreak),
							g, 10, textY, textWidth, Graphics.VCENTER);
				}
				g.setClip(clipX, clipY, clipW, clipH);
			} else {
				hasMore = false;
			}

			// Any paragraph ending past the text area bottom enables the down arrow and the down
			// key.
			if (textY >= m_helpTextHeight) {
				overflow = true;
			}
			nextParagraphStart = paragraphBreak + 2;
		}
		if (true == overflow) {
			g.drawImage(SudokuData.downArrowImage, areaWidth, m_helpTextHeight + 6, Graphics.BOTTOM | Graphics.RIGHT);
		}
		// The up arrow appears once the text has been scrolled from its top offset of 4.
		if (this.m_helpScroll < 4) {
			g.drawImage(SudokuData.upArrowImage, areaWidth, m_balloonTop + 6, Graphics.TOP | Graphics.RIGHT);
		}
		m_moreBelow = overflow;
		g.drawImage(m_balloonImage, getWidth() - m_balloonImage.getWidth(),
				getHeight() - (m_balloonImage.getHeight() + m_commandBar.height), Graphics.TOP | Graphics.LEFT);
		if (m_mouthSprite.getFrame() == 3) {
			m_rand.setSeed(System.currentTimeMillis());
			m_randInt = m_rand.nextInt(4);
			if (m_randInt == 0) {
				m_mouthSprite.setFrame(4);
			} else {
				m_mouthSprite.setFrame(5);
			}
		} else {
			m_mouthSprite.nextFrame();
		}
		m_mouthSprite.paint(g);
	}

	/**
	 * Shows details of the game typed into widget 0 on SCREEN_INFO: an invalid-id warning, or its
	 * score, status, elapsed time and hints used. It also stores the loaded game in
	 * m_selectedGame.
	 */
	private void drawGameInfo(Graphics g) {
		InputField gameField;
		(gameField = (InputField) getWidget(0)).maxLength = 3;
		// An empty field shows the enter-id prompt instead.
		if (gameField.text.length() > 0) {
			int gameIndex = Integer.parseInt(gameField.text) - 1;
			if (gameField.text.length() > 0) {
				// Numbers above gameCount or equal to pendingCount show the invalid-id warning.
				if (gameIndex + 1 > SudokuData.gameCount || gameIndex + 1 == SudokuData.pendingCount) {
					drawMarquee(g, Messages.translate("keyInvalidGameID"), 10, m_imgBalloon.getHeight() / 2 - 30,
							"Normal");
				}
				if (gameIndex >= 0 && gameIndex < SudokuData.gameCount) {
					Game game = SudokuData.loadGame(gameIndex);
					m_selectedGame = game;
					m_infoLine = Messages.translate("keyScore") + ": " + String.valueOf(game.getScore());
					drawMarquee(g, m_infoLine, 10, 24, "Normal");
					m_infoLine = Messages.translate("keyGameStatus") + ": ";
					// Finished wins over paused; otherwise the game is paused only if it is the
					// current one, and new in every other case.
					if (game.isFinished()) {
						m_infoLine = m_infoLine + Messages.translate("keyGameFinished");
					} else if (gameIndex == SudokuData.currentGame.gameIndex) {
						m_infoLine = m_infoLine + Messages.translate("keyPaused");
					} else {
						m_infoLine = m_infoLine + Messages.translate("keyNew");
					}
					// Lines are spaced by font height minus 2. With a 16-pixel font the status
					// line sits at 38, the time at 52 and the hints line at 66.
					int statusY = 24 + (g.getFont().getHeight() - 2);
					drawMarquee(g, m_infoLine, 10, statusY, "Normal");
					int timeY;
					// The time and hint lines are drawn only while they stay above the bottom
					// margin of the clip.
					if ((timeY = statusY + (g.getFont().getHeight() - 2))
							< g.getClipHeight() - UiUtil.getLineHeight() - g.getFont().getHeight()) {
						m_infoLine = Messages.translate("keyTimeElapsed") + ": "
								+ UiUtil.formatDuration(game.getElapsedTime());
						drawMarquee(g, m_infoLine, 10, timeY, "Normal");
						int hintsY;
						if ((hintsY = timeY + (g.getFont().getHeight() - 2))
								< g.getClipHeight() - UiUtil.getLineHeight() - g.getFont().getHeight()) {
							drawMarquee(g, m_hintCountLabel + ": " + String.valueOf(game.hintsUsed), 10, hintsY,
									"Normal");
						}
					}
				}
			}
			return;
		}
		drawMarquee(g, m_enterIdLabel + " ... !", 10, m_imgBalloon.getHeight() / 2 - 30, "Noraml");
	}

	/**
	 * Draws one line of text that scrolls sideways when UiUtil.truncateWithDots reports a positive
	 * result, or statically otherwise; a y of 0 is drawn at 20. Each call advances m_marqueeOffset
	 * by one.
	 */
	private void drawMarquee(Graphics g, String text, int x, int y, String style) {
		g.setColor(0);
		int textY;
		if (y == 0) {
			textY = 20;
		} else {
			textY = y;
		}
		int overflow = UiUtil.truncateWithDots(g, getWidth() - 20, text);
		String padded;
		// Four spaces separate the end of the text from its start while it scrolls.
		char[] chars = new char[(padded = text + "    ").length()];
		padded.getChars(0, padded.length(), chars, 0);
		if (m_marqueeOffset >= chars.length) {
			m_marqueeOffset = 0;
		}
		if (overflow > 0) {
			// Rotates the padded text. For "abc" padded to "abc    " and an offset of 2 this gives
			// "c    ab".
			String rotated = padded.substring(m_marqueeOffset) + padded.substring(0, m_marqueeOffset);
			g.setClip(x, textY, getWidth() - 20, g.getFont().getHeight());
			if (style.equals("KC")) {
				UiUtil.drawOutlinedString(g, rotated, x, textY, 0, 16777215, Graphics.TOP | Graphics.LEFT);
			} else {
				g.drawString(rotated, x, textY, Graphics.TOP | Graphics.LEFT);
			}
			// The clip is reset to the full screen, not to the caller's clip.
			g.setClip(0, 0, getWidth(), getHeight());
		} else if (style.equals("KC")) {
			UiUtil.drawOutlinedString(g, padded, x, textY, 0, 16777215, Graphics.TOP | Graphics.LEFT);
		} else {
			g.drawString(padded, x, textY, Graphics.TOP | Graphics.LEFT);
		}
		m_marqueeOffset++;
	}

	/**
	 * Draws the translated score label in capitals, paragraph by paragraph, from y and stores in
	 * m_scoreY the y where the text ended so that drawStatus can put the value there.
	 */
	private void drawScoreLabel(Graphics g, int y, int x) {
		g.setColor(0);
		String label = Messages.translate("keyScore").toUpperCase();
		boolean hasMore = true;
		int nextParagraphStart = 0;
		int width = g.getClipWidth() - 10;
		while (hasMore == true) {
			int paragraphBreak;
			if ((paragraphBreak = label.indexOf("\r\n", nextParagraphStart)) < 0) {
				paragraphBreak = label.length();
			}
			if (paragraphBreak >= nextParagraphStart) {
				if (!SudokuData.language.substring(0, 2).equals("zt")
						&& !SudokuData.language.substring(0, 2).equals("zh")
						&& !SudokuData.language.substring(0, 2).equals("zs")) {
					y = UiUtil.drawTextBlock(label.substring(nextParagraphStart, paragraphBreak), g, x, y, width, Graphics.LEFT);
				} else {
					y = UiUtil.drawWrappedChars(label.substring(nextParagraphStart, paragraphBreak), g, x, y, width, Graphics.LEFT);
				}
			} else {
				hasMore = false;
			}
			this.m_scoreY = y;
			nextParagraphStart = paragraphBreak + 2;
		}
	}

	/**
	 * Same paragraph drawing as drawScoreLabel for the best time label; the end y goes to
	 * m_bestTimeY.
	 */
	private void drawBestTimeLabel(Graphics g, int y, int x) {
		g.setColor(0);
		String label = Messages.translate("keyBestTime").toUpperCase();
		boolean hasMore = true;
		int nextParagraphStart = 0;
		int width = g.getClipWidth() - 10;
		while (hasMore == true) {
			int paragraphBreak;
			if ((paragraphBreak = label.indexOf("\r\n", nextParagraphStart)) < 0) {
				paragraphBreak = label.length();
			}
			if (paragraphBreak >= nextParagraphStart) {
				if (!SudokuData.language.substring(0, 2).equals("zt")
						&& !SudokuData.language.substring(0, 2).equals("zh")
						&& !SudokuData.language.substring(0, 2).equals("zs")) {
					y = UiUtil.drawTextBlock(label.substring(nextParagraphStart, paragraphBreak), g, x, y, width, Graphics.LEFT);
				} else {
					y = UiUtil.drawWrappedChars(label.substring(nextParagraphStart, paragraphBreak), g, x, y, width, Graphics.LEFT);
				}
			} else {
				hasMore = false;
			}
			this.m_bestTimeY = y;
			nextParagraphStart = paragraphBreak + 2;
		}
	}

	/**
	 * Same paragraph drawing for the best game label; the end y goes to m_bestGameY.
	 */
	private void drawBestGameLabel(Graphics g, int y, int x) {
		g.setColor(0);
		String label = Messages.translate("keyBestGame").toUpperCase();
		boolean hasMore = true;
		int nextParagraphStart = 0;
		int width = g.getClipWidth() - 10;
		while (hasMore == true) {
			int paragraphBreak;
			if ((paragraphBreak = label.indexOf("\r\n", nextParagraphStart)) < 0) {
				paragraphBreak = label.length();
			}
			if (paragraphBreak >= nextParagraphStart) {
				if (!SudokuData.language.substring(0, 2).equals("zt")
						&& !SudokuData.language.substring(0, 2).equals("zh")
						&& !SudokuData.language.substring(0, 2).equals("zs")) {
					y = UiUtil.drawTextBlock(label.substring(nextParagraphStart, paragraphBreak), g, x, y, width, Graphics.LEFT);
				} else {
					y = UiUtil.drawWrappedChars(label.substring(nextParagraphStart, paragraphBreak), g, x, y, width, Graphics.LEFT);
				}
			} else {
				hasMore = false;
			}
			this.m_bestGameY = y;
			nextParagraphStart = paragraphBreak + 2;
		}
	}

	/**
	 * Same paragraph drawing for the worst game label; the end y goes to m_worstGameY.
	 */
	private void drawWorstGameLabel(Graphics g, int y, int x) {
		g.setColor(0);
		String label = Messages.translate("keyWorstGame").toUpperCase();
		boolean hasMore = true;
		int nextParagraphStart = 0;
		int width = g.getClipWidth() - 10;
		while (hasMore == true) {
			int paragraphBreak;
			if ((paragraphBreak = label.indexOf("\r\n", nextParagraphStart)) < 0) {
				paragraphBreak = label.length();
			}
			if (paragraphBreak >= nextParagraphStart) {
				if (!SudokuData.language.substring(0, 2).equals("zt")
						&& !SudokuData.language.substring(0, 2).equals("zh")
						&& !SudokuData.language.substring(0, 2).equals("zs")) {
					y = UiUtil.drawTextBlock(label.substring(nextParagraphStart, paragraphBreak), g, x, y, width, Graphics.LEFT);
				} else {
					y = UiUtil.drawWrappedChars(label.substring(nextParagraphStart, paragraphBreak), g, x, y, width, Graphics.LEFT);
				}
			} else {
				hasMore = false;
			}
			this.m_worstGameY = y;
			nextParagraphStart = paragraphBreak + 2;
		}
	}

	/**
	 * Same paragraph drawing for the current game label; the end y goes to m_currentGameY.
	 */
	private void drawCurrentGameLabel(Graphics g, int y, int x) {
		g.setColor(0);
		String label = Messages.translate("keyCurrentGame").toUpperCase();
		boolean hasMore = true;
		int nextParagraphStart = 0;
		int width = g.getClipWidth() - 10;
		while (hasMore == true) {
			int paragraphBreak;
			if ((paragraphBreak = label.indexOf("\r\n", nextParagraphStart)) < 0) {
				paragraphBreak = label.length();
			}
			if (paragraphBreak >= nextParagraphStart) {
				if (!SudokuData.language.substring(0, 2).equals("zt")
						&& !SudokuData.language.substring(0, 2).equals("zh")
						&& !SudokuData.language.substring(0, 2).equals("zs")) {
					y = UiUtil.drawTextBlock(label.substring(nextParagraphStart, paragraphBreak), g, x, y, width, Graphics.LEFT);
				} else {
					y = UiUtil.drawWrappedChars(label.substring(nextParagraphStart, paragraphBreak), g, x, y, width, Graphics.LEFT);
				}
			} else {
				hasMore = false;
			}
			this.m_currentGameY = y;
			nextParagraphStart = paragraphBreak + 2;
		}
	}

	/**
	 * Same paragraph drawing for the worst time label; the end y goes to m_worstTimeY.
	 */
	private void drawWorstTimeLabel(Graphics g, int y, int x) {
		g.setColor(0);
		String label = Messages.translate("keyWorstTime").toUpperCase();
		boolean hasMore = true;
		int nextParagraphStart = 0;
		int width = g.getClipWidth() - 10;
		while (hasMore == true) {
			int paragraphBreak;
			if ((paragraphBreak = label.indexOf("\r\n", nextParagraphStart)) < 0) {
				paragraphBreak = label.length();
			}
			if (paragraphBreak >= nextParagraphStart) {
				if (!SudokuData.language.substring(0, 2).equals("zt")
						&& !SudokuData.language.substring(0, 2).equals("zh")
						&& !SudokuData.language.substring(0, 2).equals("zs")) {
					y = UiUtil.drawTextBlock(label.substring(nextParagraphStart, paragraphBreak), g, x, y, width, Graphics.LEFT);
				} else {
					y = UiUtil.drawWrappedChars(label.substring(nextParagraphStart, paragraphBreak), g, x, y, width, Graphics.LEFT);
				}
			} else {
				hasMore = false;
			}
			this.m_worstTimeY = y;
			nextParagraphStart = paragraphBreak + 2;
		}
	}

	/**
	 * Same paragraph drawing for the hint count label; the end y goes to m_hintCountY.
	 */
	private void drawHintCountLabel(Graphics g, int y, int x) {
		g.setColor(0);
		String label = Messages.translate("keyHintCount").toUpperCase();
		boolean hasMore = true;
		int nextParagraphStart = 0;
		int width = g.getClipWidth() - 10;
		while (hasMore == true) {
			int paragraphBreak;
			if ((paragraphBreak = label.indexOf("\r\n", nextParagraphStart)) < 0) {
				paragraphBreak = label.length();
			}
			if (paragraphBreak >= nextParagraphStart) {
				if (!SudokuData.language.substring(0, 2).equals("zt")
						&& !SudokuData.language.substring(0, 2).equals("zh")
						&& !SudokuData.language.substring(0, 2).equals("zs")) {
					y = UiUtil.drawTextBlock(label.substring(nextParagraphStart, paragraphBreak), g, x, y, width, Graphics.LEFT);
				} else {
					y = UiUtil.drawWrappedChars(label.substring(nextParagraphStart, paragraphBreak), g, x, y, width, Graphics.LEFT);
				}
			} else {
				hasMore = false;
			}
			this.m_hintCountY = y;
			nextParagraphStart = paragraphBreak + 2;
		}
	}

	/**
	 * Draws the statistics panel as a column of label and value pairs scrolled by m_statusScroll.
	 * Each value is drawn at the y where its label ended, and the next label starts one font
	 * height lower.
	 */
	private void drawStatus(Graphics g) {
		int statusY = this.m_statusScroll;
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipH = g.getClipHeight();
		int clipW = g.getClipWidth();
		// The panel is inset 5 pixels on every side and ends above the command bar.
		g.setClip(5, 5, getWidth() - 10, getHeight() - m_commandBar.height - 10);
		g.setColor(0);
		g.drawImage(m_dimImage, 0, 0, Graphics.TOP | Graphics.LEFT);
		g.drawRect(5, 5, getWidth() - 11, getHeight() - m_commandBar.height - 11);
		int areaWidth = getWidth() - 10;
		int areaHeight = getHeight() - m_commandBar.height - 13;
		g.setClip(5, 5, areaWidth, areaHeight);

		// The first label starts at m_statusScroll, so scrolling moves the whole column.
		drawScoreLabel(g, statusY, 10);
		int scoreY = this.m_scoreY;
		if (false == m_showStatus) {
			UiUtil.drawOutlinedString(g, "00", 12, scoreY, 3761979, 16777215, Graphics.TOP | Graphics.LEFT);
		} else {
			UiUtil.drawOutlinedString(g, String.valueOf(SudokuData.bestScore), 12, scoreY, 0, 16777215, Graphics.TOP | Graphics.LEFT);
		}

		// Each label starts one font height below the y where the previous label ended; the values
		// are drawn at those same label end points.
		drawBestTimeLabel(g, scoreY + g.getFont().getHeight(), 10);
		int bestTimeY = this.m_bestTimeY;
		if (false == m_showStatus) {
			UiUtil.drawOutlinedString(g, "00.00.00", 12, bestTimeY, 3761979, 16777215, Graphics.TOP | Graphics.LEFT);
		} else {
			UiUtil.drawOutlinedString(g, UiUtil.formatDuration(SudokuData.bestTime), 12, bestTimeY, 0, 65280, Graphics.TOP | Graphics.LEFT);
		}

		drawBestGameLabel(g, bestTimeY + g.getFont().getHeight(), 10);
		int bestGameY = this.m_bestGameY;
		if (false == m_showStatus) {
			UiUtil.drawOutlinedString(g, "00", 12, bestGameY, 3761979, 16777215, Graphics.TOP | Graphics.LEFT);
		} else {
			UiUtil.drawOutlinedString(g, String.valueOf(SudokuData.bestGameIndex + 1), 12, bestGameY, 0, 65280, Graphics.TOP | Graphics.LEFT);
		}

		drawWorstTimeLabel(g, bestGameY + g.getFont().getHeight(), 10);
		int worstTimeY = this.m_worstTimeY;
		if (false == m_showStatus) {
			UiUtil.drawOutlinedString(g, "00.00.00", 12, worstTimeY, 3761979, 16777215, Graphics.TOP | Graphics.LEFT);
		} else {
			UiUtil.drawOutlinedString(g, UiUtil.formatDuration(SudokuData.worstTime), 12, worstTimeY, 0, 16711680, Graphics.TOP | Graphics.LEFT);
		}

		drawWorstGameLabel(g, worstTimeY + g.getFont().getHeight(), 10);
		int worstGameY = this.m_worstGameY;
		if (false == m_showStatus) {
			UiUtil.drawOutlinedString(g, "00", 12, worstGameY, 3761979, 16777215, Graphics.TOP | Graphics.LEFT);
		} else {
			UiUtil.drawOutlinedString(g, String.valueOf(SudokuData.worstGameIndex + 1), 12, worstGameY, 0, 16711680, Graphics.TOP | Graphics.LEFT);
		}

		drawCurrentGameLabel(g, worstGameY + g.getFont().getHeight(), 10);
		int currentGameY = this.m_currentGameY;
		// The current game line does not depend on m_showStatus and shows -1 when no game is in
		// progress.
		if (SudokuData.currentGame.gameIndex == -1) {
			UiUtil.drawOutlinedString(g, String.valueOf(-1), 12, currentGameY, 3761979, 11184810, Graphics.TOP | Graphics.LEFT);
		} else {
			UiUtil.drawOutlinedString(g, String.valueOf(SudokuData.currentGame.gameIndex + 1), 12, currentGameY, 0,
					11184810, Graphics.TOP | Graphics.LEFT);
		}

		drawHintCountLabel(g, currentGameY + g.getFont().getHeight(), 10);
		int hintCountY = this.m_hintCountY;
		if (false == m_showStatus) {
			UiUtil.drawOutlinedString(g, "00", 12, hintCountY, 3761979, 16777215, Graphics.TOP | Graphics.LEFT);
		} else {
			UiUtil.drawOutlinedString(g, String.valueOf(SudokuData.hintCount), 12, hintCountY, 0, 255, Graphics.TOP | Graphics.LEFT);
		}

		boolean overflow = false;
		// The column overflows once the last value starts within one font height of the panel
		// bottom.
		if (hintCountY >= 5 + areaHeight - Font.getDefaultFont().getHeight()) {
			overflow = true;
		}
		if (overflow) {
			g.drawImage(SudokuData.downArrowImage, getWidth() - 10 + m_listMargin, areaHeight + m_listPadding * 2, Graphics.BOTTOM | Graphics.RIGHT);
		}
		if (this.m_statusScroll < 5) {
			g.drawImage(SudokuData.upArrowImage, getWidth() - 10 + m_listMargin, 5 + m_listPadding, Graphics.TOP | Graphics.RIGHT);
		}
		m_moreBelow = overflow;
		g.setClip(clipX, clipY, clipW, clipH);
	}

	/**
	 * Draws the one-based game number at the top left and the current score at the top right.
	 */
	private static void showNumberFooterTitle(Graphics g) {
		UiUtil.drawOutlinedString(g,
				Messages.translate("keyGame") + " " + String.valueOf(SudokuData.currentGame.gameIndex + 1), 5,
				2, 0, 16777215, Graphics.TOP | Graphics.LEFT);
		UiUtil.drawOutlinedString(g,
				Messages.translate("keyScore") + " " + String.valueOf(SudokuData.currentGame.getScore()),
				g.getClipWidth() - 5, 2, 0, 16777215, Graphics.TOP | Graphics.RIGHT);
	}

	/**
	 * True only when a challenge game is stored, a game is in progress, and both have the same
	 * game index.
	 */
	private static boolean isCurrentGame() {
		if (null == SudokuData.referenceGame) {
			return false;
		}

		if (-1 != SudokuData.currentGame.gameIndex) {
			if (SudokuData.currentGame.gameIndex != SudokuData.referenceGame.gameIndex) {
				return false;
			}

			return true;
		}
		return false;
	}

	/**
	 * Paints the style's background, the header, the nine-by-nine grid with cursor highlight and
	 * digit images, and the block lines. It then checks for a finished or lost game and opens the
	 * game-over popup.
	 */
	private void drawBoard(Graphics g) {

		// The board is drawn only for setCell results 0 to 3, the values showRule() knows.
		if (m_ruleIndex == 0 || m_ruleIndex == 1 || m_ruleIndex == 2 || m_ruleIndex == 3) {

			// Board size comes from the clip: 10 pixels less in width, and two header font heights
			// plus 2 less in height.
			int boardWidth = g.getClipWidth() - 10;
			int boardHeight = g.getClipHeight() - (UiUtil.applyFont(g) * 2 + 2);
			int gridTopPoint = 0;

			// Each style paints its own background; "Chalk" reuses bgImage or the solid fill,
			// while "Space" and "Sport" draw their own top and bottom images.
			if (m_gridStyle.equalsIgnoreCase("Chalk")) {
				if (SudokuData.memoryTier == 1) {
					m_fillBackground = true;
				} else {
					StandaloneResourceLoader.getInstance();
					setBackground(
							ImageCache.loadImage(SudokuMIDlet.instance.m_imagePath + "/bgImage.png"),
							0);
				}
				// The grid starts just below one header line; the other styles add 3 pixels.
				gridTopPoint = UiUtil.applyFont(g) + 1;
			} else if (m_gridStyle.equalsIgnoreCase("Space")) {

				g.setColor(0);
				g.fillRect(0, 0, getWidth(), getHeight());
				StandaloneResourceLoader.getInstance();
				Image topImage = ImageCache.loadImage(SudokuMIDlet.instance.m_imagePath + "/spacetop.png");
				int topX = getWidth() / 2;
				StandaloneResourceLoader.getInstance();
				g.drawImage(topImage, topX,
						ImageCache.loadImage(SudokuMIDlet.instance.m_imagePath + "/spacetop.png").getHeight() / 2, Graphics.VCENTER | Graphics.HCENTER);
				StandaloneResourceLoader.getInstance();
				Image bottomImage = ImageCache.loadImage(SudokuMIDlet.instance.m_imagePath + "/spacebot.png");
				int bottomX = getWidth() / 2;
				int height = getHeight();
				StandaloneResourceLoader.getInstance();
				g.drawImage(bottomImage, bottomX,
						height - ImageCache.loadImage(SudokuMIDlet.instance.m_imagePath + "/spacebot.png")
								.getHeight() / 2, Graphics.VCENTER | Graphics.HCENTER);

				gridTopPoint = UiUtil.applyFont(g) + 3;

			} else if (m_gridStyle.equalsIgnoreCase("Sport")) {

				StandaloneResourceLoader.getInstance();
				Image topImage = ImageCache.loadImage(SudokuMIDlet.instance.m_imagePath + "/sporttop.png");
				int topX = getWidth() / 2;
				StandaloneResourceLoader.getInstance();
				g.drawImage(topImage, topX,
						ImageCache.loadImage(SudokuMIDlet.instance.m_imagePath + "/sporttop.png").getHeight() / 2, Graphics.VCENTER | Graphics.HCENTER);
				StandaloneResourceLoader.getInstance();
				Image bottomImage = ImageCache.loadImage(SudokuMIDlet.instance.m_imagePath + "/sportbottom.png");
				int bottomX = getWidth() / 2;
				int height = getHeight();
				StandaloneResourceLoader.getInstance();
				g.drawImage(bottomImage, bottomX,
						height - ImageCache.loadImage(SudokuMIDlet.instance.m_imagePath + "/sportbottom.png")
								.getHeight() / 2, Graphics.VCENTER | Graphics.HCENTER);
				StandaloneResourceLoader.getInstance();
				Image leftImage = ImageCache.loadImage(SudokuMIDlet.instance.m_imagePath + "/sportleft.png");
				StandaloneResourceLoader.getInstance();
				g.drawImage(leftImage, 0,
						ImageCache.loadImage(SudokuMIDlet.instance.m_imagePath + "/sportleft.png").getHeight(), Graphics.TOP | Graphics.LEFT);
				StandaloneResourceLoader.getInstance();
				Image rightImage = ImageCache.loadImage(SudokuMIDlet.instance.m_imagePath + "/sportleft.png");
				int width = getWidth();
				StandaloneResourceLoader.getInstance();
				g.drawImage(rightImage, width,
						ImageCache.loadImage(SudokuMIDlet.instance.m_imagePath + "/sportleft.png").getHeight(), Graphics.TOP | Graphics.RIGHT);

				gridTopPoint = UiUtil.applyFont(g) + 3;
			}

			// Cells are whole pixels. A clip width of 176 gives (176 - 10) / 9 = 18 per cell and a
			// grid 162 wide starting at x 7.
			int cellWidth = boardWidth / 9;
			int cellHeight = boardHeight / 9;
			int gridBorderColor = 4473924;
			int tableRenderHeight = cellHeight * 9;
			int gridWidth = cellWidth * 9;

			// Outside a challenge the header shows the score; in a challenge it shows the points
			// remaining to reach the challenger's score.
			if (false == isCurrentGame()) {
				showNumberFooterTitle(g);
			} else {
				UiUtil.drawOutlinedString(g,
						Messages.translate("keyGame") + " " + String.valueOf(SudokuData.currentGame.gameIndex + 1),
						5, 2, 0, 16777215, Graphics.TOP | Graphics.LEFT);
				// The remaining points are the challenge score minus the current score; they are
				// hidden once the game is lost.
				if (!SudokuData.hasLost()) {
					UiUtil.drawOutlinedString(g,
							Messages.translate("keyRemaining") + " "
									+ String.valueOf(SudokuData.referenceGame.getScore()
											- SudokuData.currentGame.getScore()),
							g.getClipWidth() - 5, 2, 0, 16777215, Graphics.TOP | Graphics.RIGHT);
				}
			}

			// Background of game grid
			if (m_gridStyle.equalsIgnoreCase("Chalk")) {
				g.setColor(gridBorderColor);
			} else if (m_gridStyle.equalsIgnoreCase("Space")) {
				g.setColor(0);
			} else if (m_gridStyle.equalsIgnoreCase("Sport")) {
				g.setColor(3355443);
			}

			// The grid background is filled first, one pixel larger than the cells, so the gaps
			// between rounded cells show it.
			g.fillRect(7, gridTopPoint, gridWidth + 1, tableRenderHeight + 1);

			// Draw table cells, borders and background
			for (int w = 0; w < 9; w++) {

				// The outer loop goes over columns w and the inner loop over rows h, matching
				// getCell's column, row argument order.
				if (m_gridStyle.equalsIgnoreCase("Chalk")) {
					g.setColor(gridBorderColor);
				} else if (m_gridStyle.equalsIgnoreCase("Space")) {
					g.setColor(16777215);
				} else if (m_gridStyle.equalsIgnoreCase("Sport")) {
					g.setColor(16770651);
				}

				for (int h = 0; h < 9; h++) {

					if (m_gridStyle.equalsIgnoreCase("Chalk")) {
						g.setColor(16119260);
					} else if (m_gridStyle.equalsIgnoreCase("Space")) {
						g.setColor(1182804);
					} else if (m_gridStyle.equalsIgnoreCase("Sport")) {
						g.setColor(3355443);
					}

					// Each cell is a rounded rectangle inset one pixel, with corner arcs half the
					// cell size.
					g.fillRoundRect(7 + w * cellWidth + 1, gridTopPoint + h * cellHeight + 1, cellWidth - 2,
							cellHeight - 2, cellWidth * 1 / 2, cellHeight * 1 / 2);

					if (m_gridStyle.equalsIgnoreCase("Chalk")) {
						g.setColor(gridBorderColor);
					} else if (m_gridStyle.equalsIgnoreCase("Space")) {
						g.setColor(16777215);
					} else if (m_gridStyle.equalsIgnoreCase("Sport")) {
						g.setColor(16770651);
					}

					// Highlight Cell
					if (w == m_cursorCol && h == m_cursorRow) {
						// The cursor cell gets the style's highlight colour over its normal fill.
						if (m_gridStyle.equalsIgnoreCase("Chalk")) {
							g.setColor(12174589);
						} else if (m_gridStyle.equalsIgnoreCase("Space")) {
							g.setColor(3368652);
						} else if (m_gridStyle.equalsIgnoreCase("Sport")) {
							g.setColor(10066329);
						}
						g.fillRoundRect(7 + m_cursorCol * cellWidth + 1, gridTopPoint + m_cursorRow * cellHeight + 1,
								cellWidth - 2, cellHeight - 2, cellWidth * 1 / 2, cellHeight * 1 / 2);
					}

					byte tableValue;
					// Layer 0 holds the board; a zero means an empty cell and nothing is drawn.
					if ((tableValue = SudokuData.getCell(w, h, 0)) != 0) {
						Image digitImage;
						// the high bit marks a fixed value of the puzzle
						if ((tableValue & ~0x7f) == -128) {
							if (w == m_cursorCol && h == m_cursorRow) {
								if (m_gridStyle.equalsIgnoreCase("Chalk")) {
									g.setColor(3329330);
								} else if (m_gridStyle.equalsIgnoreCase("Space")) {
									g.setColor(3368652);
								} else if (m_gridStyle.equalsIgnoreCase("Sport")) {
									g.setColor(10066329);
								}
								g.fillRoundRect(7 + m_cursorCol * cellWidth + 1,
										gridTopPoint + m_cursorRow * cellHeight + 1, cellWidth - 2, cellHeight - 2,
										cellWidth * 1 / 2, cellHeight * 1 / 2);
							} else {
								if (m_gridStyle.equalsIgnoreCase("Chalk")) {
									g.setColor(10025880);
								} else if (m_gridStyle.equalsIgnoreCase("Space")) {
									g.setColor(0);
								} else if (m_gridStyle.equalsIgnoreCase("Sport")) {
									g.setColor(0);
								}
								g.fillRoundRect(7 + w * cellWidth + 1, gridTopPoint + h * cellHeight + 1,
										cellWidth - 2, cellHeight - 2, cellWidth * 1 / 2, cellHeight * 1 / 2);
							}
							// A fixed value has its high bit set. Byte 0x85 reads as -123, so &
							// ~0x7f gives -128 and & 0x7f gives 5, which picks m_fixedImages[4].
							digitImage = m_fixedImages[(tableValue & 0x7f) - 1];
							g.setColor(gridBorderColor);
						} else {
							digitImage = m_numberImages[(tableValue & 0x7f) - 1];
						}
						// Digits in rows 3 and 6 are drawn one pixel lower to clear the thicker
						// block line above them.
						if (h != 3 && h != 6) {
							g.drawImage(digitImage, 7 + w * cellWidth + cellWidth / 2,
									gridTopPoint + 1 + h * cellHeight + cellHeight / 2, Graphics.VCENTER | Graphics.HCENTER);
						} else {
							g.drawImage(digitImage, 7 + w * cellWidth + cellWidth / 2,
									gridTopPoint + 2 + h * cellHeight + cellHeight / 2, Graphics.VCENTER | Graphics.HCENTER);
						}
					}

					if (m_gridStyle.equalsIgnoreCase("Chalk")) {
						g.drawLine(7, gridTopPoint + h * cellHeight, 7 + gridWidth, gridTopPoint + h * cellHeight);
					} else if (m_gridStyle.equalsIgnoreCase("Space")) {
						g.setColor(16777215);
						g.drawLine(7, gridTopPoint + h * cellHeight, 7 + gridWidth, gridTopPoint + h * cellHeight);
					} else if (m_gridStyle.equalsIgnoreCase("Sport")) {
						g.setColor(16770651);
						g.drawLine(7, gridTopPoint + h * cellHeight, 7 + gridWidth, gridTopPoint + h * cellHeight);
					}

					// Rows 3 and 6 get a second line one pixel lower in the block colour, which
					// marks the three-by-three boxes.
					if (h == 3 || h == 6) {
						if (m_gridStyle.equalsIgnoreCase("Chalk")) {
							g.setColor(8388608);
							g.drawLine(7, gridTopPoint + h * cellHeight + 1, 7 + gridWidth,
									gridTopPoint + h * cellHeight + 1);
							g.setColor(gridBorderColor);
						} else if (m_gridStyle.equalsIgnoreCase("Space")) {
							g.setColor(3394764);
							g.drawLine(7, gridTopPoint + h * cellHeight + 1, 7 + gridWidth,
									gridTopPoint + h * cellHeight + 1);
							g.setColor(16777215);
						} else if (m_gridStyle.equalsIgnoreCase("Sport")) {
							g.setColor(10079385);
							g.drawLine(7, gridTopPoint + h * cellHeight + 1, 7 + gridWidth,
									gridTopPoint + h * cellHeight + 1);
							g.setColor(16777215);
						}
					}
				}

				if (m_gridStyle.equalsIgnoreCase("Chalk")) {
					g.drawLine(7 + w * cellWidth, gridTopPoint, 7 + w * cellWidth, gridTopPoint + tableRenderHeight);
				} else if (m_gridStyle.equalsIgnoreCase("Space")) {
					g.setColor(16777215);
					g.drawLine(7 + w * cellWidth, gridTopPoint, 7 + w * cellWidth, gridTopPoint + tableRenderHeight);
				} else if (m_gridStyle.equalsIgnoreCase("Sport")) {
					g.setColor(16770651);
					g.drawLine(7 + w * cellWidth, gridTopPoint, 7 + w * cellWidth, gridTopPoint + tableRenderHeight);
				}

				// Columns 3 and 6 get the same second line one pixel to the right.
				if (w == 3 || w == 6) {
					if (m_gridStyle.equalsIgnoreCase("Chalk")) {
						g.setColor(8388608);
						g.drawLine(7 + w * cellWidth + 1, gridTopPoint, 7 + w * cellWidth + 1,
								gridTopPoint + tableRenderHeight);
						g.setColor(gridBorderColor);
					} else if (m_gridStyle.equalsIgnoreCase("Space")) {
						g.setColor(3394764);
						g.drawLine(7 + w * cellWidth + 1, gridTopPoint, 7 + w * cellWidth + 1,
								gridTopPoint + tableRenderHeight);
						g.setColor(16777215);
					} else if (m_gridStyle.equalsIgnoreCase("Sport")) {
						g.setColor(10079385);
						g.drawLine(7 + w * cellWidth + 1, gridTopPoint, 7 + w * cellWidth + 1,
								gridTopPoint + tableRenderHeight);
						g.setColor(16777215);
					}
				}

				// Right vertical line of the board
				g.drawLine(7 + gridWidth, gridTopPoint, 7 + gridWidth, gridTopPoint + tableRenderHeight);
				// Lower horizontal line of the board
				g.drawLine(7, gridTopPoint + tableRenderHeight, 7 + gridWidth, gridTopPoint + tableRenderHeight);
			}

			// "Chalk" outlines the cursor's whole column and row in double lines.
			if (m_gridStyle.equalsIgnoreCase("Chalk")) {
				g.setColor(16711680);
				g.drawRect(7 + m_cursorCol * cellWidth - 1, gridTopPoint - 1, cellWidth + 2, tableRenderHeight + 2);
				g.drawRect(7 + m_cursorCol * cellWidth, gridTopPoint, cellWidth, tableRenderHeight);
				g.drawRect(6, gridTopPoint + m_cursorRow * cellHeight - 1, gridWidth + 2, cellHeight + 2);
				g.drawRect(7, gridTopPoint + m_cursorRow * cellHeight, gridWidth, cellHeight);
				g.setColor(gridBorderColor);
			} else {
				g.setColor(0);
			}

			// A finished board opens the game-over popup: statistics outside a challenge, or the
			// challenge result inside one.
			if (SudokuData.checkComplete(m_cellChanged)) {
				String legendLabel = "";
				String message;
				// Outside a challenge the message lists hints used, elapsed time and score, one
				// per "\r\n" line.
				if (!isCurrentGame()) {
					String hints = legendLabel + Messages.translate("keyHint") + ": "
							+ String.valueOf(SudokuData.currentGame.hintsUsed);
					String time = hints + "\r\n" + Messages.translate("keyTimeElapsed") + ": "
							+ UiUtil.formatDuration(SudokuData.currentGame.getElapsedTime());
					String score = time + "\r\n" + Messages.translate("keyScore") + ": "
							+ String.valueOf(SudokuData.currentGame.getScore());
					message = score + "\r\n" + Messages.translate("keyPlayAgain");
				} else {
					String result = legendLabel + SudokuData.getResultMessage();
					// A won challenge sets m_shareResultPending, so the popup answer and
					// paintScreen send the result back.
					if (SudokuData.hasWon()) {
						m_shareResultPending = true;
					}
					message = result + "\r\n" + Messages.translate("keyPlayAgain");
				}
				// New challenges are held back while the game-over popup is open.
				m_blockIncoming = true;

				clearBackground();

				// paintScreen runs again while the popup is up, so a popup is created only when
				// none exists.
				if (popup == null) {
					showPopup(Messages.translate("keyGameFinished"), message, 3, 6, true);
					if (SudokuData.memoryTier == 1) {
						popup.setLayout(SudokuData.fillColor, getWidth(), getHeight(), true, true);
						return;
					}
					StandaloneResourceLoader.getInstance();
					Image background = ImageCache.loadImage(SudokuMIDlet.instance.m_imagePath + "/bgImage.png");
					StandaloneResourceLoader.getInstance();
					popup.setImages(background,
							ImageCache.loadImage(SudokuMIDlet.instance.m_imagePath + "/trans.png"),
							getWidth(), getHeight(), true);
				}
				return;
			}

			// In a challenge, a lost game is stopped and the result popup is shown the same way.
			if (isCurrentGame()) {
				String legendLabel = "";

				if (SudokuData.hasLost()) {

					SudokuData.currentGame.stop(true);

					String result = legendLabel + SudokuData.getResultMessage();

					String message = result + "\r\n" + Messages.translate("keyPlayAgain");

					m_blockIncoming = true;

					clearBackground();

					if (popup == null) {
						showPopup(Messages.translate("keyGameFinished"), message, 3, 6, true);

						if (SudokuData.memoryTier == 1) {
							popup.setLayout(SudokuData.fillColor, getWidth(), getHeight(), true, true);
							return;
						}
						StandaloneResourceLoader.getInstance();
						Image background = ImageCache.loadImage(SudokuMIDlet.instance.m_imagePath + "/bgImage.png");
						StandaloneResourceLoader.getInstance();
						popup.setImages(background,
								ImageCache.loadImage(SudokuMIDlet.instance.m_imagePath + "/trans.png"),
								getWidth(), getHeight(), true);
					}
				}
			}
		}
	}

	/**
	 * Returns the part of the incoming text after the sender name and its
	 * separator.
	 */
	private synchronized String getChallengeData() {

		String sender = getSenderName();
		String data = null;

		if (null != sender) {
			// The data starts after the separator. For "p|q" the sender is "p", and substring(2)
			// gives "q".
			data = m_pendingText.substring(sender.length() + 1);
		}

		return data;
	}

	/**
	 * Returns the part of the incoming text before the first "|".
	 */
	private synchronized String getSenderName() {

		String sender = null;

		if (m_pendingText != null) {
			// The separator's index is not checked here; setIncomingMessage accepts only text that
			// contains "|".
			sender = m_pendingText.substring(0, m_pendingText.indexOf("|"));
		}

		return sender;
	}

	/**
	 * Draws the splash: background, the gate image centred on the bottom edge, the title above the
	 * gate, the top logo and the tree at SplashScreen.treeX.
	 */
	private void drawSplash(Graphics g) {
		StandaloneResourceLoader.getInstance();
		g.drawImage(ImageCache.loadImage(SudokuMIDlet.instance.m_imagePath + "/bgImage.png"), 0, 0, Graphics.TOP | Graphics.LEFT);
		StandaloneResourceLoader.getInstance();
		g.drawImage(ImageCache.loadImage(SudokuMIDlet.instance.m_imagePath + "/gate.png"),
				getWidth() / 2, getHeight(), Graphics.VCENTER | Graphics.HCENTER);
		StandaloneResourceLoader.getInstance();
		Image title = ImageCache.loadImage(SudokuMIDlet.instance.m_imagePath + "/sudokuTitle.png");
		int titleX = getWidth() / 2;
		int height = getHeight();
		StandaloneResourceLoader.getInstance();
		// The title's bottom sits half its height below the top of the gate.
		int gateTop = height - ImageCache.loadImage(SudokuMIDlet.instance.m_imagePath + "/gate.png").getHeight();
		StandaloneResourceLoader.getInstance();
		g.drawImage(title, titleX,
				gateTop + ImageCache.loadImage(SudokuMIDlet.instance.m_imagePath + "/sudokuTitle.png")
						.getHeight() / 2, Graphics.BOTTOM | Graphics.HCENTER);
		StandaloneResourceLoader.getInstance();
		Image logo = ImageCache.loadImage(SudokuMIDlet.instance.m_imagePath + "/kclogo.png");
		int logoX = getWidth() / 2;
		StandaloneResourceLoader.getInstance();
		g.drawImage(logo, logoX,
				ImageCache.loadImage(SudokuMIDlet.instance.m_imagePath + "/kclogo.png").getHeight() / 2, Graphics.VCENTER | Graphics.HCENTER);
		StandaloneResourceLoader.getInstance();
		g.drawImage(ImageCache.loadImage(SudokuMIDlet.instance.m_imagePath + "/tree.png"),
				SplashScreen.treeX, getHeight(), Graphics.BOTTOM | Graphics.LEFT);
	}

	/**
	 * Paints one frame: splash and fill, the title over menus, any pending challenge work, and
	 * then the current screen. Exceptions are printed and swallowed, and it always returns false.
	 */
	public final boolean paintScreen(Graphics g) {
		try {
			if (m_splashVisible) {
				drawSplash(g);
			}
			// The fill covers only the layout height, not the whole screen.
			if (m_fillBackground) {
				g.setColor(SudokuData.fillColor);
				g.fillRect(0, 0, getWidth(), m_layoutHeight);
				g.setColor(Colors.colorText);
			}
			// The title shows whenever the navigator holds menu rows or the About screen is open.
			if (navigator.items.size() != 0 || m_aboutVisible) {
				StandaloneResourceLoader.getInstance();
				Image title = ImageCache.loadImage(SudokuMIDlet.instance.m_imagePath + "/sudokuTitle.png");
				int titleX = getWidth() / 2;
				StandaloneResourceLoader.getInstance();
				g.drawImage(title, titleX,
						ImageCache.loadImage(SudokuMIDlet.instance.m_imagePath + "/sudokuTitle.png")
								.getHeight() / 2, Graphics.VCENTER | Graphics.HCENTER);
			}
			// Until loading has been scheduled, only the splash and title are drawn.
			if (true == m_firstRun) {
				return true;
			}
			String sender;
			// After a won challenge the sender is blanked so that the challenge popup is not
			// raised again.
			if (m_shareResultPending) {
				sender = "";
			} else {
				sender = getSenderName();
			}
			// The reply is sent from paint once: the current game after a win, otherwise the
			// challenged game's description.
			if (m_pendingMessage) {
				if (m_shareResultPending) {
					SmsSender.sendReply(this, m_incomingMessage, SudokuData.describeCurrentGame());
				} else {
					SmsSender.sendReply(this, m_incomingMessage,
							SudokuData.describeGame(SudokuData.challengeGame.gameIndex));
				}
				m_incomingHandled = true;
				m_pendingMessage = false;
			} else if (m_showingMessage) {
				// Shows the challenge text popup again on each paint while the flag is set.
				showChallenge(false);
			} else if (null != sender && !m_incomingHandled && !m_shareResultPending) {
				// If the player already finished the challenged puzzle, the scores decide the
				// popup: a challenger score at or below the player's shows keyChallengeText, and a
				// higher one shows keyChallengeText2 and sets m_challengeDismiss.
				if (SudokuData.loadGame(SudokuData.challengeGame.gameIndex).isFinished()) {
					if (SudokuData.challengeGame.getScore()
							<= SudokuData.loadGame(SudokuData.challengeGame.gameIndex).getScore()) {
						clearBackground();
						if (popup == null) {
							showPopup(Messages.translate("keyChallengeTitle"),
									sender + " " + Messages.translate("keyChallengeText"), 3, 6, true);
							if (SudokuData.memoryTier == 1) {
								popup.setLayout(SudokuData.fillColor, getWidth(), getHeight(), true, true);
							} else {
								StandaloneResourceLoader.getInstance();
								Image background = ImageCache
										.loadImage(SudokuMIDlet.instance.m_imagePath + "/bgImage.png");
								StandaloneResourceLoader.getInstance();
								popup.setImages(background,
										ImageCache.loadImage(SudokuMIDlet.instance.m_imagePath + "/trans.png"),
										getWidth(), getHeight(), true);
							}
						}
					} else {
						clearBackground();
						if (popup == null) {
							showPopup(Messages.translate("keyChallengeTitle"),
									sender + " " + Messages.translate("keyChallengeText2"), 3, 6, true);
							if (SudokuData.memoryTier == 1) {
								popup.setLayout(SudokuData.fillColor, getWidth(), getHeight(), true, true);
							} else {
								StandaloneResourceLoader.getInstance();
								Image background = ImageCache
										.loadImage(SudokuMIDlet.instance.m_imagePath + "/bgImage.png");
								StandaloneResourceLoader.getInstance();
								popup.setImages(background,
										ImageCache.loadImage(SudokuMIDlet.instance.m_imagePath + "/trans.png"),
										getWidth(), getHeight(), true);
							}
						}
						m_challengeDismiss = true;
					}
				} else {
					// An unfinished puzzle shows the challenge offer, and a running game is
					// stopped with its timer so that it can resume after the answer.
					clearBackground();
					if (popup == null) {
						showPopup(Messages.translate("keyChallengeTitle"),
								sender + " " + Messages.translate("keyChallengeText"), 3, 6, true);
						if (SudokuData.memoryTier == 1) {
							popup.setLayout(SudokuData.fillColor, getWidth(), getHeight(), true, true);
						} else {
							StandaloneResourceLoader.getInstance();
							Image background = ImageCache
									.loadImage(SudokuMIDlet.instance.m_imagePath + "/bgImage.png");
							StandaloneResourceLoader.getInstance();
							popup.setImages(background,
									ImageCache.loadImage(SudokuMIDlet.instance.m_imagePath + "/trans.png"),
									getWidth(), getHeight(), true);
						}
						if (m_state == SCREEN_GAMING) {
							SudokuData.currentGame.stop(true);
							cancelTimer();
							m_resumeAfterChallenge = true;
						}
					}
				}
			}
			// Screens below 20 are drawn by state; every help page is drawn by drawHelpText.
			if (m_state < SCREEN_HELP_INTRO) {
				switch (m_state) {
				case SCREEN_INFO:
					drawBalloonFrame(g);
					g.drawImage(m_balloonImage, getWidth() - m_balloonImage.getWidth(),
							getHeight() - (m_balloonImage.getHeight() + m_commandBar.height), Graphics.TOP | Graphics.LEFT);
					if (m_mouthSprite.getFrame() == 3) {
						m_rand.setSeed(System.currentTimeMillis());
						m_randInt = m_rand.nextInt(4);
						if (m_randInt == 0) {
							m_mouthSprite.setFrame(4);
						} else {
							m_mouthSprite.setFrame(5);
						}
					} else {
						m_mouthSprite.nextFrame();
					}
					m_mouthSprite.paint(g);
					drawGameInfo(g);
					break;
				case SCREEN_USERNAME:
					drawBalloonFrame(g);
					g.drawImage(m_balloonImage, getWidth() - m_balloonImage.getWidth(),
							getHeight() - (m_balloonImage.getHeight() + m_commandBar.height), Graphics.TOP | Graphics.LEFT);
					if (m_mouthSprite.getFrame() == 3) {
						m_rand.setSeed(System.currentTimeMillis());
						m_randInt = m_rand.nextInt(4);
						if (m_randInt == 0) {
							m_mouthSprite.setFrame(4);
						} else {
							m_mouthSprite.setFrame(5);
						}
					} else {
						m_mouthSprite.nextFrame();
					}
					m_mouthSprite.paint(g);
					drawMarquee(g, Messages.translate("keyEnterUserName") + " ... !", 10,
							m_imgBalloon.getHeight() / 2 - 30, "Normal");
					break;
				case SCREEN_STATUS:
					drawStatus(g);
					break;
				case SCREEN_SHARE: {
					drawBalloonFrame(g);
					g.drawImage(m_balloonImage, getWidth() - m_balloonImage.getWidth(),
							getHeight() - (m_balloonImage.getHeight() + m_commandBar.height), Graphics.TOP | Graphics.LEFT);
					m_mouthSprite.paint(g);
					if (m_mouthSprite.getFrame() == 3) {
						m_rand.setSeed(System.currentTimeMillis());
						m_randInt = m_rand.nextInt(4);
						if (m_randInt == 0) {
							m_mouthSprite.setFrame(4);
						} else {
							m_mouthSprite.setFrame(5);
						}
					} else {
						m_mouthSprite.nextFrame();
					}
					m_mouthSprite.paint(g);
					InputField gameField;
					(gameField = (InputField) getWidget(1)).maxLength = 3;
					if (gameField.text.length() > 0) {
						int gameIndex = Integer.parseInt(gameField.text) - 1;
						if (gameField.text.length() > 0) {
							// A valid number that is not finished shows a warning; a finished one
							// or an empty field shows the share prompt.
							if (gameIndex + 1 <= SudokuData.gameCount && gameIndex + 1 != SudokuData.pendingCount) {
								if (false == SudokuData.loadGame(gameIndex).isFinished()) {
									drawMarquee(g, Messages.translate("keyGameNotFinished"), 10,
											m_imgBalloon.getHeight() / 2 - 30, "Normal");
									break;
								}
								drawMarquee(g, Messages.translate("keyShareArea") + " ... !", 10,
										m_imgBalloon.getHeight() / 2 - 30, "Normal");
								break;
							}
							drawMarquee(g, Messages.translate("keyInvalidGameID"), 10,
									m_imgBalloon.getHeight() / 2 - 30, "Normal");
						}
						break;
					}
					drawMarquee(g, Messages.translate("keyShareArea") + " ... !", 10,
							m_imgBalloon.getHeight() / 2 - 30, "Normal");
					break;
				}
				case SCREEN_ABOUT:
					m_aboutVisible = true;
					m_aboutScreen.paint(g);
					break;
				case SCREEN_GAMING:
					// The board is hidden after a reply has been sent, and when no game is in
					// progress.
					if (!m_incomingHandled && SudokuData.currentGame.gameIndex != -1) {
						drawBoard(g);
						// "Chalk" centres the options image on the screen; the other styles draw
						// it 2 pixels lower.
						if (m_optionsVisible) {
							if (m_gridStyle.equalsIgnoreCase("Chalk")) {
								StandaloneResourceLoader.getInstance();
								g.drawImage(ImageCache.loadImage(SudokuMIDlet.instance.m_imagePath + "/options.png"),
										getWidth() / 2, getHeight() / 2, Graphics.VCENTER | Graphics.HCENTER);
							} else {
								StandaloneResourceLoader.getInstance();
								g.drawImage(ImageCache.loadImage(SudokuMIDlet.instance.m_imagePath + "/options.png"),
										getWidth() / 2, getHeight() / 2 + 2, Graphics.VCENTER | Graphics.HCENTER);
							}
						}
						if (!m_optionsVisible && m_hintVisible) {
							// A digit key opened the bubble, so the rule text chosen by showRule
							// is drawn.
							if (this.m_digit >= 0 && this.m_digit <= 9) {
								drawSpeechBubble(g);
								drawHintText(g, m_ruleContent);
							}
							// The star key opened the bubble: either the hint value, the no-hints
							// message when setCell refused, or the no-help message when the
							// allowance is used up.
							if (m_lastKeyCode == KEY_STAR) {
								if (!m_hintLimitReached) {
									if (!m_hintFailed) {
										drawSpeechBubble(g);
										String helpHint;
										// the translated text holds "3" where the hint value goes
										String before = (helpHint = Messages.translate("keyHelpHint"))
												.substring(0, helpHint.indexOf("3"));
										String after = "";
										if (before.length() + 1 < helpHint.length()) {
											after = helpHint.substring(helpHint.indexOf("3") + 1, helpHint.length());
										}
										// The value is placed between the text around the first
										// "3". For "x 3 y" and a value of 7 the result is "x  7
										// y!".
										drawHintText(g, before + " " + m_hintValue + " " + after + "!");
										break;
									}
									drawSpeechBubble(g);
									drawHintText(g, Messages.translate("keyNoHints"));
									break;
								}
								drawSpeechBubble(g);
								drawHintText(g, Messages.translate("keyNoHelp"));
							}
						}
					}
					break;
				case SCREEN_LANGUAGE:
					// The list leaves its own clip set, so the clip is reset to the full screen
					// afterwards.
					drawLanguageList(g, m_languages);
					g.setClip(0, 0, getWidth(), getHeight());
					break;
				default:
					break;
				}
			} else {
				drawHelpText(g);
			}
			System.gc();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Shows a loading dialog, optionally clears and reloads a puzzle, starts the timer, moves the
	 * cursor to the top left and switches to the board with its command bar hidden.
	 */
	public final void startGame(int incomingGameNumber, boolean reset) {

		if (SudokuData.memoryTier == 1) {
			String title = Messages.translate("keyLoading");
			String text = Messages.translate("keyLoading");
			StandaloneResourceLoader.getInstance();
			showDialog(title, text, null,
					ImageCache.loadImage(SudokuMIDlet.instance.m_imagePath + "/saving.png"), null,
					10);
		} else {
			String title = Messages.translate("keyLoading");
			String text = Messages.translate("keyLoading");
			StandaloneResourceLoader.getInstance();
			Image trans = ImageCache.loadImage(SudokuMIDlet.instance.m_imagePath + "/trans.png");
			StandaloneResourceLoader.getInstance();
			Image saving = ImageCache.loadImage(SudokuMIDlet.instance.m_imagePath + "/saving.png");
			StandaloneResourceLoader.getInstance();
			showDialog(title, text, trans, saving,
					ImageCache.loadImage(SudokuMIDlet.instance.m_imagePath + "/bgImage.png"), 10);
		}

		// A pending challenge always resets the current game first, even when reset is false.
		if (null != m_pendingText) {
			SudokuData.currentGame.reset();
		}

		// With reset the puzzle is cleared and loaded again from its index; a load failure is
		// swallowed and the game starts anyway.
		if (true == reset) {
			SudokuData.clearGame(incomingGameNumber);
			try {
				SudokuData.loadPuzzle(incomingGameNumber);
			} catch (Exception e) {
			}
		}

		// Progress steps 70, 80 and 100 drive the loading dialog shown above.
		setProgress(70);

		SudokuData.currentGame.start();

		navigator.reset();

		m_cursorRow = 0;

		m_cursorCol = 0;

		setProgress(80);

		m_hintVisible = false;
		m_optionsVisible = false;

		// The state is set directly because no menu action leads here.
		m_state = SCREEN_GAMING;

		scheduleRepaint(300);

		setProgress(100);

		// Closes the loading dialog once the board is ready.
		dismissPopup(-1, true);

		clearWidgets();
		m_commandBar.setTexts(Messages.translate("keyExit"), Messages.translate("keyMore"));
		// The bar is added again but hidden, so the board uses the full height.
		m_commandBar.visible = false;
		addWidget(m_commandBar);
	}

	/**
	 * Size changes are ignored; m_layoutHeight and the command bar keep the positions set in the
	 * constructor.
	 */
	public final void sizeChanged(int width, int height) {
	}
}
