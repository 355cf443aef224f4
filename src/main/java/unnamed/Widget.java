/*
 * Base for screen items drawn on a BaseCanvas, where subclasses supply painting, height and one
 * handler per navigation key. dispatchKey maps a raw key code through UiUtil's shared key fields
 * to one handler, and when that handler returns true it calls notifyOwner, which passes this
 * widget to parent.onWidgetChanged. The position from setPosition and the height from
 * getItemHeight feed computeScrollOffset.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class Widget
{
    /**
     * Must be non-null before any handler returns true through dispatchKey, since notifyOwner
     * calls it directly.
     */
    public BaseCanvas parent = null;
    public int flags;
    public int x = 0;
    public int y = 0;
    public int widgetWidth = 0;
    public boolean selected = false;
    public boolean visible = true;
    public boolean expanded = false;
    public boolean focusable;

    public Widget(BaseCanvas parent, int widgetWidth, int flags)
    {
        this.parent = parent;
        this.widgetWidth = widgetWidth;
        this.flags = flags;
    }

    /**
     * The dummy value is never read; passing it only selects this constructor, which starts the
     * widget expanded.
     */
    public Widget(BaseCanvas parent, int widgetWidth, int flags, int dummy)
    {
        this.parent = parent;
        this.widgetWidth = widgetWidth;
        this.flags = flags;
        expanded = true;
    }

    public abstract void paint(Graphics g);

    public abstract int getItemHeight();

    public abstract boolean onDown();

    public abstract boolean onUp();

    public abstract boolean onSelect();

    public abstract boolean onRight();

    public abstract boolean onLeft();

    public abstract boolean onRightSoft();

    public abstract boolean onLeftSoft();

    public abstract boolean onStar();

    public abstract boolean handleKey(int keyCode);

    public abstract String toString();

    public final void notifyOwner()
    {
        parent.onWidgetChanged(this);
    }

    public final void setPosition(int x, int y)
    {
        this.x = x;
        this.y = y;
    }

    /**
     * Returns a positive shift when the widget's top is above viewTopY, and otherwise zero or the
     * negative amount by which its bottom passes viewAbsY. Example: with viewTopY 20 and viewAbsY
     * 200, a widget at y 10 gives 10, and one at y 180 with height 40 ends at 220 and gives -20.
     */
    public int computeScrollOffset(int viewAbsY, int viewTopY)
    {
        int yOffset = 0;
        if (y < viewTopY)
        {
            yOffset = viewTopY - y;
        }
        else
        {
            yOffset = Math.min(viewAbsY - (y + getItemHeight()), 0);
        }
        return yOffset;
    }

    public final boolean dispatchKey(int keyCode)
    {
        // Matched by absolute value, the same form setKeyCodesA and setKeyCodesB store. The first
        // matching field wins, so while several fields still hold their default 0, code 0 reaches
        // onDown. leftKey and clearKey both lead to onLeft.
        int absCode = Math.abs(keyCode);
        boolean keyRet = false;
        if (absCode == UiUtil.downKey)
        {
            keyRet = onDown();
        }
        else if (absCode == UiUtil.upKey)
        {
            keyRet = onUp();
        }
        else if (absCode == UiUtil.leftKey)
        {
            keyRet = onLeft();
        }
        else if (absCode == UiUtil.clearKey)
        {
            keyRet = onLeft();
        }
        else if (absCode == UiUtil.rightKey)
        {
            keyRet = onRight();
        }
        else if (absCode == UiUtil.fireKey)
        {
            keyRet = onSelect();
        }
        else if (absCode == UiUtil.leftSoftKey)
        {
            keyRet = onLeftSoft();
        }
        else if (absCode == UiUtil.rightSoftKey)
        {
            keyRet = onRightSoft();
        }
        else if (absCode == UiUtil.starKey)
        {
            keyRet = onStar();
        }
        else
        {
            // Codes matching none of the fields go to handleKey with their original sign.
            keyRet = handleKey(keyCode);
        }
        if (true == keyRet)
        {
            notifyOwner();
        }
        return keyRet;
    }
}
