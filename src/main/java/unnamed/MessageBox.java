/*
 * Draws a modal popup box with MIDP Graphics and turns soft-key presses into a result code for a
 * BaseCanvas listener. One constructor builds a text box and the other builds an image-based wait
 * screen; setLayout or setImages then size the centred box, and the caller calls paint once per
 * frame and passes key codes to handleKey. paint and handleKey share state: handleKey moves
 * scrollY, which paint reads, while paint sets hasMore and fills leftLabel and rightLabel, which
 * handleKey reads before it reports a choice through onPopupResult. Each animation counter (frame,
 * textTicker, waitTicker, messageTicker) advances once per paint call, so animation speed follows
 * the repaint rate.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * All instance state is mutable and shared between paint and handleKey. spriteWidth and
 * spriteHeight are static, so every instance sees the values last set by an image-based
 * constructor.
 */
public final class MessageBox {
    /**
     * Full-screen text box. scrollImage is loaded here when scrollable is true, and otherwise by
     * drawPanel, which reads its height, on first use.
     */
    public MessageBox(BaseCanvas listener, String message, int style, int buttons, String text, boolean scrollable) {
        // setImages treats a scrollY equal to UiUtil.getLineHeight() as untouched and replaces it,
        // so this start value is both the default text offset and a marker.
        this.scrollY = UiUtil.getLineHeight();
        this.listener = listener;
        this.buttons = buttons;
        this.message = message;
        this.style = style;
        this.text = text;
        // With fullScreen set, paint uses the whole clip for the panel instead of an inset window.
        this.fullScreen = true;
        this.scrollable = scrollable;
        if (this.scrollable) {
            this.scrollImage = UiUtil.loadImage("scroll.png");
        }

    }

    /**
     * Builds an image-based box. fullScreen stays false and style and buttons stay 0 unless reset
     * is called later. image must be non-null because its height is read at once, and a non-zero
     * imageHeight makes paint skip the framed text path.
     */
    public MessageBox(BaseCanvas listener, String message, String text, Image transImage, Image image, Image panelImage, int mode) {
        this.listener = listener;
        this.message = message;
        this.text = text;
        this.transImage = transImage;
        this.panelImage = panelImage;
        this.mode = mode;
        this.image = image;
        this.imageHeight = this.image.getHeight();
        // With no transImage, boxWidth and boxHeight stay 0 until setLayout, setImages or paint's
        // mode-10 branch sets them.
        if (this.transImage != null) {
            this.boxHeight = this.transImage.getHeight();
            this.boxWidth = this.transImage.getWidth();
        }

        // A 67-pixel-tall image in mode 10 or 3 is cut into square 67x67 frames; for example, a
        // 268x67 image gives four frames. Sprite throws IllegalArgumentException when the image
        // size is not a multiple of the frame size. In that case the catch leaves sprite unset,
        // although the static sizes have already become 67.
        if (this.imageHeight == 67 && this.mode == 10 || this.imageHeight == 67 && this.mode == 3) {
            spriteHeight = spriteWidth = 67;

            try {
                this.sprite = new Sprite(this.image, spriteWidth, spriteHeight);
                // The reference pixel sits at the frame centre, so transforms turn the frame about
                // its middle. setRefPixelPosition with the same coordinates places the sprite at
                // the origin until paint moves it with setPosition.
                this.sprite.defineReferencePixel(spriteWidth / 2, spriteHeight / 2);
                this.sprite.setRefPixelPosition(spriteWidth / 2, spriteHeight / 2);
            } catch (Exception e) {
                System.out.println("Unable to read PNG image (1.1)");
            }
        }

        // The style-5 wait screen of mode 0 turns the whole image with four spinner sprites.
        if (this.mode == 0) {
            // Each Sprite(Image) is one frame covering the whole image. Four separate sprites let
            // each keep its own transform.
            this.spinner0 = new Sprite(this.image);
            this.spinner1 = new Sprite(this.image);
            this.spinner2 = new Sprite(this.image);
            this.spinner3 = new Sprite(this.image);
        }

    }

    /**
     * Clamps the value to 0..100 because paint uses progress directly as the filled width in
     * pixels of a 100-pixel bar; for example, 150 becomes 100 and -5 becomes 0.
     */
    public final void setProgress(int value) {
        this.progress = Math.max(0, value);
        this.progress = Math.min(this.progress, 100);
    }

    /**
     * Reuses the box for a new message. scrollY returns to the marker value and progress to 0,
     * while images, sprites, scrollable, layout sizes and the current labels are kept.
     */
    public final void reset(BaseCanvas listener, String message, int style, int buttons, String text) {
        this.scrollY = UiUtil.getLineHeight();
        this.progress = 0;
        this.listener = listener;
        this.buttons = buttons;
        this.message = message;
        this.style = style;
        this.text = text;
        this.fullScreen = true;
    }

    /**
     * Sets up a colour-filled layout in which the box is half the screen tall and three quarters
     * as wide. customBackground set to true makes drawPanel fill with backColor instead of drawing
     * images. For a 240x320 screen, boxHeight is 160, boxWidth is 180 and scrollY is 160 - 80 +
     * font height + 4.
     */
    public final void setLayout(int backColor, int screenWidth, int screenHeight, boolean scrollable, boolean customBackground) {
        this.scrollable = scrollable;
        this.customBackground = customBackground;
        this.backColor = backColor;
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
        this.boxHeight = this.screenHeight / 2;
        this.boxWidth = this.screenWidth * 3 / 4;
        // Puts the first text baseline just below the title bar, at the box top plus one default
        // font height plus 4.
        this.scrollY = screenHeight / 2 - this.boxHeight / 2 + Font.getDefaultFont().getHeight() + 4;
    }

    /**
     * Sets up an image-backed layout in which the box size comes from the trans image.
     * customBackground is forced false, so drawPanel draws bgImage and transImage.
     */
    public final void setImages(Image bgImage, Image transImage, int screenWidth, int screenHeight, boolean scrollable) {
        this.scrollable = scrollable;
        this.customBackground = false;
        this.bgImage = bgImage;
        // A null transImage falls back to trans.png under UiUtil.basePath, loaded through
        // ImageCache.
        if (transImage == null) {
            this.transImage = ImageCache.loadImage(UiUtil.basePath + "/trans.png");
        } else {
            this.transImage = transImage;
        }

        this.boxHeight = this.transImage.getHeight();
        this.boxWidth = this.transImage.getWidth();
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
        // scrollY is replaced only while it still equals the start marker, so a position the user
        // has scrolled to is kept across a later call.
        if (this.scrollY == UiUtil.getLineHeight()) {
            this.scrollY = screenHeight / 2 - this.boxHeight / 2 + Font.getDefaultFont().getHeight() + 4;
        }

    }

