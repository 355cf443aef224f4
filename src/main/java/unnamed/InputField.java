/*
 * Text entry widget drawn on a BaseCanvas. handleKey turns key codes into characters through
 * MultiTapInput, either appending a new character or replacing the last one while the same key is
 * tapped again, and onLeft, onStar and onSelect delete a character, add a space or add a line
 * break. paint draws the label (scrolling it when selected), a button frame and then the text,
 * which is masked or laid out as a fixed eight-slot pattern depending on flags. tickCursor is
 * called from the canvas repaint timer; it flips the cursor and advances pressCount, which paint
 * uses to decide when masked characters turn into asterisks.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Behaviour depends on bits of flags. The low 16 bits select a type (2, 3 and 6 are handled),
 * 0x10000 masks the text, and 0x100000 and 0x200000 control upper case.
 */
public class InputField extends Widget {

    /**
     * Entered text; in multi-line fields, lines are separated by \r\n as added by onSelect.
     */
    public String text;
    public String label;
    /**
     * Scratch string rebuilt by each paint from the label plus three spaces, then rotated or
     * truncated.
     */
    public String displayText;
    /**
     * 行数, 默认为<b>1</b>
     */
    public int lineCount = 1;
    /**
     * 单行最长在<b>15</b>个字
     */
    public int maxLength = 15;
    /**
     * Current drawing y position.
     * Set by paint().
     */
    public int screenY;

    /**
     * Text as actually drawn in the box after masking or pattern formatting; set by paint.
     */
    public String renderedText;
    /**
     * Asterisk prefix kept between paints so that the newest masked character can be drawn in
     * clear after it.
     */
    public String maskedText = "";
    private int maskIndex;
    public boolean cursorOn = false;
    private int alignFlags = Graphics.LEFT;
    /**
     * Incremented by each cursor tick on a non-empty masked field; once it reaches 2, paint
     * replaces every character with an asterisk.
     */
    public int pressCount = 0;
    /**
     * When true, paint masks every character, just as a pressCount of 2 or more does.
     */
    public boolean multiTapPending = false;
    /**
     * Start position of the rotated label while selected; paint advances it by one and wraps it to
     * 0 at the length of chars.
     */
    private int scrollOffset = 0;
    /**
     * Allocated on the first paint with the length of the label plus three spaces; its length is
     * the wrap point for scrollOffset.
     */
    private char chars[] = null;
    /**
     * Set by onLeft so that the next tick pins pressCount at 4 instead of incrementing it.
     */
    private boolean justDeleted;
    /**
     * Number of label characters that UiUtil.truncateWithDots reports as fitting; when positive,
     * the label is rotated or cut to this length.
     */
    private int fitLength;
    private int fieldWidth;

    /**
     * flags and width go to Widget, and width is also kept as fieldWidth, which all drawing uses.
     */
    public InputField(BaseCanvas parent,
                      String text,
                      String label,
                      int width, int flags) {
        super(parent, width, flags);
        this.fieldWidth = width;
        setLabels(text, label);

    }

    /**
     * Unmasked fields only toggle the cursor here; the mask state changes only when flag 0x10000
     * is set.
     */
    public final void tickCursor() {
        cursorOn = !cursorOn;
        // 0x10000 marks a masked field.
        if ((text.length() == 0) && ((this.flags & 0x10000)
                                     == 0x10000)) {
            // An empty masked field resets all masking state, so the next first character is drawn
            // in clear until two ticks pass.
            pressCount = 0;
            multiTapPending = false;
            maskedText = "";
            return;
        } else if ((text.length() != 0)
                   && ((this.flags & 0x10000) == 0x10000)
                   && justDeleted) {
            // Right after a deletion the count is pinned at 4, which keeps the remaining
            // characters masked, and the deletion flag is consumed.
            pressCount = 4;
            multiTapPending = false;
            justDeleted = false;
            return;
        } else if ((text.length() != 0)
                   && ((this.flags & 0x10000) == 0x10000)) {
            // Each later tick moves the newest masked character closer to being hidden: after two
            // ticks the count reaches 2 and paint shows only asterisks.
            pressCount++;
        }
    }

    private void setLabels(String theText,
                           String theLabel) {
        this.text = theText;
        this.label = theLabel;
    }

