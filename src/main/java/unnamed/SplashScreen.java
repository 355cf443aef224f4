package unnamed;

/**
 * Layout of the splash screen.
 */
public final class SplashScreen {
	/**
	 * x of the tree drawn at the bottom left of the splash.
	 */
	public static int treeX = 0;

	private SplashScreen() {
	}
}
