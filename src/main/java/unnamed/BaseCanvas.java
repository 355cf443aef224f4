package unnamed;

import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 负责管理 Canvas 中的 Widget 焦点状态和滚动偏移值.
 * Widget 引用存储在私有 Vector 中. keyPressed() 先找到拥有焦点的 Widget，
 * 然后把按键交给此 Widget 处理.
 * BaseCanvas 还接管 MIDP 的 Canvas 的 paint(Graphics) 方法.
 * 当 paint(Graphics) 被 MIDP 调用时，BaseCanvas 调用私有成员向量 Widget 中
 * paint(Graphics) 方法.
 * 子类可以通过 paintScreen(Graphics) 自行绘制整个 Canvas.
 */
public abstract class BaseCanvas extends Canvas
    implements CommandListener, ActionListener {
	
	public abstract void onMenuSelect(int row, String label, int action);
	
	public abstract void onBackEvent(int row, int screen);
	
	public abstract void onMenuEvent(int row, String label, int action, int screen);
	
	/**
	 * Called after the widgets have handled a key.
	 * Return true to request a repaint.
	 */
	public abstract boolean onKeyEvent(int keyCode);
	
	/**
	 * Called before the widgets are painted.
	 * Return true if the whole screen has been drawn.
	 */
	public abstract boolean paintScreen(Graphics g);
	
	public abstract void onPopupResult(int buttons);
	
	public abstract void sizeChanged(int width, int height);
	
	/**
	 * Called by ShareForm with the values of both fields.
	 */
	public abstract void onShareRequested(String gameNumber, String address);
	
	public abstract void onWidgetChanged(Widget widget);

	/**
     * Widget active in this Canvas.
     */
    private Vector widgets = new Vector();
    /**
     * Input fields whose cursors are toggled by the repaint timer.
     */
    private Vector inputFields = new Vector();
    /**
     * Index in Widget Vector point to focus Widget.
     */
    private int focusIndex = 0;
    /**
     * Index in Widget Vector of the first widget to paint.
     */
    private int scrollIndex = 0;
    /**
     * Background image of this Canvas if any.
     */
    public Image backgroundImage = null;
    /**
     * Fill color drawn behind the background image.
     */
    private int backgroundColor = 0x000000;
    /**
     * Handles menu navigation.
     */
    public MenuCarousel navigator = new MenuCarousel(this);
    
    /**
     * Modal dialog box.
     */
    public static MessageBox dialog = null;
    /**
     * 弹出框.
     */
    public static MessageBox popup = null;
    
    /**
     * Static display, used to restore this canvas.
     */
    public static Display display = null;
    /**
     * True while a popup is showing.
     */
    private boolean popupShowing = false;
    /**
     * Optionally uses entire screen ignoring titles and menus.
     */
    private boolean fullScreen = false;
    /**
     * 为 <b>true</b> 时 scheduleTask 和 scheduleRepaint 才会启动定时器.
     */
    public boolean timersEnabled = false;
    /**
     * 缓存此<b>Timer</b>
     */
    public Timer timer = null;
    /**
     * Set to null by returnToCanvas.
     */
    public ShareForm shareForm = null;

    /**
     * Constructs a <code>BaseCanvas</code>.
     * @param fullScreen       True to use entire screen.
     * @param display          Used to restore this canvas.
     * @param timersEnabled    <b>True</b> to enable timers.
     */
	public BaseCanvas(boolean fullScreen, Display display, boolean timersEnabled) {
		// 默认映射
		if ((0 == UiUtil.downKey) && (0 == UiUtil.leftKey)) {
			UiUtil.setKeyCodesB(getKeyCode(Canvas.UP), getKeyCode(Canvas.DOWN),
					getKeyCode(Canvas.LEFT), getKeyCode(Canvas.RIGHT),
					getKeyCode(Canvas.FIRE));
		}
		try {
			this.timersEnabled = timersEnabled;
			this.fullScreen = fullScreen;
			// display is static, so each new canvas replaces the Display used by every canvas. Any
			// exception in this block is printed and the canvas is still constructed.
			this.display = display;
			setFullScreenMode(fullScreen);
			attachCommandListener();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
     * 由<b>ShareForm</b>调用.
     */
    public void returnToCanvas() {
        // The form reference is dropped before the gc hint so the form can be collected once the
        // canvas is current again.
        shareForm = null;
        display.setCurrent(this);
        java.lang.System.gc();
    }

	/**
     * Placeholder for derived classes to customize menu command handling.
     */
	public void commandAction(Command cmd, Displayable disp) {
    }
    
    /**
     * Schedules a task repeating every <b>delay</b> ms, if timers are enabled.
     * @param tt <b>TimerTask</b>
     * @param delay delay and period in ms
     */
    public final void scheduleTask(TimerTask tt, int delay) {
		// scheduleTask and scheduleRepaint share one timer, and each call cancels the running one,
		// so only the latest task keeps running. Nothing happens when timersEnabled is false.
		if (true == timersEnabled) {
			if (null != timer) {
				timer.cancel();
				timer = null;
			}
			timer = new java.util.Timer();
			timer.schedule(tt, delay,delay);
		}
	}
    
    /**
     * Schedules a repeating repaint, if timers are enabled.
     * @param delay delay and period in ms
     */
    public final void scheduleRepaint(int delay) {
		if (true == timersEnabled) {
			if (null != timer) {
				timer.cancel();
				timer = null;
			}
			timer = new java.util.Timer();
			// Runs on the timer thread. It toggles the cursor of every registered input field,
			// then repaints and waits for the paint. Exceptions are swallowed so that one failure
			// does not stop the ticking.
			timer.schedule(new TimerTask() {
				// 缓存参数
				public BaseCanvas canvas = BaseCanvas.this;
	
				public final void run() {
					try {
						// 闪烁光标
						for (int i = 0; i < BaseCanvas.getInputFields(BaseCanvas.this).size(); i++) {
							InputField input = (InputField)
							BaseCanvas.getInputFields(BaseCanvas.this).elementAt(i);
							input.tickCursor();
						}
						canvas.repaint();
						// 请求重绘
						canvas.serviceRepaints();
					} catch(Exception e) {
						
					}
				}
			}, delay,delay);
		}
	}
    
    /**
     * Schedules a repeating repaint.
     * @param delay delay in ms
     * @param period period in ms
     */
    public final void scheduleRepaintPeriod(int delay, int period) {
		// Unlike scheduleRepaint, this ignores timersEnabled and always starts a timer. The delay
		// and the period can differ.
		if (null != timer) timer.cancel();
		timer = new java.util.Timer();
		timer.schedule(new TimerTask() {
			// 缓存参数
			public BaseCanvas canvas = BaseCanvas.this;

			public final void run() {
				try {
					// 闪烁光标
					for (int i = 0; i < BaseCanvas.getInputFields(BaseCanvas.this).size(); i++) {
						InputField input = (InputField)
						BaseCanvas.getInputFields(BaseCanvas.this).elementAt(i);
						input.tickCursor();
					}
					canvas.repaint();
					// 请求重绘
					canvas.serviceRepaints();
				} catch(Exception e) {
					
				}
			}
		}, delay,period);
	}
    
    /**
     * <b>cancelTimer</b>
     */
    public final void cancelTimer() {
		// Does nothing when no timer is running. Afterwards a scheduling call starts a fresh
		// timer.
		if (null != timer) { 
			timer.cancel();
			timer = null;
		}
	}

	/**
     * Handles special and UI processing.
     * 先交给弹出框和导航处理, 然后交给拥有焦点的 Widget, 最后调用 onKeyEvent().
     * @param keyCode Value of key pressed.
     */
    public void keyPressed(int keyCode) {
        boolean refreshScreen = false;

        // A key first goes to the dialog box or popup.
        if (true == dismissPopup(keyCode, false)) {
            repaint();
            return;
        } else if ((true == popupShowing) || (null != dialog)) {
            repaint();
            return;
        }
        // When the navigator consumes the key the widgets are skipped, but onKeyEvent below still
        // runs.
        refreshScreen = navigator.handleKey(keyCode);
        // Process next KC navigation.
        if ((widgets.size() > 0) && (false == refreshScreen)) {
            Widget widget = (Widget) widgets.elementAt(focusIndex);
            /*
             * 如果控件自行处理了按键，则只需滚动. 否则由本类处理焦点的移动.
             */
            if (false == widget.dispatchKey(keyCode)) {
                // Codes are compared by absolute value, so a negative key code still matches
                // downKey or upKey.
                int code = Math.abs(keyCode);
                // downKey moves focus to the next widget and stops at the last one; upKey
                // moves it to the previous one and stops at index 0.
                if (code == UiUtil.downKey) {
                    refreshScreen = true;
                    widget.selected = false;
                    focusIndex = Math.min(focusIndex + 1,
                                          widgets.size() - 1);
                    widget = (Widget) widgets.elementAt(focusIndex);
                    /* If focus moves onto the command bar,
                     * move focus back to the previous item.
                     */
                    if ((widgets.size() > 1)
                        && (widget.toString().equals("KCCommandBar"))) {
                        widget = (Widget) widgets.elementAt(focusIndex - 1);
                        focusIndex = focusIndex - 1;
                    }
                    widget.selected = true;
                } else if (code == UiUtil.upKey) {
                    refreshScreen = true;
                    widget.selected = false;
                    focusIndex = Math.max(focusIndex - 1, 0);
                    widget = (Widget) widgets.elementAt(focusIndex);
                    widget.selected = true;
                }
                /* If there is more than one Widget and the
                 * focus widget is not the command bar, scroll
                 * the widgets so that the focus widget stays in view.
                 */
                if ((widgets.size() > 1)
                    && !widget.toString().equals("KCCommandBar")) {
                    int offset = 0;

                    if (false == widget.focusable) {
                        offset = widget.computeScrollOffset(navigator.getViewBottom(),
                                navigator.viewTop);
                    }

                    if (0 != offset) {
                        for (int i = 0; i < widgets.size(); i++) {
                            widget = (Widget) widgets.elementAt(i);
                            if (false == widget.focusable) {
                                widget.setPosition(widget.x, (widget.y + offset));
                            }
                        }
                    }
                }
            } else {
                int offset = 0;

                // After a widget handles the key itself, scrolling applies only when the navigator
                // has no items, and the screen is always refreshed.
                if (0 == navigator.items.size()) {
                    if (false == widget.focusable) {
                        offset = widget.computeScrollOffset(navigator.getViewBottom(),
                                navigator.viewTop);
                    }

                    if (0 != offset) {
                        for (int i = 0; i < widgets.size(); i++) {
                            widget = (Widget) widgets.elementAt(i);
                            if (false == widget.focusable) {
                                widget.setPosition(widget.x, (widget.y + offset));
                            }
                        }
                    }
                }
                refreshScreen = true;
            }
        }
        // Lets the derived class handle the key too.
        refreshScreen |= onKeyEvent(keyCode);
        if (true == refreshScreen) {
            repaint();
            serviceRepaints();
        }
    }

    /**
     * Clears all widgets in Canvas.
     */
    public final void clearWidgets() {
        focusIndex = 0;
        scrollIndex = 0;
        widgets.removeAllElements();
    }

    /**
     * Adds a Widget to the Canvas.
     * @param widget Added to Canvas display.
     */
    public final void addWidget(Widget widget) {
        widgets.addElement(widget);
        // Only the first widget added is selected, matching focusIndex 0; later widgets start
        // unselected.
        if (widgets.size() == 1) {
            widget.selected = true;
        } else {
            widget.selected = false;
        }
    }

    /**
     * Should return null if widgets not added.
     * @param index Index of widget in internal container.
     * @return Reference to Widget, null if none.
     */
    public final Widget getWidget(int index) {
        // An index at or past the end yields null instead of an exception.
        if (widgets.size() <= index) {
            return null;
        }
        if (widgets.size() == 0) {
            return null;
        } else {
            return (Widget) widgets.elementAt(index);
        }
    }

    /**
     * Sets background image behind canvas.
     * Default is null.
     * @param image            To be drawn behind Widgets as center.
     * @param fillColor        Fills Canvas behind the image.
     */
    public final void setBackground(Image image,
                                    int fillColor) {
        // Takes effect only while no image is set, so call clearBackground first to replace it.
        // The fill colour changes only together with a new image.
        if (backgroundImage == null) {
            backgroundImage = image;
            backgroundColor = fillColor;
        }
    }

    /**
     * Clears background image behind canvas.
     * Default is null.
     */
    public final void clearBackground() {
        // backgroundColor is left unchanged.
        backgroundImage = null;
    }

    /**
     * Hooks our event handling to Canvas.
     */
    private void attachCommandListener()
        throws Exception {
        setCommandListener(this);
    }

    /**
     * 显式恢复命令监听器.
     */
    public void showNotify() {
        // Registers this canvas as command listener again each time it is shown.
        setCommandListener(this);
    }
    
    /**
     * (<i>默认</i>)寻找全局<b>dialog</b>或<b>popup</b> 提示框.
     * 表示移除当前{@link #dialog}和{@link #popup}并赋于<b>null</b>
     * @param keyCode key passed to the dialog or popup
     * @param force true to dismiss regardless of the key
     * @return true if a dialog or popup was dismissed
     */
    public final synchronized boolean dismissPopup(int keyCode, boolean force) {
		boolean dismissed = false;

		// A dialog takes precedence: while one exists the popup is never offered the key, even if
		// popupShowing is true.
		if (null != dialog) {
			if ((true == dialog.handleKey(keyCode)) || (true == force)) {
				dismissed = true;
				dialog = null;
			}
		} 
		else {
			if (true == popupShowing) {
				// The flag is cleared first and set again only when the popup keeps the key. If
				// popupShowing is true but popup is null, the flag simply ends up false and
				// nothing counts as dismissed.
				popupShowing = false;
				if (null != popup) {
					if ((true == popup.handleKey(keyCode)) || (true == force)) {
						dismissed = true;
						popup = null;
					} 
					else {
						popupShowing = true;
					}
				}
			}
		}
		return dismissed;
	}

    /**
     * Creates modal dialog box on Canvas. 
     * You must dismiss this dialog from Canvas.
     * @param  title            Title to display in dialog.
     * @param  msg              Message to display in box. 
     * @param  bkgCap           Image to replace default
     * @param  cancCap          Image to replace default.
     * @param  acceptCap        Image to replace default.
     * @param  status           Default dialog status.
     */
    public final void showDialog(String title,
                           String msg,
                           Image bkgCap,
                           Image cancCap,
                           Image acceptCap,
                           int status) {
        // Ignored while a dialog is already open; dismissPopup must clear it before another can be
        // shown.
        if (null == dialog)         {
            dialog = new MessageBox(this, title, msg, bkgCap,
                                    cancCap, acceptCap, status);

            repaint();
            serviceRepaints();
        }
    }

    /**
     * Creates modal popup box on Canvas, or updates the existing one.
     * @param  leftCap        Caption of the popup.
     * @param  data           Data to display.
     * @param  x              Passed to the popup.
     * @param  y              Passed to the popup.
     * @param  centerAlign    Passed to a newly created popup.
     */
    public final void showPopup(String leftCap,
                                String data,
                                int x, int y,
                                boolean centerAlign) {
        // An existing popup is reused through reset(), so centerAlign applies only when the popup
        // is first created.
        popupShowing = true;
        if (null == popup) {
            popup = new MessageBox(this, leftCap, x, y,
                                   data, centerAlign);
        } else {
            popup.reset(this, leftCap, x, y, data);
        }
        repaint();
    }

    /**
     * 更新 Popup 或模态 MessageBox 的进度.
     * <p>
     * 如果正在显示弹出框则更新弹出框的进度. 否则更新模态提示框.
     * @param position Passed to dialog progress.
     */
    public final void setProgress(int position) {
        // A showing popup takes precedence; the dialog is updated only when no popup is showing.
        if (popupShowing) {
            popup.setProgress(position);
            repaint();
            serviceRepaints();
        } else {
            if (dialog != null)         {
                dialog.setProgress(position);
                repaint();
                serviceRepaints();
            }
        }
    }

    /**
     * This paints the background and the widgets.
     * 设置背景颜色, 绘制背景图片, 在剪裁区内绘制 Widget 组件, 然后绘制导航和提示框.
     * @param g Graphics context of device.
     */
    public void paint(Graphics g) {
        UiUtil.setFont(g.getFont());

        /* Fill entire graphics context of device.
         */
        int oy = getHeight();
        int ox = getWidth();
        g.setColor(backgroundColor);
        g.fillRect(0, 0, getWidth(), this.getHeight());
        // Render background Image
        if (null != backgroundImage) {
            g.drawImage(backgroundImage, ox / 2, oy / 2,
                        (Graphics.VCENTER | Graphics.HCENTER));
        }

        // If true, skips standard widget processing.
        if (true == paintScreen(g)) {
            return;
        }
        // Save current clip
        int cx = g.getClipX();
        int cy = g.getClipY();
        int cw = g.getClipWidth();
        int ch = g.getClipHeight();
        // 注意: 确保设置了剪裁区以作为 Navigation，
        if (true == navigator.items.isEmpty()) {
            g.setClip(navigator.clipX,
                      navigator.top,
                      navigator.width,
                      navigator.height);
        }
        // Widgets before scrollIndex are not painted.
        for (int i = scrollIndex; i < widgets.size();
             i++) {
            Widget widget = (Widget) widgets.elementAt(i);
            widget.paint(g);
        }
        // 恢复以前的裁剪区域.
        if (true == navigator.items.isEmpty()) {
            g.setClip(cx, cy, cw, ch); 
        }
        // 绘制导航页, 如果有提示框存在, 绘制提示框.
        navigator.paint(g, false, false);
        // The dialog is drawn last, over everything, and while it exists the popup is not drawn.
        if (null != dialog) {
            dialog.paint(g);
            return;
        }
        if (null != popup) {
            popup.paint(g);    
        }
    }
    
    /**
     * 获取此 Canvas 的<b>InputField</b>列表
     * @param paramBaseCanvas canvas to read
     * @return <b>inputFields</b>
     */
	public static Vector getInputFields(BaseCanvas paramBaseCanvas) {
		// Returns the live list, not a copy; the repaint timers read it on every tick.
		return paramBaseCanvas.inputFields;
	}
}
