/*
 * Groups static drawing, text-layout, image-loading and stream-closing helpers for a MIDP canvas
 * UI, plus the shared key-code table that Widget.dispatchKey reads. Key codes are stored as
 * absolute values by setKeyCodesA and setKeyCodesB, and every one stays 0 until those are called.
 * Text is wrapped either by word, through findWrapIndex called in a loop by drawTextBlock and
 * drawTextWithCursor, or by a fixed character count in drawWrappedChars. Each of these returns the
 * y just below its last drawn line, so calls can be stacked down a screen. Arrow images are loaded
 * once into a list whose order the three arrow getters depend on.
 */
package unnamed;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class UiUtil
{
    /**
     * Font recorded by applyFont or setFont; while it is null, getFont and getLineHeight fall back
     * to the device default font.
     */
    private static Font font = null;
    /**
     * Read only through getHighlightColor, which drawButton uses for the inset focus frame.
     */
    private static int highlightColor = 0xff0000;
    public static int arrowColor = 0x8cbb9a;
    /**
     * Directory prefix that loadImage joins to a resource name with a "/" between them.
     */
    public static String basePath = "";
    /**
     * Key codes compared by Widget.dispatchKey; each holds an absolute value and stays 0 until a
     * setKeyCodes method stores one.
     */
    public static int rightSoftKey = 0;
    public static int leftSoftKey = 0;
    public static int starKey = 0;
    public static int upKey = 0;
    public static int leftKey = 0;
    public static int rightKey = 0;
    public static int downKey = 0;
    public static int fireKey = 0;
    public static int clearKey = 0;
    public static boolean enabled = false;
    /**
     * Holds the up, down and bar arrow images at indices 0, 1 and 2; the getters rely on this
     * order and on loadArrows adding all three together.
     */
    private static Vector arrowImages = new Vector();
    /**
     * Incremented by drawTextWithCursor once per drawn line and never reset in this class, so it
     * counts lines across every call.
     */
    public static int lineCount = 0;
    /**
     * Pixel width of one character, measured once from the first character of the first string
     * drawWrappedChars sees, then reused by every later call even if the font changes.
     */
    private static int cachedCharWidth = 0;

    private UiUtil()
    {
    }

    public static void setEnabled(boolean enabled)
    {
        UiUtil.enabled = enabled;
    }

    // The fire and pound codes are accepted but not stored.
    public static void setKeyCodesA(int rightSoft, int leftSoft, int fire, int pound, int star, int clear)
    {
        rightSoftKey = Math.abs(rightSoft);
        leftSoftKey = Math.abs(leftSoft);
        starKey = Math.abs(star);
        clearKey = Math.abs(clear);
    }

    /**
     * Absolute values are stored because dispatchKey compares the absolute value of each incoming
     * code, so a code and its negation count as the same key.
     */
    public static void setKeyCodesB(int up, int down, int left, int right, int fire)
    {
        upKey = Math.abs(up);
        leftKey = Math.abs(left);
        rightKey = Math.abs(right);
        downKey = Math.abs(down);
        fireKey = Math.abs(fire);
    }

    /**
     * Loads the three arrows only while the list is empty; a second call returns false without
     * reloading. Because loadKcImage returns null instead of throwing, a missing image is stored
     * as null and true is still returned.
     */
    public static boolean loadArrows()
    {
        try
        {
            if (!arrowImages.isEmpty())
            {
                return false;
            }
            arrowImages.addElement(loadKcImage("imgUpArrow.png"));
            arrowImages.addElement(loadKcImage("imgDownArrow.png"));
            arrowImages.addElement(loadKcImage("ArrowBarGrey.png"));
            return true;
        }
        catch (Exception e)
        {
            System.out.println("Failed to load arrows: " + e.toString());
            return false;
        }
    }

    /**
     * Returns null before loadArrows has run; afterwards it can still return null if that image
     * failed to load. The down and bar getters behave the same way.
     */
    public static Image getUpArrow()
    {
        if (!arrowImages.isEmpty())
        {
            return (Image) arrowImages.elementAt(0);
        }
        return null;
    }

    public static Image getDownArrow()
    {
        if (!arrowImages.isEmpty())
        {
            return (Image) arrowImages.elementAt(1);
        }
        return null;
    }

    public static Image getBarArrow()
    {
        if (!arrowImages.isEmpty())
        {
            return (Image) arrowImages.elementAt(2);
        }
        return null;
    }

    // Finds where the line starting at searchFrom should break so that it fits maxWidth.
    private static int findWrapIndex(String s, int searchFrom, int maxWidth, Font f)
    {
        // Returns the index of the space after the last word that fits, or -1 when the whole
        // remainder from searchFrom fits. A first word that alone is too wide is kept whole on
        // its line. Example: for "aa bb cc" where "aa bb " fits but "aa bb cc" does not, the
        // result is 5, the space before "cc", and the caller resumes at 6.
        String str = "";
        int _from = searchFrom;
        int running = 1;
        int _index = 0;
        while (1 == running)
        {
            if ((_index = s.indexOf(" ", _from)) < 0)
            {
                running = 0;
                String subStr = s.substring(_from, s.length());
                if (str.length() > 0 && f.stringWidth(str) + f.stringWidth(subStr) > maxWidth)
                {
                    _index = _from - 1;
                }
            }
            else
            {
                String subStr = s.substring(_from, _index);
                // The word is measured without its following space, while the spaces after earlier
                // words are counted because str holds them.
                if (str.length() == 0 || f.stringWidth(str) + f.stringWidth(subStr) < maxWidth)
                {
                    str += subStr + " ";
                    _from = _index + 1;
                }
                else
                {
                    _index = _from - 1;
                    running = 0;
                }
            }
        }
        return _index;
    }

    // Returns how many characters fit in width with ".." appended, or -1 if the whole string fits.
    public static int truncateWithDots(Graphics g, int width, String strTruncated)
    {
        Font saveFont = g.getFont();
        // A null string returns 0 without measuring anything.
        if (null != strTruncated)
        {
            int optimumWidth = 0;
            optimumWidth = saveFont.stringWidth(strTruncated);
            // Only a string strictly narrower than width counts as fitting; an equal width falls
            // through to truncation.
            if (optimumWidth < width)
            {
                return -1;
            }
            String str1 = null;
            try
            {
                str1 = strTruncated + "..";
                int cutIndex = str1.length();
                // Extra width that ".." adds, taken as the difference between the string measured
                // with and without it.
                int dotsWidth = saveFont.stringWidth(str1) - optimumWidth;
                // Each test uses the width measured on the previous pass, so after the loop
                // optimumWidth is the width of the first cutIndex + 1 characters, which is why one
                // is added back. Example with 5-pixel letters, 3-pixel dots, "abcd" and width 20:
                // widths 20, 15 and 10 are tried with 6 added, 10 + 6 first fits with cutIndex at
                // 1, and 2 is returned for "ab..".
                for (cutIndex -= 2; cutIndex > 0 && optimumWidth + dotsWidth > width; optimumWidth = saveFont.stringWidth(str1.substring(0, cutIndex)), cutIndex--)
                    ;
                return cutIndex + 1;
            }
            catch (Exception e)
            {
                System.out.println("OptimumStringCharacters ERROR ::::: " + e.toString());
                return optimumWidth;
            }
        }
        return 0;
    }

    /**
     * Pads each part below 10 with one leading zero; larger values, including hours of 100 or
     * more, print in full.
     */
    private static String formatHms(long hour, long minute, long second)
    {
        String ret = "";
        if (hour < 10L)
        {
            ret += "0";
        }
        ret += String.valueOf(hour);
        ret += ":";
        if (minute < 10L)
        {
            ret += "0";
        }
        ret += String.valueOf(minute);
        ret += ":";
        if (second < 10L)
        {
            ret += "0";
        }
        ret += String.valueOf(second);
        return ret;
    }

    /**
     * Takes milliseconds, drops any remainder below one second and does not wrap hours at a day.
     * Example: 3723500 gives 3723 seconds, so 3 seconds, then 62 minutes giving 2 minutes and 1
     * hour, shown as "01:02:03"; 90000000 gives "25:00:00".
     */
    public static String formatDuration(long duration)
    {
        long hour = 0L;
        long minute = 0L;
        long second = 0L;
        duration /= 1000L;
        second = duration % 60L;
        duration /= 60L;
        minute = duration % 60L;
        duration /= 60L;
        hour = duration;
        return formatHms(hour, minute, second);
    }

    /**
     * Wraps by a fixed character count rather than by word, treating every character as wide as
     * the cached one. LEFT draws at x + 2, VCENTER right-aligns at x + width - 4, BASELINE centers
     * on half the clip width, and any other anchor draws nothing but still advances y.
     */
    public static int drawWrappedChars(String str, Graphics g, int x, int y, int width, int anchor)
    {
        try
        {
            // The text area is 4 pixels narrower than width: 2 pixels of inset on the left and the
            // right edge at x + width - 4.
            int _width = width - 4;
            if (0 == cachedCharWidth)
            {
                Font f = g.getFont();
                cachedCharWidth = f.charWidth(str.charAt(0));
            }
            // Example: width 104 and a 10-pixel character give 10 characters per row, so a
            // 25-character string takes two full rows and one of 5, three lines in all. If
            // charsPerRow is 0 the division below throws, and the catch returns y unchanged; an
            // empty string before the width is cached fails the same way at charAt.
            int charsPerRow = _width / cachedCharWidth;
            int charLength = str.length();
            int nr_lines = charLength / charsPerRow;
            if (charLength % charsPerRow != 0)
            {
                nr_lines++;
            }
            int counter = 0;
            for (int i = 0; i < nr_lines; i++)
            {
                switch (anchor)
                {
                    case Graphics.LEFT:
                        if (charLength - counter >= charsPerRow)
                        {
                            g.drawString(str.substring(counter, counter + charsPerRow), x + 2, y, Graphics.LEFT | Graphics.TOP);
                        }
                        else
                        {
                            g.drawString(str.substring(counter), x + 2, y, Graphics.LEFT | Graphics.TOP);
                        }
                        break;
                    case Graphics.VCENTER:
                        if (charLength - counter >= charsPerRow)
                        {
                            g.drawString(str.substring(counter, counter + charsPerRow), x + _width, y, Graphics.RIGHT | Graphics.TOP);
                        }
                        else
                        {
                            g.drawString(str.substring(counter), x + _width, y, Graphics.RIGHT | Graphics.TOP);
                        }
                        break;
                    case Graphics.BASELINE:
                        if (charLength - counter >= charsPerRow)
                        {
                            g.drawString(str.substring(counter, counter + charsPerRow), g.getClipWidth() / 2, y, Graphics.HCENTER | Graphics.TOP);
                        }
                        else
                        {
                            g.drawString(str.substring(counter), g.getClipWidth() / 2, y, Graphics.HCENTER | Graphics.TOP);
                        }
                        break;
                    default:
                        break;
                }
                // The counter moves by a full row even after the shorter last row; the loop stops
                // on nr_lines, so that overshoot is never used.
                counter += charsPerRow;
                y += g.getFont().getHeight();
            }
        }
        catch (Exception e)
        {
            System.out.println("Error in pritable chars : " + e.toString());
        }
        return y;
    }

    /**
     * Word-wraps str into lines no wider than width - 4 and draws them with the same anchor
     * choices as drawWrappedChars. Each break index from findWrapIndex points at a space, which is
     * skipped by starting the next line one past it. Example: "aa bb cc" with a break at 5 draws
     * "aa bb", resumes at 6, then draws "cc" as the last line when findWrapIndex returns -1. An
     * empty string still draws one empty line and advances y by one font height.
     */
    public static int drawTextBlock(String str, Graphics g, int x, int y, int width, int anchor)
    {
        int _currentIndex = 0;
        int _offsetIndex = 0;
        int running = 1;
        int _y = y;
        int _width = width - 4;
        while (1 == running)
        {
            _currentIndex = findWrapIndex(str, _currentIndex, _width, g.getFont());
            // -1 means the rest fits, so this line runs to the end of the string and the pass is
            // the last.
            if (_currentIndex < 0)
            {
                _currentIndex = str.length();
                running = 0;
            }
            switch (anchor)
            {
                case Graphics.LEFT:
                    g.drawString(str.substring(_offsetIndex, _currentIndex), x + 2, _y, Graphics.LEFT | Graphics.TOP);
                    break;
                case Graphics.VCENTER:
                    g.drawString(str.substring(_offsetIndex, _currentIndex), x + _width, _y, Graphics.RIGHT | Graphics.TOP);
                    break;
                case Graphics.BASELINE:
                    g.drawString(str.substring(_offsetIndex, _currentIndex), g.getClipWidth() / 2, _y, Graphics.HCENTER | Graphics.TOP);
                    break;
                default:
                    break;
            }
            _offsetIndex = _currentIndex + 1;
            _currentIndex = _offsetIndex;
            _y += g.getFont().getHeight();
        }
        return _y;
    }

    /**
     * Runs the same wrapping loop as drawTextBlock, adds one to lineCount per line, and when
     * cursor is true draws a "|" only after the final line, the one ending at str.length(). The
     * LEFT case draws at x itself, one pixel higher, with the cursor one pixel left of the
     * measured text end. VCENTER puts the cursor 6 pixels right of the right-aligned text's edge.
     * BASELINE puts it 6 pixels past the centered text's right edge, found as half the text width
     * added to the clip center.
     */
    public static int drawTextWithCursor(String str, Graphics g, int x, int y, int width, int anchor, boolean cursor)
    {
        int _currentIndex = 0;
        int _offsetIndex = 0;
        int running = 1;
        int _y = y;
        int _width = width - 4;
        while (1 == running)
        {
            _currentIndex = findWrapIndex(str, _currentIndex, _width, g.getFont());
            if (_currentIndex < 0)
            {
                _currentIndex = str.length();
                running = 0;
            }
            switch (anchor)
            {
                case Graphics.LEFT:
                    g.drawString(str.substring(_offsetIndex, _currentIndex), x, _y - 1, Graphics.LEFT | Graphics.TOP);
                    if (cursor && _currentIndex == str.length())
                    {
                        g.drawString("|", g.getFont().stringWidth(str.substring(_offsetIndex, _currentIndex)) + x - 1, _y - 1, Graphics.LEFT | Graphics.TOP);
                    }
                    break;
                case Graphics.VCENTER:
                    g.drawString(str.substring(_offsetIndex, _currentIndex), x + _width, _y, Graphics.RIGHT | Graphics.TOP);
                    if (cursor && _currentIndex == str.length())
                    {
                        g.drawString("|", x + _width + 6, _y - 1, Graphics.RIGHT | Graphics.TOP);
                    }
                    break;
                case Graphics.BASELINE:
                    g.drawString(str.substring(_offsetIndex, _currentIndex), g.getClipWidth() / 2, _y, Graphics.HCENTER | Graphics.TOP);
                    if (cursor && _currentIndex == str.length())
                    {
                        g.drawString("|", g.getFont().stringWidth(str.substring(_offsetIndex, _currentIndex)) / 2 + g.getClipWidth() / 2 + 6, _y - 1, Graphics.HCENTER | Graphics.TOP);
                    }
                    break;
                default:
                    break;
            }
            _offsetIndex = _currentIndex + 1;
            _currentIndex = _offsetIndex;
            _y += g.getFont().getHeight();
            lineCount++;
        }
        return _y;
    }

    /**
     * Font height plus 2 pixels of line spacing, using the font recorded by applyFont or setFont,
     * or the default font when none is recorded.
     */
    public static int getLineHeight()
    {
        return getFont().getHeight() + 2;
    }

    /**
     * Records the graphics context's current font so that later getFont and getLineHeight calls
     * match it, and returns the same height-plus-2 line pitch.
     */
    public static int applyFont(Graphics g)
    {
        font = g.getFont();
        return g.getFont().getHeight() + 2;
    }

    public static Font getFont()
    {
        if (null == font)
        {
            return Font.getDefaultFont();
        }
        return font;
    }

    public static void setFont(Font font2)
    {
        font = font2;
    }

    public static void setBasePath(String s)
    {
        basePath = s;
    }

    private static int getHighlightColor()
    {
        return highlightColor;
    }

    /**
     * Any failure, such as a missing resource, is swallowed and yields null, so the result must be
     * checked. With basePath "/img" and "a.png" the path is "/img/a.png"; with the default empty
     * basePath it is "/a.png".
     */
    public static Image loadImage(String s)
    {
        Image im = null;
        String sPath = basePath + "/" + s;
        try
        {
            im = Image.createImage(sPath);
        }
        catch (Exception e)
        {
        }
        return im;
    }

    /**
     * Same null-on-failure behavior as loadImage, but reads from a fixed resource folder and
     * ignores basePath.
     */
    public static Image loadKcImage(String s)
    {
        Image im = null;
        String sPath = "/KCsdk/Images/" + s;
        try
        {
            im = Image.createImage(sPath);
        }
        catch (Exception e)
        {
        }
        return im;
    }

    /**
     * Fills white when bights is true and gray otherwise, draws the focus frame one pixel inside
     * when bHighlight is true, then adds a bevel with dark top and left edges and light bottom and
     * right edges. The bottom and right bevel lines lie at x + width and y + height, the row and
     * column just outside the filled area.
     */
    public static void drawButton(Graphics g, int x, int y, int width, int height, boolean bHighlight, boolean bights)
    {
        g.setColor(true == bights ? 0xffffff : 0x999999);
        g.fillRect(x, y, width, height);
        if (true == bHighlight)
        {
            g.setColor(getHighlightColor());
            g.drawRect(x + 1, y + 1, width - 2, height - 2);
        }
        g.setColor(0x555555);
        g.drawLine(x, y, x + width, y);
        g.drawLine(x, y + height, x, y);
        g.setColor(0xcccccc);
        g.drawLine(x, y + height, x + width, y + height);
        g.drawLine(x + width, y + height, x + width, y);
    }

    /**
     * Example with 5-pixel letters, "abcdef" and w 18: RIGHT drops leading letters until the rest
     * is narrower than 18, giving "def" at 15 pixels; LEFT grows a prefix until it passes 18 at
     * "abcd" and returns "abc". Any other anchor returns null, as does RIGHT when even the last
     * character alone is not narrower than w; LEFT in that case returns an empty string.
     */
    public static String clipString(Graphics g, String s, int w, int anchor)
    {
        Font f = g.getFont();
        if (f.stringWidth(s) <= w)
        {
            return s;
        }
        if (anchor == Graphics.RIGHT)
        {
            for (int i = 0; i < s.length(); i++)
            {
                if (f.substringWidth(s, i, s.length() - i) < w)
                {
                    return s.substring(i);
                }
            }
        }
        else if (anchor == Graphics.LEFT)
        {
            for (int i = 1; i < s.length() + 1; i++)
            {
                if (f.substringWidth(s, 0, i) > w)
                {
                    return s.substring(0, i - 1);
                }
            }
        }
        return null;
    }

    /**
     * Draws the text in clrOutline at all eight one-pixel offsets around (x, y), then in clrMain
     * on top, giving a one-pixel outline; the previous graphics color is restored afterwards.
     */
    public static void drawOutlinedChars(Graphics g, char[] buf, int x, int y, int clrOutline, int clrMain, int anchor)
    {
        int origFgColor = g.getColor();
        g.setColor(clrOutline);
        g.drawChars(buf, 0, buf.length, x, y - 1, anchor);
        g.drawChars(buf, 0, buf.length, x + 1, y - 1, anchor);
        g.drawChars(buf, 0, buf.length, x + 1, y, anchor);
        g.drawChars(buf, 0, buf.length, x + 1, y + 1, anchor);
        g.drawChars(buf, 0, buf.length, x, y + 1, anchor);
        g.drawChars(buf, 0, buf.length, x - 1, y + 1, anchor);
        g.drawChars(buf, 0, buf.length, x - 1, y, anchor);
        g.drawChars(buf, 0, buf.length, x - 1, y - 1, anchor);
        g.setColor(clrMain);
        g.drawChars(buf, 0, buf.length, x, y, anchor);
        g.setColor(origFgColor);
    }

    /**
     * Same eight-offset outline as drawOutlinedChars, for a String.
     */
    public static void drawOutlinedString(Graphics g, String s, int x, int y, int clrOutline, int clrMain, int anchor)
    {
        int origFgColor = g.getColor();
        g.setColor(clrOutline);
        g.drawString(s, x, y - 1, anchor);
        g.drawString(s, x + 1, y - 1, anchor);
        g.drawString(s, x + 1, y, anchor);
        g.drawString(s, x + 1, y + 1, anchor);
        g.drawString(s, x, y + 1, anchor);
        g.drawString(s, x - 1, y + 1, anchor);
        g.drawString(s, x - 1, y, anchor);
        g.drawString(s, x - 1, y - 1, anchor);
        g.setColor(clrMain);
        g.drawString(s, x, y, anchor);
        g.setColor(origFgColor);
    }

    /**
     * Returns false when closing throws; a null store also returns false, since the
     * NullPointerException is caught as well.
     */
    public static boolean closeStore(RecordStore rs)
    {
        boolean success = true;
        try
        {
            rs.closeRecordStore();
        }
        catch (Exception e)
        {
            success = false;
        }
        return success;
    }

    /**
     * A null stream also returns false, since the NullPointerException from reset is caught.
     */
    public static boolean closeInput(InputStream input)
    {
        boolean success = true;
        try
        {
            // If reset throws, as the default InputStream.reset does, the stream is still closed
            // and false is returned.
            try
            {
                input.reset();
            }
            finally
            {
                input.close();
            }
        }
        catch (Exception e)
        {
            success = false;
        }
        return success;
    }

    public static boolean closeOutput(OutputStream output)
    {
        boolean success = true;
        try
        {
            // Flush runs first so buffered bytes are written before close. If it throws, the
            // stream is still closed and false is returned.
            try
            {
                output.flush();
            }
            finally
            {
                output.close();
            }
        }
        catch (Exception e)
        {
            success = false;
        }
        return success;
    }
}