    /**
     * Flag 0x100000 capitalises when the text is empty, when it has leading or trailing whitespace
     * (trim changes it), or while its lone first character is still being multi-tapped; e.g. for
     * "ab " trim differs, so the next letter is upper case. Flag 0x200000 capitalises only the
     * first character: empty text, or one character with MultiTapInput.newKey false.
     */
    public boolean isUpperCase() {
        if ((this.flags & 0x100000) == 0x100000) {
            if ((0 == text.length()) || (0 != text.trim().compareTo(text))) {
                return true;
            } else if ((text.length() == 1)
                       && (false == MultiTapInput.newKey)) {
                return true;
            } else {
                return false;
            }
        } else if ((this.flags & 0x200000) == 0x200000) {
            if ((0 == text.length())
                || ((text.length() == 1) && (false == MultiTapInput.newKey))) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * The type in the low 16 bits decides whether MultiTapInput should move on to a new character:
     * types 2 and 6 always do. Type 3 does unless the text has exactly one character and
     * MultiTapInput.shouldAdvance refuses, and on empty text it does for any key but KEY_NUM0.
     * Other types never advance.
     */
    public final boolean handleKey(int keyCode) {
        boolean advance = false;
        String txt;
        if ((this.flags & 0xffff) == 2) {
            advance = true;
        } else if ((this.flags & 0xffff) == 6) {
            advance = true;
        } else if ((this.flags & 0xffff) == 3) {
            if (text.length() == 1) {
                if (true == MultiTapInput.shouldAdvance(keyCode)) {
                    advance = true;
                } else {
                    advance = false;
                }
            } else if (text.length() > 1) {
                advance = true;
            } else if (Canvas.KEY_NUM0 != keyCode) {
                advance = true;
            }
        }
        // A null result means this key produces no character, so the key is reported as not
        // handled.
        txt = MultiTapInput.nextChar(keyCode, advance);
        if (null == txt) {
            return false;
        }
        if (true == isUpperCase()) {
            txt = txt.toUpperCase();
        }
        // When MultiTapInput.newKey is true the character is appended; otherwise it replaces the
        // last character, so repeated presses cycle in place. Multi-line fields skip the maxLength
        // check.
        if (lineCount > 1) {
            if (true == MultiTapInput.newKey) {
                text = text + txt;
            } else if (text.length() > 0) {
                text = text.substring(0, text.length() - 1);
                text = text + txt;
            } else { // 可能多次输入第一个“键”. Start with this replacement.
                text = txt;
            }
        } else if ((text.length() < maxLength) || (false == MultiTapInput.newKey)) {
            // Single-line fields stop growing at maxLength, but a repeated press may still replace
            // the last character; e.g. at 15 characters with newKey true nothing changes, yet true
            // is still returned.
            if (true == MultiTapInput.newKey) {
                text = text + txt;
            } else if (text.length() > 0) {
                text = text.substring(0, text.length() - 1);
                text = text + txt;
            } else { 
                text = txt;
            }
        }
        return true;
    }

    /**
     * Draws the label row at y, a button frame one font height below it, then the text clipped
     * inside the frame. screenY tracks the current row and ends at the frame row, or lower after
     * multi-line text.
     */
    public final void paint(Graphics g) {
        int startDraw;
        int startIndex;
        String showList = "";
        screenY = this.y;
        int x = 0;
        int cursorHeight = UiUtil.getFont().getHeight() * lineCount;
        int itemH = UiUtil.getFont().getHeight();
        // An expanded field gets a panel twice the text height, with black lines just above the
        // label and cursorHeight + 1 below its top.
        if (expanded) {
            g.setColor(Colors.colorPanel);
            g.fillRect(this.x, screenY, getFieldWidth(),
                       cursorHeight * 2);
            g.setColor(0);
            g.drawLine(this.x, screenY - 1,
                       this.x + getFieldWidth(),
                       screenY - 1);
            g.drawLine(this.x, screenY + cursorHeight + 1,
                       this.x + getFieldWidth(),
                       screenY + cursorHeight + 1);
        }
        // With HCENTER alignment the label is centred in the field; e.g. a width of 100 and a
        // label 40 wide give x = 50 - 20 = 30.
        if ((alignFlags & Graphics.HCENTER) == Graphics.HCENTER) {
            int lw = g.getFont().stringWidth(label);
            x = (getFieldWidth() / 2) - (lw / 2);
        }
        // The three trailing spaces separate the end of the label from its start when the label is
        // rotated below.
        displayText = label + "   ";
        // 获得剪贴区.
        startDraw = g.getClipX();
        // startDraw and startIndex hold the caller's clip X and Y; the clip is restored from them
        // after each temporary clip, and they also decide how the text box is clipped below.
        startIndex = g.getClipY();
        int genH = g.getClipHeight();
        int intendW = g.getClipWidth();
        int dotSuffixWidth = this.fieldWidth;
        try {
            // If measuring throws, the message is printed and the fitLength from the previous
            // paint is used.
            fitLength = UiUtil.
                        truncateWithDots(g, dotSuffixWidth, displayText);
        } catch (Exception e) {
            System.out.println("Error in optimum " +
                               "width : " + e.toString());
        }
        if (chars == null) {
            chars = new char[displayText.length()];
        }
        displayText.getChars(0, displayText.length(),
                             chars, 0);
        if (fitLength > 0) {
            // Wraps the rotation, so after chars.length paints the label returns to its unrotated
            // form.
            if (scrollOffset >= chars.length) {
                scrollOffset = 0;
            }
            if (true == selected) {
                // A selected label is rotated left by scrollOffset and clipped to the field; e.g.
                // "Name   " at offset 2 becomes "me   Na". One step per paint makes it scroll.
                displayText = displayText.substring(scrollOffset) +
                              displayText.substring(0,
                                      scrollOffset);
                g.setClip((this.x + x), screenY, dotSuffixWidth,
                          getItemHeight());
                UiUtil.drawOutlinedString(g,
                                          displayText,
                                          this.x + x,
                                          screenY,
                                          Colors.colorShadow,
                                          Colors.colorText,
                                          Graphics.LEFT | Graphics.TOP);
                // 重置裁剪区域
                g.setClip(startDraw, startIndex, intendW, genH);
                scrollOffset++;
            } else {
                // An unselected label keeps its first fitLength characters and gets "..."
                // appended.
                showList = displayText.substring(0, fitLength);
                displayText = showList + "...";
                UiUtil.drawOutlinedString(g,
                                          displayText,
                                          this.x + x,
                                          screenY,
                                          Colors.colorShadow,
                                          Colors.colorText,
                                          Graphics.LEFT | Graphics.TOP);
            }
        } else {
            // A fitLength of 0 or less draws the label unchanged.
            UiUtil.drawOutlinedString(g,
                                      displayText,
                                      this.x + x,
                                      screenY,
                                      Colors.colorShadow,
                                      Colors.colorText,
                                      (Graphics.LEFT | Graphics.TOP));
        }
        // The text box starts one font height below the label, and its frame is cursorHeight + 1
        // tall.
        screenY = screenY + itemH;
        UiUtil.drawButton(g, (this.x),
                          screenY, getFieldWidth(),
                          cursorHeight + 1, selected, visible);
        renderedText = text;
        // Text is black when visible and grey otherwise.
        g.setColor((true == visible)
                   ? 0
                   : 0x555555);
        maskIndex = 0;
        // Type 6 is shown as "?? / ?? / ????".
        if ((this.flags & 0xffff) == 6) {
            // Fills eight slots from the typed characters, with '?' for the rest; e.g. "1203"
            // gives "12 / 03 / ????". maskIndex ends at 8, so the masking below only covers
            // characters beyond the eighth.
            renderedText = "";
            for (maskIndex = 0; maskIndex < 8; maskIndex++) {
                if (maskIndex < text.length()) {
                    renderedText = renderedText
                                   + text.substring(maskIndex, maskIndex + 1);
                } else {
                    renderedText = renderedText + "?";
                }
                if ((maskIndex == 1) || (maskIndex == 3)) {
                    renderedText = renderedText + " / ";
                }
            }
        }

        // Masking starts from maskIndex. With pressCount >= 2 or multiTapPending, every character
        // becomes '*' and the stars are saved in maskedText. Otherwise the saved stars are shown
        // followed by the last character in clear; e.g. maskedText "*" and text "ab" give "*b".
        // With no stars saved, the whole text is shown.
        if ((this.flags & 0x10000) == 0x10000) {
            renderedText = "";
            for (; maskIndex < text.length();
                 maskIndex++) {
                if ((pressCount >= 2) || (multiTapPending == true)) {

                    renderedText = renderedText + "*";
                    maskedText = renderedText;
                } else {
                    if (!maskedText.equals("")) {

                        renderedText = maskedText + text.substring(text.length() -
                                1, text.length());
                    } else {
                        renderedText = text;

                    }
                }
            }
        }

        int startX = 0;
        boolean moreText = true;
        // Clips to the text box: the whole box when the caller's clip starts above it, or only the
        // part below the clip top when the clip starts inside it. Otherwise the caller's clip is
        // kept.
        if (startIndex < screenY) {
            g.setClip((this.x), screenY,
                      getFieldWidth(), cursorHeight);
        } else if ((screenY + cursorHeight) > startIndex) {
            g.setClip((this.x), startIndex,
                      getFieldWidth(), (screenY + cursorHeight) - startIndex);
        }
        if (lineCount > 1) {
            while (true == moreText) {
                // The cursor is drawn on the last line only.
                boolean drawCursor = false;
                int nextNewLine = renderedText.indexOf("\r\n", startX);
                if (nextNewLine < 0) {
                    drawCursor = true;
                    nextNewLine = renderedText.length();
                }
                // startX skips the two-character separator; once indexOf finds no more breaks,
                // nextNewLine becomes the length and this test ends the loop. E.g. "ab\r\ncd"
                // draws "ab", then "cd" with the cursor, and then stops.
                if (nextNewLine >= startX) {
                    if (true == drawCursor) {
                        screenY = UiUtil.drawTextWithCursor(renderedText.
                                substring(startX, nextNewLine),
                                                            g, this.x + 2,
                                                            screenY,
                                                            getFieldWidth(),
                                                            Graphics.LEFT,
                                                            (cursorOn &
                                                             selected));
                    } else {
                        screenY = UiUtil.drawTextBlock(renderedText.
                                substring(startX, nextNewLine),
                                                       g, this.x + 2,
                                                       screenY,
                                                       getFieldWidth(),
                                                       Graphics.LEFT);
                    }
                } else {
                    moreText = false;
                }
                startX = nextNewLine + 2;
            }
        } else {
            String array = null;
            // Single-line fields draw no cursor, and empty text is drawn without going through
            // UiUtil.clipString.
            if (renderedText.length() > 0) {
                if ((true == cursorOn) && (true == selected)) {
                    array = UiUtil.clipString(g,
                                              renderedText, getFieldWidth(),
                                              Graphics.RIGHT);
                } else {
                    array = UiUtil.clipString(g,
                                              renderedText, getFieldWidth(),
                                              Graphics.RIGHT);
                }
            } else {
                array = renderedText;
            }
            char[] curChars = new char[array.length()];
            array.getChars(0, array.length(), curChars,
                           0);

            int startColor = g.getColor();
            g.setColor(Colors.colorClear);
            g.drawString(array,
                         this.x + 2,
                         screenY,
                         (Graphics.LEFT | Graphics.TOP));
            g.setColor(startColor);
        }
        // Restores the caller's clip, which was saved before the label was drawn.
        g.setClip(startDraw, startIndex, intendW, genH);
    }

    /**
     * BaseCanvas.keyPressed compares widget names with "KCCommandBar", and this name keeps text
     * fields out of that check.
     */
    public String toString() {
        return "KCTextField";
    }

    /**
     * Label row plus lineCount text rows plus 6 pixels; e.g. a 12-pixel font with one line gives
     * 12 + 12 + 6 = 30. A lineCount of 0 is sized like one row.
     */
    public final int getItemHeight() {
        if (lineCount != 0) {
            return (UiUtil.getFont().getHeight() * lineCount) +
                   UiUtil.getFont().getHeight() +
                   6;
        } else {
            return (2 * UiUtil.getFont().getHeight()) +
                   6;
        }
    }

    public final int getFieldWidth() {
        // Drawing uses the width stored at construction.
        return fieldWidth;
    }

    /**
     * On non-empty text whose flags lack bit 2, appends a space, passes -1 to
     * MultiTapInput.nextChar and returns true. Empty text or a set bit 2 leaves the key unhandled.
     */
    public final boolean onStar() {
        if (0 == text.length()) {
            return false;
        } else if ((this.flags & 2) != 2) {
            text = text + " ";
            MultiTapInput.nextChar( -1, false);
            return true;
        }
        return false;
    }

    public final boolean onDown() {
        return false;
    }

    public final boolean onUp() {
        return false;
    }

    /**
     * Select adds a line break only in multi-line fields whose type is not 2; in every other case
     * the key is not handled.
     */
    public final boolean onSelect() {
        if ((lineCount > 1) && ((this.flags & 0xffff)
                                != 2)) {
            // New line.
            text = text + "\r\n";
            return true;
        }
        return false;
    }

    /**
     * Right is always consumed without changing the text.
     */
    public final boolean onRight() {
        return true;
    }

    public final boolean onLeft() {
        // Deleting clears the multi-tap state, masks the rest at once (pressCount 2) and sets
        // justDeleted so the next tick keeps it masked. On an empty masked field the mask state
        // is reset instead. The key is always consumed.
        if (text.length() > 0) {
            text = text.substring(0, text.length() - 1);
            multiTapPending = false;
            pressCount = 2;
            justDeleted = true;
        } else if ((this.flags & 0x10000) == 0x10000) {
            renderedText = "";
            maskedText = "";
            maskIndex = 0;
            pressCount = 0;
            multiTapPending = false;
            justDeleted = false;

        }
        return true;
    }

    public final boolean onRightSoft() {
        return false;
    }

    public final boolean onLeftSoft() {
        return false;
    }
}
