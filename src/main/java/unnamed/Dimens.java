/*
 * Holds one shared, mutable default size of 25; never instantiated.
 */
package unnamed;

public final class Dimens {
	public static int defaultSize = 25;
	
	private Dimens() {}
}
