/*
 * Runs the MIDlet lifecycle for the Sudoku game. Each start sorts the heap size into a memory
 * tier. The first start builds the canvas; later starts restart its repaint timer according to the
 * canvas state. Every start also launches a fresh SMS receiver thread and shows the canvas or its
 * screen handle. pauseApp saves a game in progress and flags it for restart, then stops the timer
 * and receiver, and destroyApp saves in state 15 and can refuse conditional destruction. quitApp
 * goes through destroyApp(false) and calls notifyDestroyed only when no refusal was thrown,
 * reaching the MIDlet through the static instance.
 */
package sudoku;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import unnamed.BaseCanvas;
import unnamed.Messages;
import unnamed.SmsReceiver;
import unnamed.SudokuCanvas;
import unnamed.SudokuData;
import unnamed.UiUtil;

public class SudokuMIDlet extends MIDlet {
    /**
     * Set by the constructor so static code such as quitApp and SmsSender can reach the running
     * MIDlet; quitApp sets it back to null after notifyDestroyed.
     */
    public static SudokuMIDlet instance;
    public SudokuCanvas gameScreen = null;

    public SmsReceiver smsReceiver = null;
    /**
     * True until the end of the first startApp; later calls take the resume branch instead of
     * building the canvas again.
     */
    private boolean firstRun = true;
    private static String appProperty;
    /**
     * Set by pauseApp after it saved a game in progress, and used once by the next startApp.
     */
    private boolean resumeGame = false;

    /**
     * Base path for image resources; SmsSender adds file names to it when styling its popups.
     */
    public String m_imagePath;

    public SudokuMIDlet() {
        instance = this;
    }

    public void startApp() {
        // pick a tier from the heap size
        long totalMemory = Runtime.getRuntime().totalMemory();

        // Maps total heap bytes to a tier from 1 to 5 in SudokuData.memoryTier. Tier 1 (at most
        // 1000000 bytes) later makes SmsSender lay out popups with setLayout instead of background
        // images.
        if (totalMemory <= 1000000L) {

                SudokuData.memoryTier = 1;

            } else if ((totalMemory > 1000000L) &&

            (totalMemory < 1500000L)) {

                // Example: a heap of 1200000 bytes lands here in tier 2, while exactly 1500000
                // falls through to tier 3.
                SudokuData.memoryTier = 2;

            } else if ((totalMemory >= 1500000L) &&

            (totalMemory < 2000000L)) {

                SudokuData.memoryTier = 3;

            } else if ((totalMemory >= 2000000L) &&

            (totalMemory < 3000000L)) {

                SudokuData.memoryTier = 4;

            } else if (totalMemory >= 3000000L) {

                SudokuData.memoryTier = 5;
            }

        if (true == firstRun) {
            // First start only: the message bundle for the saved language, the user name and the
            // image base path are set up before the canvas is constructed.
            Messages.loadBundle(SudokuData.loadLanguage(), "/sudoku/messages.properties");

            SudokuData.loadUserName();

            appProperty = "/sudoku/Images320x240";

            m_imagePath = appProperty;
            UiUtil.setBasePath(m_imagePath);
            appProperty = getAppProperty("Sudoku-Emulator");

            appProperty = getAppProperty("Sudoku-Small");

            // Only whether Sudoku-Small is defined matters; any value, even an empty one, makes
            // isSmall true.
            boolean isSmall = (null != appProperty);

            SudokuData.vendorName = getAppProperty("MIDlet-Vendor");
            SudokuData.appVersion = getAppProperty("MIDlet-Version");
            UiUtil.setKeyCodesA(-22, -21, -23, Canvas.KEY_POUND, Canvas.KEY_STAR, 8);

            UiUtil.setEnabled(true);

            gameScreen = new SudokuCanvas(Display.getDisplay(this), isSmall, true, true, true);

        } else if (gameScreen != null) {
            // On resume each known canvas state gets its own scheduleRepaint delay, and any state
            // not listed falls back to 1000.
            gameScreen.scheduleRepaintPeriod(1000, 500);
            if (gameScreen.m_state == 6 ||

            gameScreen.m_state == 15 ||

            gameScreen.m_state == 10 ||

            gameScreen.m_state == 7) {

                gameScreen.scheduleRepaint(300);

            } else if (gameScreen.m_state == 4) {

                gameScreen.scheduleRepaint(15);

            } else if (gameScreen.m_state == 2) {

                gameScreen.scheduleRepaint(15);

            } else if (gameScreen.m_state == 5) {

                // State 5 also resets the language-list flag before repainting, so that list
                // counts as not ready after a resume.
                gameScreen.m_languageListReady = false;

                gameScreen.scheduleRepaint(15);

            } else if (gameScreen.m_state == 3) {

                gameScreen.scheduleRepaint(15);

            } else if (gameScreen.m_state == 1) {

                gameScreen.scheduleRepaint(15);

            } else if (gameScreen.m_state == 0) {

                // In state 0 with no menu shown, no repaint is scheduled; instead the canvas is
                // marked as on its first run and its timer reference is dropped.
                if (!gameScreen.m_menuShown) {

                    gameScreen.m_firstRun = true;

                    gameScreen.timer = null;
                } else {

                    gameScreen.scheduleRepaint(15);
                }
            } else {

                gameScreen.scheduleRepaint(1000);
            }

            // resumeGame is set only by pauseApp after saving a game in state 15. The game
            // restarts once with its game index.
            if (resumeGame) {
                gameScreen.startGame(SudokuData.currentGame.gameIndex, false);
                resumeGame = false;
            }
        }

        firstRun = false;

        // Listens for challenges by SMS; pauseApp and destroyApp close it.
        smsReceiver = new SmsReceiver(gameScreen, 5001);
        // A new receiver and thread are created on every start, because pauseApp closes the
        // previous receiver.
        new Thread(smsReceiver).start();

        // The screen handle, when present, is shown in place of the canvas itself.
        if (gameScreen.getScreenHandle() == null)
            Display.getDisplay(this).setCurrent(gameScreen);

        else
            Display.getDisplay(this).setCurrent(gameScreen.getScreenHandle());
    }