    /**
     * Returns true only when a soft key picks a side whose label is not empty. Arrow scrolling
     * changes scrollY but still returns false. Styles 4 and 5 ignore every key. The absolute value
     * lets a key code of either sign match the stored constants.
     */
    public final boolean handleKey(int keyCode) {
        boolean handled = false;
        if (this.style == 4) {
            return false;
        } else if (this.style == 5) {
            return false;
        } else {
            int key = Math.abs(keyCode);
            // UiUtil.enabled swaps which of rightSoftKey and leftSoftKey answers each side. This matches the
            // painting code, which draws rightLabel at the left edge when enabled.
            if (key == (UiUtil.enabled ? UiUtil.rightSoftKey : UiUtil.leftSoftKey)) {
                // An empty label means that side has no button or was just used. Clearing both
                // labels after notifying stops a second press from reporting again until the next
                // paint refills them from buttons.
                if (!this.leftLabel.equals("")) {
                    handled = true;
                    this.notifyLeft();
                    this.rightLabel = this.leftLabel = "";
                }
            } else if (key == (UiUtil.enabled ? UiUtil.leftSoftKey : UiUtil.rightSoftKey) && !this.rightLabel.equals("")) {
                handled = true;
                this.notifyRight();
                this.rightLabel = this.leftLabel = "";
            }

            if (key == UiUtil.upKey) {
                // upKey moves the text down one line, back toward its start, and never past the
                // top position. That position is just under the title bar for a scrollable box and
                // one line height otherwise.
                this.scrollY += UiUtil.getLineHeight();
                if (this.scrollable) {
                    this.scrollY = Math.min(this.scrollY, this.screenHeight / 2 - this.boxHeight / 2 + Font.getDefaultFont().getHeight() + 4);
                } else {
                    this.scrollY = Math.min(this.scrollY, UiUtil.getLineHeight());
                }
            } else if (key == UiUtil.downKey && this.hasMore) {
                this.scrollY -= UiUtil.getLineHeight();
            }

            return handled;
        }
    }

    /**
     * Reports the left choice as buttons masked with 12, the no and cancel bits, so the listener
     * gets 0, 4, 8 or 12. It then drops the image and sprite references. With a null listener it
     * returns before clearing anything.
     */
    private void notifyLeft() {
        if (null == this.listener) {
            return;
        }

        this.listener.onPopupResult(this.buttons & 12);
        this.bgImage = null;
        this.panelImage = null;
        this.transImage = null;
        this.sprite = null;
    }

    /**
     * Reports the right choice as buttons masked with 3, the OK and yes bits, giving 0, 1, 2 or 3,
     * and then drops the same references as notifyLeft.
     */
    private void notifyRight() {
        if (null == this.listener) {
            return;
        }

        this.listener.onPopupResult(this.buttons & 3);
        this.bgImage = null;
        this.panelImage = null;
        this.transImage = null;
        this.sprite = null;
    }

