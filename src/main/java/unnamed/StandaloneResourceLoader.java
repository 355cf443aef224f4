package unnamed;

/**
 * Shared loader the canvas asks for before each image load.
 */
public final class StandaloneResourceLoader {
	private static StandaloneResourceLoader instance = null;

	private StandaloneResourceLoader() {
	}

	public static StandaloneResourceLoader getInstance() {
		if (null == instance) {
			instance = new StandaloneResourceLoader();
		}
		return instance;
	}
}