    public void pauseApp() {
        if (gameScreen != null) {
            // Progress is saved on pause only in state 15, with a loaded game (gameIndex !=
            // -1) and no popup open.
            if (gameScreen.m_state == 15 &&

                SudokuData.currentGame.gameIndex != -1 &&

                null == BaseCanvas.popup) {

                // The game is stopped with a save before resumeGame is set, so the next startApp
                // restarts the same gameIndex.
                SudokuData.currentGame.stop(true);
                resumeGame = true;
            }
            // The timer and receiver are stopped whenever gameScreen exists, whether or not a save
            // happened.
            gameScreen.cancelTimer();
            if (null != smsReceiver)
                smsReceiver.close();
        }
    }

    public void destroyApp(boolean unconditional)

        throws MIDletStateChangeException {
        boolean MIDletDestroyOptional_throwStateChange = false;

        // Short-circuit means saveAll runs only in state 15. Destruction is refused only when it
        // is conditional and the save failed; then smsReceiver stays open.
        if (gameScreen.m_state == 15 && !SudokuData.saveAll(gameScreen) && !unconditional)

            MIDletDestroyOptional_throwStateChange = true;

        if (MIDletDestroyOptional_throwStateChange)

            throw new MIDletStateChangeException();
        // Reached only when no refusal was thrown.
        if (null != smsReceiver)
            smsReceiver.close();
    }

    public static void quitApp() {
        boolean MIDletDestroyMandatory_throwStateChange = false;
        try {
            // Passing false lets destroyApp refuse; after a refusal the app keeps running and
            // instance stays set.
            instance.destroyApp(false);
        } catch (MIDletStateChangeException mscx) {
            MIDletDestroyMandatory_throwStateChange = true;
        }
        if (MIDletDestroyMandatory_throwStateChange == false){

            instance.notifyDestroyed();
            instance = null;

        }
    }
}