    /**
     * Draws the scrollable panel centred in the clip: background, box, top and bottom bars, title,
     * CRLF-split body text from scrollY, the scroll marker and both soft-key labels. It relies on
     * boxWidth, boxHeight and screenWidth being set first by setLayout or setImages.
     */
    private void drawPanel(Graphics graphics, int width, int height, int barColor) {
        int clipWidth = graphics.getClipWidth();
        int clipHeight = graphics.getClipHeight();
        // A box made scrollable by setLayout or setImages loads its scroll image here.
        if (this.scrollImage == null) {
            this.scrollImage = UiUtil.loadImage("scroll.png");
        }
        // In image mode, bgImage and transImage are loaded lazily from UiUtil.basePath and both
        // are drawn centred on the clip.
        if (!this.customBackground) {
            if (this.bgImage == null) {
                this.bgImage = ImageCache.loadImage(UiUtil.basePath + "/bgImage.png");
            }

            if (this.transImage == null) {
                this.transImage = ImageCache.loadImage(UiUtil.basePath + "/trans.png");
            }

            graphics.drawImage(this.bgImage, clipWidth / 2, clipHeight / 2, Graphics.VCENTER | Graphics.HCENTER);
            graphics.drawImage(this.transImage, clipWidth / 2, clipHeight / 2, Graphics.VCENTER | Graphics.HCENTER);
        } else {
            graphics.setColor(this.backColor);
            graphics.fillRect(0, 0, clipWidth, clipHeight);
            graphics.setColor(16777215);
            // The white box and its black outline share one rectangle of boxWidth-1 by
            // boxHeight-1; for a 180x160 box at screen width 240, the left edge is at x 30.
            graphics.fillRect(this.screenWidth / 2 - this.boxWidth / 2, clipHeight / 2 - this.boxHeight / 2, this.boxWidth - 1, this.boxHeight - 1);
            graphics.setColor(0);
            graphics.drawRect(this.screenWidth / 2 - this.boxWidth / 2, clipHeight / 2 - this.boxHeight / 2, this.boxWidth - 1, this.boxHeight - 1);
        }

        graphics.setColor(barColor);
        // Both bars are inset 2 pixels and are one font height plus 2 tall. The top bar holds the
        // title and the bottom bar holds the soft-key labels.
        graphics.fillRect(this.screenWidth / 2 - this.boxWidth / 2 + 2, clipHeight / 2 - this.boxHeight / 2 + 2, this.boxWidth - 4, graphics.getFont().getHeight() + 2);
        graphics.fillRect(this.screenWidth / 2 - this.boxWidth / 2 + 2, clipHeight / 2 + this.boxHeight / 2 - graphics.getFont().getHeight() - 4, this.boxWidth - 4, graphics.getFont().getHeight() + 2);
        graphics.setColor(16777215);
        // textWidth is used to centre the title when it fits.
        int textWidth = graphics.getFont().stringWidth(this.message);
        this.maxTextWidth = this.boxWidth - 6;

        try {
            // A positive result is taken to mean the title does not fit in maxTextWidth. An
            // exception leaves messageFitWidth at its value from the previous paint.
            this.messageFitWidth = UiUtil.truncateWithDots(graphics, this.maxTextWidth, this.message);
        } catch (Exception e) {
        }

        // The char array only supplies the length. messageTicker wraps to 0 when it reaches that
        // length, which keeps the substring calls below in range.
        char[] messageChars = new char[this.message.length()];
        this.message.getChars(0, this.message.length(), messageChars, 0);
        if (this.messageTicker >= messageChars.length) {
            this.messageTicker = 0;
        }

        // a title that does not fit is rotated one character per paint
        if (this.messageFitWidth > 0) {
            graphics.setClip(this.screenWidth / 2 - this.boxWidth / 2 + 2, 0, this.boxWidth - 4, graphics.getClipHeight());
            // Rotates the title by the ticker; for example, "ABCDE" with ticker 2 becomes "CDEAB".
            // The clip set just above keeps the wrapped text inside the bar.
            String rotated = this.message.substring(this.messageTicker) + this.message.substring(0, this.messageTicker);
            UiUtil.drawOutlinedString(graphics, rotated, this.screenWidth / 2 - this.boxWidth / 2 + 2, clipHeight / 2 - this.boxHeight / 2 + 2, 0, 16777215, Graphics.TOP | Graphics.LEFT);
            graphics.setClip(0, 0, clipWidth, graphics.getClipHeight());
            ++this.messageTicker;
        } else {
            UiUtil.drawOutlinedString(graphics, this.message, this.screenWidth / 2 - textWidth / 2, clipHeight / 2 - this.boxHeight / 2 + 2, 0, 16777215, Graphics.TOP | Graphics.LEFT);
        }

        graphics.setColor(0);
        int savedClipWidth = clipWidth;
        int savedClipHeight = clipHeight;
        int moreLines = 1;
        boolean overflow = false;
        int lineStart = 0;
        // The body starts at scrollY. A windowed box adds Dimens.defaultSize so the text clears
        // the window's top offset.
        int lineY = this.scrollY;
        if (!this.fullScreen) {
            lineY += Dimens.defaultSize;
        }

        // Each pass draws one CRLF-separated paragraph and then skips the two separator
        // characters. With "ab\r\ncd", the passes draw 0..2 and then 4..6; at lineStart 8, indexOf
        // gives -1, lineEnd becomes 6, which is below 8, and the loop stops. Empty text draws one
        // empty paragraph and then stops.
        while(1 == moreLines) {
            int lineEnd;
            if ((lineEnd = this.text.indexOf("\r\n", lineStart)) < 0) {
                lineEnd = this.text.length();
            }

            if (lineEnd >= lineStart) {
                // Clips drawing to the body between the bars: it starts 5 pixels below the title
                // bar and is the box height minus two font heights minus 8 tall.
                graphics.setClip(0, clipHeight / 2 - this.boxHeight / 2 + graphics.getFont().getHeight() + 5, clipWidth, this.boxHeight - graphics.getFont().getHeight() * 2 - 8);
                // Locales starting with zt, zs or zh are wrapped per character, and all others
                // through drawTextBlock. Both helpers return the next baseline, which the
                // following paragraph continues from. Messages.locale needs at least two
                // characters or substring throws.
                if (!Messages.locale.substring(0, 2).equals("zt") && !Messages.locale.substring(0, 2).equals("zs") && !Messages.locale.substring(0, 2).equals("zh")) {
                    lineY = UiUtil.drawTextBlock(this.text.substring(lineStart, lineEnd), graphics, clipWidth / 2, lineY, this.boxWidth, Graphics.BASELINE);
                } else {
                    lineY = UiUtil.drawWrappedChars(this.text.substring(lineStart, lineEnd), graphics, clipWidth / 2, lineY, this.boxWidth, Graphics.BASELINE);
                }

                graphics.setClip(0, 0, savedClipWidth, savedClipHeight);
            } else {
                moreLines = 0;
            }

            // Text counts as overflowing once a baseline reaches the bottom bar area, which is the
            // box bottom minus the font height plus 4.
            if (lineY >= clipHeight / 2 + this.boxHeight / 2 - (graphics.getFont().getHeight() + 2) - 2) {
                overflow = true;
            }

            lineStart = lineEnd + 2;
        }

        if (true == overflow) {
            // The scroll image is drawn centred in the bottom bar when text continues below. It is
            // drawn at the same spot when scrollY has moved above the start position, showing
            // there is text above.
            graphics.drawImage(this.scrollImage, graphics.getClipWidth() / 2, clipHeight / 2 + this.boxHeight / 2 - (graphics.getFont().getHeight() + 2) / 2, Graphics.VCENTER | Graphics.HCENTER);
        }

        if (this.scrollY < clipHeight / 2 - this.boxHeight / 2 + Font.getDefaultFont().getHeight() + 4) {
            graphics.drawImage(this.scrollImage, graphics.getClipWidth() / 2, clipHeight / 2 + this.boxHeight / 2 - (graphics.getFont().getHeight() + 2) / 2, Graphics.VCENTER | Graphics.HCENTER);
        }

        // handleKey reads hasMore to decide whether a down key may scroll further.
        this.hasMore = overflow;
        // button bits: 1 OK, 2 yes, 4 no, 8 cancel
        if ((this.buttons & 2) == 2) {
            if (this.yesLabel != null) {
                if (UiUtil.enabled) {
                    this.leftLabel = this.yesLabel;
                } else {
                    this.rightLabel = this.yesLabel;
                }
            } else {
                this.rightLabel = Messages.translate("keyYes");
            }
        }

        if ((this.buttons & 4) == 4) {
            if (this.noLabel != null) {
                if (UiUtil.enabled) {
                    this.rightLabel = this.noLabel;
                } else {
                    this.leftLabel = this.noLabel;
                }
            } else {
                this.leftLabel = Messages.translate("keyNo");
            }
        }

        if ((this.buttons & 8) == 8 || this.noLabel == Messages.translate("keyCancel")) {
            this.leftLabel = Messages.translate("keyCancel");
        }

        if ((this.buttons & 1) == 1) {
            this.rightLabel = Messages.translate("keyOK");
        }

        // textWidth is reused here for the left label's width.
        textWidth = graphics.getFont().stringWidth(this.leftLabel);
        int rightLabelWidth = graphics.getFont().stringWidth(this.rightLabel);
        // A label wider than half the clip minus half the scroll image's height is cut to the
        // characters that fit in half the box less that amount and 10 more pixels, then ".." is
        // appended. scrollImage is loaded at the top of this method, so its height is available.
        if (textWidth > graphics.getClipWidth() / 2 - this.scrollImage.getHeight() / 2) {
            this.leftLabel = this.leftLabel.substring(0, UiUtil.truncateWithDots(graphics, this.boxWidth / 2 - this.scrollImage.getHeight() / 2 - 10, this.leftLabel)) + "..";
        }

        if (rightLabelWidth > graphics.getClipWidth() / 2 - this.scrollImage.getHeight() / 2) {
            this.rightLabel = this.rightLabel.substring(0, UiUtil.truncateWithDots(graphics, this.boxWidth / 2 - this.scrollImage.getHeight() / 2 - 10, this.rightLabel)) + "..";
        }

        // labelX is 4 pixels inside the box's left edge. The right-aligned label is anchored at
        // clipWidth - labelX, the mirrored position.
        int labelX = clipWidth / 2 - this.boxWidth / 2 + 4;
        // When enabled, the sides are swapped so that rightLabel sits at the left edge, matching
        // the key mapping in handleKey.
        if (UiUtil.enabled) {
            UiUtil.drawOutlinedString(graphics, this.rightLabel, labelX, clipHeight / 2 + this.boxHeight / 2 - graphics.getFont().getHeight() - 4, 0, 16777215, Graphics.TOP | Graphics.LEFT);
            UiUtil.drawOutlinedString(graphics, this.leftLabel, clipWidth - labelX, clipHeight / 2 + this.boxHeight / 2 - graphics.getFont().getHeight() - 4, 0, 16777215, Graphics.TOP | Graphics.RIGHT);
        } else {
            UiUtil.drawOutlinedString(graphics, this.leftLabel, labelX, clipHeight / 2 + this.boxHeight / 2 - graphics.getFont().getHeight() - 4, 0, 16777215, Graphics.TOP | Graphics.LEFT);
            UiUtil.drawOutlinedString(graphics, this.rightLabel, clipWidth - labelX, clipHeight / 2 + this.boxHeight / 2 - graphics.getFont().getHeight() - 4, 0, 16777215, Graphics.TOP | Graphics.RIGHT);
        }

    }

