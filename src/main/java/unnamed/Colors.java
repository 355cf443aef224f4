/*
 * Holds shared RGB color values as mutable static ints, several of which repeat white or zero
 * under different names.
 */
package unnamed;

public final class Colors
{
  public static int colorWhite = 0xffffff;
  public static int colorRed = 0xff0000;
  public static int colorBlack = 0;
  public static int colorClear = 0;
  public static int colorPanel = 0xffffff;
  public static int colorText = 0xffffff;
  public static int colorShadow = 0;
  public static int colorGray = 0x8e9ef4;
  public static int colorHighlight = 0xffffff;
}