    /**
     * Draws the frame for non-scrollable text boxes: a grey shadow, a white panel outlined in
     * barColor, filled top and bottom bars and the title. Style 4 gets only a plain white fill. A
     * windowed box is placed at x 5 and y Dimens.defaultSize with the size paint passes in.
     */
    private void drawBackground(Graphics graphics, int width, int height, int barColor) {
        if (!this.fullScreen) {
            if (this.style != 4) {
                graphics.setColor(8947848);
                // The shadow is offset 4 pixels right and down and drawn first, so the white panel
                // covers all of it except the lower and right edges.
                graphics.fillRect(9, Dimens.defaultSize + 4, width, height);
                graphics.setColor(16777215);
                graphics.fillRect(5, Dimens.defaultSize, width, height);
                graphics.setColor(barColor);
                graphics.drawRect(5, Dimens.defaultSize, width, height);
                graphics.fillRect(7, Dimens.defaultSize + 2, width - 4, graphics.getFont().getHeight() + 2);
                graphics.fillRect(7, Dimens.defaultSize + height - (graphics.getFont().getHeight() + 4), width - 4, graphics.getFont().getHeight() + 2);
                graphics.setColor(16777215);
                UiUtil.drawOutlinedString(graphics, this.message, 9, Dimens.defaultSize + 2, 0, 16777215, Graphics.TOP | Graphics.LEFT);
            } else {
                graphics.setColor(16777215);
                graphics.fillRect(0, 0, width, height);
            }
        } else if (this.style != 4) {
            // The full-screen variant uses the clip size and draws from the origin, with the title
            // at x 4.
            int clipWidth = graphics.getClipWidth();
            int clipHeight = graphics.getClipHeight();
            graphics.setColor(8947848);
            graphics.fillRect(4, 4, clipWidth, clipHeight);
            graphics.setColor(16777215);
            graphics.fillRect(0, 0, clipWidth, clipHeight);
            graphics.setColor(barColor);
            graphics.drawRect(0, 0, clipWidth, clipHeight);
            graphics.fillRect(2, 2, clipWidth - 4, graphics.getFont().getHeight() + 2);
            graphics.fillRect(2, clipHeight - (graphics.getFont().getHeight() + 4), clipWidth - 4, graphics.getFont().getHeight() + 2);
            graphics.setColor(16777215);
            UiUtil.drawOutlinedString(graphics, this.message, 4, 2, 0, 16777215, Graphics.TOP | Graphics.LEFT);
        } else {
            graphics.setColor(16777215);
            graphics.fillRect(0, 0, width, height);
        }

    }

    /**
     * Renders one frame. The style picks the bar colour, and the panel size is the inset window or
     * the full clip. A scrollable box is drawn by drawPanel. Otherwise it draws the labels and,
     * depending on imageHeight, mode and animated, the mode-10 wait screen, the style-5 animation
     * (which returns early) or the wrapped text body. Each call advances whichever animation is
     * active.
     */
    public final void paint(Graphics graphics) {
        int clipHeight = graphics.getClipHeight();
        int clipWidth = graphics.getClipWidth();
        // Styles 3, 4 and 5 use 0 for the bars and body text colour; style 0 and any unlisted
        // style keep the default value.
        int barColor = 11184810;
        switch(this.style) {
            case 1:
                barColor = 8388608;
                break;
            case 2:
                barColor = 32768;
                break;
            case 3:
            case 4:
                barColor = 0;
                break;
            case 5:
                barColor = 0;
        }

        // The windowed panel is 10 pixels narrower than the clip and loses Dimens.defaultSize at
        // both top and bottom; for example, a 240x320 clip with defaultSize 20 gives 230x280.
        int width = graphics.getClipWidth() - 10;
        int height = graphics.getClipHeight() - Dimens.defaultSize * 2;
        if (this.fullScreen) {
            width = graphics.getClipWidth();
            height = graphics.getClipHeight();
        }

        if (this.scrollable) {
            this.drawPanel(graphics, width, height, barColor);
        } else {
            // imageHeight stays 0 only for boxes built by the text constructor, so image-based
            // boxes skip the framed background.
            if (this.imageHeight == 0) {
                this.drawBackground(graphics, width, height, barColor);
            }

            // Same label rules as in drawPanel: later checks override earlier ones, and OK and
            // cancel win their sides.
            if ((this.buttons & 2) == 2) {
                if (this.yesLabel != null) {
                    if (UiUtil.enabled) {
                        this.leftLabel = this.yesLabel;
                    } else {
                        this.rightLabel = this.yesLabel;
                    }
                } else {
                    this.rightLabel = Messages.translate("keyYes");
                }
            }

            if ((this.buttons & 4) == 4) {
                if (this.noLabel != null) {
                    if (UiUtil.enabled) {
                        this.rightLabel = this.noLabel;
                    } else {
                        this.leftLabel = this.noLabel;
                    }
                } else {
                    this.leftLabel = Messages.translate("keyNo");
                }
            }

            if ((this.buttons & 8) == 8 || this.noLabel == Messages.translate("keyCancel")) {
                this.leftLabel = Messages.translate("keyCancel");
            }

            if ((this.buttons & 1) == 1) {
                this.rightLabel = Messages.translate("keyOK");
            }

            // Style 4 draws no labels. The labels sit in the bottom bar, 4 pixels in when full
            // screen and 9 when windowed.
            if (this.style != 4) {
                if (!this.fullScreen) {
                    if (UiUtil.enabled) {
                        UiUtil.drawOutlinedString(graphics, this.rightLabel, 9, Dimens.defaultSize + height - (graphics.getFont().getHeight() + 2), 0, 16777215, Graphics.TOP | Graphics.LEFT);
                        UiUtil.drawOutlinedString(graphics, this.leftLabel, graphics.getClipWidth() - 9, Dimens.defaultSize + height - (graphics.getFont().getHeight() + 2), 0, 16777215, Graphics.TOP | Graphics.RIGHT);
                    } else {
                        UiUtil.drawOutlinedString(graphics, this.leftLabel, 9, Dimens.defaultSize + height - (graphics.getFont().getHeight() + 2), 0, 16777215, Graphics.TOP | Graphics.LEFT);
                        UiUtil.drawOutlinedString(graphics, this.rightLabel, graphics.getClipWidth() - 9, Dimens.defaultSize + height - (graphics.getFont().getHeight() + 2), 0, 16777215, Graphics.TOP | Graphics.RIGHT);
                    }
                } else if (UiUtil.enabled) {
                    UiUtil.drawOutlinedString(graphics, this.rightLabel, 4, height - (graphics.getFont().getHeight() + 2), 0, 16777215, Graphics.TOP | Graphics.LEFT);
                    UiUtil.drawOutlinedString(graphics, this.leftLabel, graphics.getClipWidth() - 4, height - (graphics.getFont().getHeight() + 2), 0, 16777215, Graphics.TOP | Graphics.RIGHT);
                } else {
                    UiUtil.drawOutlinedString(graphics, this.leftLabel, 4, height - (graphics.getFont().getHeight() + 2), 0, 16777215, Graphics.TOP | Graphics.LEFT);
                    UiUtil.drawOutlinedString(graphics, this.rightLabel, graphics.getClipWidth() - 4, height - (graphics.getFont().getHeight() + 2), 0, 16777215, Graphics.TOP | Graphics.RIGHT);
                }
            }

            if (null != this.overlayImage) {
                graphics.drawImage(this.overlayImage, clipWidth / 2, clipHeight / 2, Graphics.VCENTER | Graphics.HCENTER);
            }

            // The mode-10 wait screen is used when the image is 67 or 30 pixels tall. It draws a
            // box with the message rotating in the bottom bar, the animated sprite centred, and
            // the translated wait text with animated dots in the top bar.
            if (this.imageHeight == 67 && this.mode == 10 && this.imageHeight != 0 || this.imageHeight == 30 && this.mode == 10 && this.imageHeight != 0) {
                width = graphics.getClipWidth();
                height = graphics.getClipHeight();
                // With a panelImage, the panel and transImage are drawn centred and the box keeps
                // its earlier size. Without one, the box is sized as in setLayout and backColor
                // falls back to UiUtil.arrowColor when it is 0.
                if (this.panelImage != null) {
                    this.screenWidth = width;
                    this.screenHeight = height;
                    graphics.drawImage(this.panelImage, width / 2, height / 2, Graphics.VCENTER | Graphics.HCENTER);
                    graphics.drawImage(this.transImage, width / 2, height / 2, Graphics.VCENTER | Graphics.HCENTER);
                } else {
                    this.screenWidth = width;
                    this.screenHeight = height;
                    this.boxHeight = this.screenHeight / 2;
                    this.boxWidth = this.screenWidth * 3 / 4;
                    if (this.backColor == 0) {
                        this.backColor = UiUtil.arrowColor;
                    }

                    graphics.setColor(this.backColor);
                    graphics.fillRect(0, 0, width, height);
                    graphics.setColor(16777215);
                    graphics.fillRect(this.screenWidth / 2 - this.boxWidth / 2, height / 2 - this.boxHeight / 2, this.boxWidth - 1, this.boxHeight - 1);
                    graphics.setColor(0);
                    graphics.drawRect(this.screenWidth / 2 - this.boxWidth / 2, height / 2 - this.boxHeight / 2, this.boxWidth - 1, this.boxHeight - 1);
                }

                graphics.setColor(0);
                graphics.fillRect(this.screenWidth / 2 - this.boxWidth / 2 + 2, height / 2 - this.boxHeight / 2 + 2, this.boxWidth - 4, graphics.getFont().getHeight() + 2);
                graphics.fillRect(this.screenWidth / 2 - this.boxWidth / 2 + 2, height / 2 + this.boxHeight / 2 - graphics.getFont().getHeight() - 4, this.boxWidth - 4, graphics.getFont().getHeight() + 2);
                graphics.setColor(16777215);
                // waitText is translated again on every frame. waitDots, the text plus "...", is
                // measured for the fit test and is what rotates when it does not fit.
                this.waitText = Messages.translate("keyWait");
                this.waitTextWidth = graphics.getFont().stringWidth(this.waitText);
                this.waitFontHeight = graphics.getFont().getHeight();
                int waitY = height / 2 - this.boxHeight / 2 + 2;
                this.messageWidth = graphics.getFont().stringWidth(this.text);
                String waitDots = this.waitText + "...";
                this.waitDotsWidth = graphics.getFont().stringWidth(waitDots);
                int waitDotsX = width / 2 - this.waitDotsWidth / 2;
                // waitX centres the bare wait text and moves it 3 pixels left to leave room for
                // the trailing dots.
                int waitX = width / 2 - this.waitTextWidth / 2 - 3;
                this.maxTextWidth = this.boxWidth - 6;

                try {
                    this.textFitWidth = UiUtil.truncateWithDots(graphics, this.maxTextWidth, this.text);
                } catch (Exception e) {
                    System.out.println("Error in optimum width - Actual MSG: " + e.toString());
                }

                try {
                    this.waitFitWidth = UiUtil.truncateWithDots(graphics, this.maxTextWidth, waitDots);
                } catch (Exception e) {
                    System.out.println("Error in optimum width - Wait MSG: " + e.toString());
                }

                char[] textChars = new char[this.text.length()];
                this.text.getChars(0, this.text.length(), textChars, 0);
                // Both tickers wrap to 0 at their string's length so the rotating substrings stay
                // in range.
                if (this.textTicker >= textChars.length) {
                    this.textTicker = 0;
                }

                char[] waitChars = new char[waitDots.length()];
                waitDots.getChars(0, waitDots.length(), waitChars, 0);
                if (this.waitTicker >= waitChars.length) {
                    this.waitTicker = 0;
                }

                // The message goes in the bottom bar. It rotates one character per paint when too
                // wide and is centred when it fits.
                if (this.textFitWidth > 0) {
                    graphics.setClip(this.screenWidth / 2 - this.boxWidth / 2 + 2, 0, this.boxWidth - 4, graphics.getClipHeight());
                    String rotated = this.text.substring(this.textTicker) + this.text.substring(0, this.textTicker);
                    UiUtil.drawOutlinedString(graphics, rotated, this.screenWidth / 2 - this.boxWidth / 2 + 2, height / 2 + this.boxHeight / 2 - graphics.getFont().getHeight() - 4, 0, 16777215, Graphics.TOP | Graphics.LEFT);
                    graphics.setClip(0, 0, width, graphics.getClipHeight());
                    ++this.textTicker;
                } else {
                    UiUtil.drawOutlinedString(graphics, this.text, width / 2 - this.messageWidth / 2, height / 2 + this.boxHeight / 2 - graphics.getFont().getHeight() - 4, 0, 16777215, Graphics.TOP | Graphics.LEFT);
                }

                // Shows the stored frame, then advances with nextFrame, which wraps within the
                // sprite's frame sequence. The new index is stored in frame and also selects the
                // dot string drawn below.
                this.sprite.setFrame(this.frame);
                this.sprite.setPosition(width / 2 - spriteWidth / 2, height / 2 - spriteHeight / 2);
                this.sprite.paint(graphics);
                this.sprite.nextFrame();
                this.frame = this.sprite.getFrame();
                // A negative fit result is taken to mean the text fits: the wait text is drawn
                // with a dot string chosen by frame for frames 0 to 9. Otherwise the
                // text-plus-dots string rotates one character per paint.
                if (this.waitFitWidth < 0) {
                    UiUtil.drawOutlinedString(graphics, this.waitText, waitX, waitY, 0, 16777215, Graphics.TOP | Graphics.LEFT);
                    if (this.frame == 0) {
                        UiUtil.drawOutlinedString(graphics, ".", waitX + this.waitTextWidth + 2, waitY, 0, 16777215, Graphics.TOP | Graphics.LEFT);
                    }

                    if (this.frame == 1) {
                        UiUtil.drawOutlinedString(graphics, "..", waitX + this.waitTextWidth + 2, waitY, 0, 16777215, Graphics.TOP | Graphics.LEFT);
                    }

                    if (this.frame == 2) {
                        UiUtil.drawOutlinedString(graphics, "...", waitX + this.waitTextWidth + 2, waitY, 0, 16777215, Graphics.TOP | Graphics.LEFT);
                    }

                    if (this.frame == 3) {
                        UiUtil.drawOutlinedString(graphics, "...", waitX + this.waitTextWidth + 2, waitY, 0, 16777215, Graphics.TOP | Graphics.LEFT);
                    }

                    if (this.frame == 4) {
                        UiUtil.drawOutlinedString(graphics, "", waitX + this.waitTextWidth + 2, waitY, 0, 16777215, Graphics.TOP | Graphics.LEFT);
                    }

                    if (this.frame == 5) {
                        UiUtil.drawOutlinedString(graphics, ".", waitX + this.waitTextWidth + 2, waitY, 0, 16777215, Graphics.TOP | Graphics.LEFT);
                    }

                    if (this.frame == 6) {
                        UiUtil.drawOutlinedString(graphics, "..", waitX + this.waitTextWidth + 2, waitY, 0, 16777215, Graphics.TOP | Graphics.LEFT);
                    }

                    if (this.frame == 7) {
                        UiUtil.drawOutlinedString(graphics, "...", waitX + this.waitTextWidth + 2, waitY, 0, 16777215, Graphics.TOP | Graphics.LEFT);
                    }

                    if (this.frame == 8) {
                        UiUtil.drawOutlinedString(graphics, ".", waitX + this.waitTextWidth + 2, waitY, 0, 16777215, Graphics.TOP | Graphics.LEFT);
                    }

                    if (this.frame == 9) {
                        UiUtil.drawOutlinedString(graphics, "..", waitX + this.waitTextWidth + 2, waitY, 0, 16777215, Graphics.TOP | Graphics.LEFT);
                    }

                    if (this.frame == 0) {
                        UiUtil.drawOutlinedString(graphics, "...", waitX + this.waitTextWidth + 2, waitY, 0, 16777215, Graphics.TOP | Graphics.LEFT);
                    }
                } else {
                    graphics.setClip(this.screenWidth / 2 - this.boxWidth / 2 + 2, 0, this.boxWidth - 4, graphics.getClipHeight());
                    waitDots = waitDots.substring(this.waitTicker) + waitDots.substring(0, this.waitTicker);
                    UiUtil.drawOutlinedString(graphics, waitDots, waitDotsX, waitY, 0, 16777215, Graphics.TOP | Graphics.LEFT);
                    graphics.setClip(0, 0, width, graphics.getClipHeight());
                    ++this.waitTicker;
                }
            }

            // The style-5 animated screen is used for images that are neither 0 nor 67 pixels
            // tall, and only when animated is set. It fills the background by mode, then draws the
            // message, the wait text, the sprite or spinner and the progress bar, and returns
            // before the text body.
            if (this.imageHeight != 0 && this.imageHeight != 67 && this.animated && this.style == 5) {
                if (this.mode == 4) {
                    graphics.setColor(26265);
                    int areaWidth = graphics.getClipWidth();
                    int areaHeight = graphics.getClipHeight();
                    graphics.drawRect(0, 0, areaWidth, areaHeight);
                    graphics.fillRect(0, 0, areaWidth, areaHeight);
                }

                if (this.mode == 0) {
                    graphics.setColor(16777215);
                    int areaWidth = graphics.getClipWidth();
                    int areaHeight = graphics.getClipHeight();
                    graphics.drawRect(0, 0, areaWidth, areaHeight);
                    graphics.fillRect(0, 0, areaWidth, areaHeight);
                } else if (this.mode == 3) {
                    graphics.setColor(56);
                    int areaWidth = graphics.getClipWidth();
                    int areaHeight = graphics.getClipHeight();
                    graphics.drawRect(0, 0, areaWidth, areaHeight);
                    graphics.fillRect(0, 0, areaWidth, areaHeight);
                }

                // A 240-pixel-wide clip moves the content 30 pixels lower. waitTextWidth here is
                // half the string width: the wait text is centred on centerX, so centerX +
                // waitTextWidth + 2 lands just past its right end, where the dots go.
                if (graphics.getClipWidth() == 240) {
                    this.topY = Dimens.defaultSize + 30;
                    this.waitText = Messages.translate("keyWait");
                    this.waitTextWidth = graphics.getFont().stringWidth(this.waitText) / 2;
                    this.waitFontHeight = graphics.getFont().getHeight();
                } else {
                    if (graphics.getClipWidth() == 176) {
                    }

                    this.topY = Dimens.defaultSize;
                    this.waitText = Messages.translate("keyWait");
                    this.waitTextWidth = graphics.getFont().stringWidth(this.waitText) / 2;
                    this.waitFontHeight = graphics.getFont().getHeight();
                }

                int centerX;
                if (this.fullScreen) {
                    centerX = graphics.getClipWidth() / 2;
                } else {
                    // In a windowed box the centre is shifted 5 pixels to match the panel's x
                    // offset of 5.
                    centerX = width / 2 + 5;
                }

                this.lineHeight = graphics.getFont().getHeight();
                this.messageWidth = graphics.getFont().stringWidth(this.text);
                String waitString = this.waitText;
                this.waitDotsWidth = graphics.getFont().stringWidth(waitString);
                this.maxTextWidth = width - 10;

                try {
                    this.textFitWidth = UiUtil.truncateWithDots(graphics, this.maxTextWidth, this.text);
                } catch (Exception e) {
                    System.out.println("Error in optimum width - Actual MSG: " + e.toString());
                }

                try {
                    this.waitFitWidth = UiUtil.truncateWithDots(graphics, this.maxTextWidth, waitString);
                } catch (Exception e) {
                    System.out.println("Error in optimum width - Wait MSG: " + e.toString());
                }

                // If the message does not fit in width - 10, only the first textFitWidth
                // characters are drawn, followed by "..".
                if (this.textFitWidth > 0) {
                    UiUtil.drawOutlinedString(graphics, this.text.substring(0, this.textFitWidth) + "..", centerX, this.topY, 0, 16777215, Graphics.TOP | Graphics.HCENTER);
                } else {
                    UiUtil.drawOutlinedString(graphics, this.text, centerX, this.topY, 0, 16777215, Graphics.TOP | Graphics.HCENTER);
                }

                graphics.setColor(255);
                // The 100-pixel bar is centred and filled progress pixels wide, below the sprite
                // area. spriteHeight is static and is 0 until an image constructor with a 67-pixel
                // image in mode 3 or 10 sets it, so the bar position depends on that shared value.
                graphics.fillRect((graphics.getClipWidth() - 100) / 2, this.topY + this.lineHeight + this.waitFontHeight + spriteHeight + 10, this.progress, 10);
                graphics.setColor(0);
                graphics.drawRect((graphics.getClipWidth() - 100) / 2, this.topY + this.lineHeight + this.waitFontHeight + spriteHeight + 10, 100, 10);
                if (this.mode == 0) {
                    // four spinner sprites take turns, each rotated by the lap count
                    switch(this.frame % 4) {
                        case 0:
                            // The transform is set after painting, so each value appears one lap
                            // later. At frame 4, spinner0 is painted as set at frame 0, then
                            // switched to 5 (Sprite.TRANS_ROT90), which shows at frame 8. Values 3
                            // and 6 are TRANS_ROT180 and TRANS_ROT270, and 0 is TRANS_NONE.
                            this.spinner0.setPosition(centerX - spriteWidth / 2, this.topY + this.lineHeight + this.waitFontHeight);
                            this.spinner0.paint(graphics);
                            if (this.frame == 0) {
                                this.spinner0.setTransform(0);
                            } else if (this.frame == 4) {
                                this.spinner0.setTransform(5);
                            } else if (this.frame == 8) {
                                this.spinner0.setTransform(3);
                            } else if (this.frame == 12) {
                                this.spinner0.setTransform(6);
                            }
                            break;
                        case 1:
                            this.spinner1.setPosition(centerX - spriteWidth / 2, this.topY + this.lineHeight + this.waitFontHeight);
                            this.spinner1.paint(graphics);
                            if (this.frame == 1) {
                                this.spinner1.setTransform(0);
                            } else if (this.frame == 5) {
                                this.spinner1.setTransform(5);
                            } else if (this.frame == 9) {
                                this.spinner1.setTransform(3);
                            } else if (this.frame == 13) {
                                this.spinner1.setTransform(6);
                            }
                            break;
                        case 2:
                            this.spinner2.setPosition(centerX - spriteWidth / 2, this.topY + this.lineHeight + this.waitFontHeight);
                            this.spinner2.paint(graphics);
                            if (this.frame == 2) {
                                this.spinner2.setTransform(0);
                            } else if (this.frame == 6) {
                                this.spinner2.setTransform(5);
                            } else if (this.frame == 10) {
                                this.spinner2.setTransform(3);
                            } else if (this.frame == 14) {
                                this.spinner2.setTransform(6);
                            }
                            break;
                        case 3:
                            this.spinner3.setPosition(centerX - spriteWidth / 2, this.topY + this.lineHeight + this.waitFontHeight);
                            this.spinner3.paint(graphics);
                            if (this.frame == 3) {
                                this.spinner3.setTransform(0);
                            } else if (this.frame == 7) {
                                this.spinner3.setTransform(5);
                            } else if (this.frame == 11) {
                                this.spinner3.setTransform(3);
                            } else if (this.frame == 15) {
                                this.spinner3.setTransform(6);
                            }
                            break;
                        default:
                            break;
                    }

                    // frame runs 0 to 15, which is four laps of the four spinners, and then wraps.
                    ++this.frame;
                    if (this.frame > 15) {
                        this.frame = 0;
                    }
                } else {
                    // Modes other than 0 animate the single framed sprite in the same way as the
                    // mode-10 screen, with frame read back after nextFrame.
                    this.sprite.setFrame(this.frame);
                    this.sprite.setPosition(centerX - spriteWidth / 2, this.topY + this.lineHeight + this.waitFontHeight);
                    this.sprite.paint(graphics);
                    this.sprite.nextFrame();
                    this.frame = this.sprite.getFrame();
                }

                // Mode 2 draws only a dot string, for frames 0 to 3 and 8 to 11, and no wait text.
                // Other modes draw the centred wait text plus dots for frames 0 to 3 when it fits,
                // or its first waitFitWidth characters followed by "..".
                if (this.mode == 2) {
                    if (this.frame == 0) {
                        UiUtil.drawOutlinedString(graphics, "", centerX + this.waitTextWidth + 2, this.topY + this.lineHeight, 0, 16777215, Graphics.TOP | Graphics.LEFT);
                    }

                    if (this.frame == 1) {
                        UiUtil.drawOutlinedString(graphics, ".", centerX + this.waitTextWidth + 2, this.topY + this.lineHeight, 0, 16777215, Graphics.TOP | Graphics.LEFT);
                    }

                    if (this.frame == 2) {
                        UiUtil.drawOutlinedString(graphics, "..", centerX + this.waitTextWidth + 2, this.topY + this.lineHeight, 0, 16777215, Graphics.TOP | Graphics.LEFT);
                    }

                    if (this.frame == 3) {
                        UiUtil.drawOutlinedString(graphics, "...", centerX + this.waitTextWidth + 2, this.topY + this.lineHeight, 0, 16777215, Graphics.TOP | Graphics.LEFT);
                    }

                    if (this.frame == 8) {
                        UiUtil.drawOutlinedString(graphics, "", centerX + this.waitTextWidth + 2, this.topY + this.lineHeight, 0, 16777215, Graphics.TOP | Graphics.LEFT);
                    }

                    if (this.frame == 9) {
                        UiUtil.drawOutlinedString(graphics, ".", centerX + this.waitTextWidth + 2, this.topY + this.lineHeight, 0, 16777215, Graphics.TOP | Graphics.LEFT);
                    }

                    if (this.frame == 10) {
                        UiUtil.drawOutlinedString(graphics, "..", centerX + this.waitTextWidth + 2, this.topY + this.lineHeight, 0, 16777215, Graphics.TOP | Graphics.LEFT);
                    }

                    if (this.frame == 11) {
                        UiUtil.drawOutlinedString(graphics, "...", centerX + this.waitTextWidth + 2, this.topY + this.lineHeight, 0, 16777215, Graphics.TOP | Graphics.LEFT);
                    }
                } else if (this.waitFitWidth < 0) {
                    UiUtil.drawOutlinedString(graphics, this.waitText, centerX, this.topY + this.lineHeight, 0, 16777215, Graphics.TOP | Graphics.HCENTER);
                    if (this.frame == 0) {
                        UiUtil.drawOutlinedString(graphics, "", centerX + this.waitTextWidth + 2, this.topY + this.lineHeight, 0, 16777215, Graphics.TOP | Graphics.LEFT);
                    }

                    if (this.frame == 1) {
                        UiUtil.drawOutlinedString(graphics, ".", centerX + this.waitTextWidth + 2, this.topY + this.lineHeight, 0, 16777215, Graphics.TOP | Graphics.LEFT);
                    }

                    if (this.frame == 2) {
                        UiUtil.drawOutlinedString(graphics, "..", centerX + this.waitTextWidth + 2, this.topY + this.lineHeight, 0, 16777215, Graphics.TOP | Graphics.LEFT);
                    }

                    if (this.frame == 3) {
                        UiUtil.drawOutlinedString(graphics, "...", centerX + this.waitTextWidth + 2, this.topY + this.lineHeight, 0, 16777215, Graphics.TOP | Graphics.LEFT);
                    }
                } else {
                    UiUtil.drawOutlinedString(graphics, waitString.substring(0, this.waitFitWidth) + "..", centerX, this.topY + this.lineHeight, 0, 16777215, Graphics.TOP | Graphics.HCENTER);
                }

                // Returning here skips the text body, link and style-4 progress bar, so the
                // style-5 animation is the last thing drawn.
                return;
            }

            // The text body is drawn only for text-constructor boxes. It starts 5 pixels below
            // scrollY, and windowed boxes are also shifted by Dimens.defaultSize.
            if (this.imageHeight == 0) {
                graphics.setColor(0);
                int moreLines = 1;
                boolean overflow = false;
                int lineStart = 0;
                int lineY = this.scrollY + 5;
                if (!this.fullScreen) {
                    lineY += Dimens.defaultSize;
                }

                while(1 == moreLines) {
                    int lineEnd;
                    if ((lineEnd = this.text.indexOf("\r\n", lineStart)) < 0) {
                        lineEnd = this.text.length();
                    }

                    if (lineEnd >= lineStart) {
                        if (!this.fullScreen) {
                            // In a windowed box the body is clipped from x 5, below the title bar,
                            // to the panel height minus two line heights minus 5, and text starts
                            // at x 10. A full-screen box clips the full width and starts text at x
                            // 5.
                            graphics.setClip(5, graphics.getFont().getHeight() + 5, width, height - UiUtil.getLineHeight() * 2 - 5);
                            if (!Messages.locale.substring(0, 2).equals("zt") && !Messages.locale.substring(0, 2).equals("zs") && !Messages.locale.substring(0, 2).equals("zh")) {
                                lineY = UiUtil.drawTextBlock(this.text.substring(lineStart, lineEnd), graphics, 10, lineY, width, Graphics.BASELINE);
                            } else {
                                lineY = UiUtil.drawWrappedChars(this.text.substring(lineStart, lineEnd), graphics, 10, lineY, width, Graphics.BASELINE);
                            }
                        } else {
                            graphics.setClip(0, graphics.getFont().getHeight() + 5, graphics.getClipWidth(), height - UiUtil.getLineHeight() * 2 - 5);
                            if (!Messages.locale.substring(0, 2).equals("zt") && !Messages.locale.substring(0, 2).equals("zs") && !Messages.locale.substring(0, 2).equals("zh")) {
                                lineY = UiUtil.drawTextBlock(this.text.substring(lineStart, lineEnd), graphics, 5, lineY, width, Graphics.BASELINE);
                            } else {
                                lineY = UiUtil.drawWrappedChars(this.text.substring(lineStart, lineEnd), graphics, 5, lineY, width, Graphics.BASELINE);
                            }
                        }
                    } else {
                        moreLines = 0;
                    }

                    // The clip set in this loop is still active, so getClipHeight here returns the
                    // body clip's height. The text counts as overflowing once a baseline gets
                    // within one line height of it.
                    if (lineY >= graphics.getClipHeight() - UiUtil.getLineHeight()) {
                        overflow = true;
                    }

                    lineStart = lineEnd + 2;
                }

                this.hasMore = overflow;
                // This branch runs only with imageHeight 0, so the choice depends on clip width
                // alone: 128-pixel-wide clips get link.png and others get linkText centred below
                // the body.
                if (!this.linkText.equals("")) {
                    if (this.imageHeight != 50 && graphics.getClipWidth() != 128) {
                        graphics.setColor(255);
                        graphics.drawString(this.linkText, graphics.getClipWidth() / 2, lineY, Graphics.TOP | Graphics.HCENTER);
                    } else {
                        try {
                            // The image is loaded again on every paint. A failure is printed and
                            // linkImage keeps its previous value.
                            this.linkImage = Image.createImage("/ConnectedMobileClient/images/link.png");
                        } catch (Exception e) {
                            System.out.println("Link load image error : " + e.toString());
                        }

                        graphics.drawImage(this.linkImage, graphics.getClipWidth() / 2, lineY + 5, Graphics.VCENTER | Graphics.HCENTER);
                    }
                }

                // Style 4 draws the 100-pixel progress bar directly under the last text baseline.
                if (this.style == 4) {
                    graphics.setColor(255);
                    graphics.fillRect((graphics.getClipWidth() - 100) / 2, lineY, this.progress, 10);
                    graphics.setColor(0);
                    graphics.drawRect((graphics.getClipWidth() - 100) / 2, lineY, 100, 10);
                }

                // Clearing overlayImage here means an overlay is shown for a single paint of the
                // text body.
                this.overlayImage = null;
            }

        }
    }

    /**
     * Shared by all instances and set only by the image constructor for 67-pixel images. The
     * spinners, frame placement and progress-bar offset all read these values.
     */
    private static int spriteWidth;
    private static int spriteHeight;
    private int lineHeight;
    /**
     * Stays 0 for text-constructor boxes and is the image height otherwise. paint branches on it:
     * 0 selects the framed text body, and 67 or 30 combined with mode select the wait screens.
     */
    public int imageHeight;
    private int topY;
    private int waitTextWidth;
    private int messageWidth;
    private String waitText = "Please wait";
    private int waitFontHeight;
    private BaseCanvas listener = null;
    private String message;
    /**
     * Button bit set as listed in drawPanel: 1 OK, 2 yes, 4 no, 8 cancel. notifyLeft and
     * notifyRight report it masked.
     */
    private int buttons = 0;
    /**
     * Selects bar colour and behaviour: 4 and 5 ignore keys, 4 hides labels and shows the text
     * progress bar, and 5 enables the animated screen.
     */
    private int style = 0;
    private String text;
    /**
     * Kept within 0..100 by setProgress and used as a pixel width.
     */
    private int progress = 0;
    private boolean fullScreen = false;
    public Image image;
    public Sprite sprite;
    /**
     * Current animation frame. It comes from the sprite in the framed modes and counts 0 to 15 in
     * spinner mode 0.
     */
    public int frame = 0;
    /**
     * Must be true for paint to draw the style-5 animated screen.
     */
    public boolean animated = false;
    private Image overlayImage = null;
    private Image bgImage = null;
    private Image panelImage = null;
    private String noLabel;
    private String yesLabel;
    private Sprite spinner0;
    private Sprite spinner1;
    private Sprite spinner2;
    private Sprite spinner3;
    private Image linkImage;
    private String linkText = "";
    private int mode = 0;
    private boolean hasMore = false;
    /**
     * Baseline of the first text line. Moved by handleKey in steps of one line height and capped
     * at the start position when scrolling up.
     */
    private int scrollY = 0;
    private boolean scrollable = false;
    private Image transImage;
    private int boxWidth;
    private int boxHeight;
    private int screenWidth;
    private int screenHeight;
    private Image scrollImage;
    /**
     * An empty string means no action on that side. paint fills both labels from buttons, and
     * handleKey clears them after reporting.
     */
    private String leftLabel = "";
    private String rightLabel = "";
    private int waitDotsWidth;
    private int maxTextWidth;
    /**
     * Results of UiUtil.truncateWithDots kept between paints. A positive value is treated as the
     * text not fitting and is used as a character count.
     */
    private int textFitWidth;
    private int waitFitWidth;
    private int messageFitWidth;
    private int backColor;
    /**
     * Rotation offsets for the message, wait text and title, each advanced by one per paint and
     * wrapped at its string's length.
     */
    private int textTicker;
    private int waitTicker;
    private int messageTicker;
    /**
     * When true, drawPanel fills with backColor and draws a plain box instead of the background
     * and trans images.
     */
    private boolean customBackground;
}
