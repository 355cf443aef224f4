package unnamed;

/**
 * Receives the events of a MenuCarousel: the back key, the select key and a chosen item.
 */
public interface ActionListener {
	public void onBackEvent(int row, int screen);

	public void onMenuEvent(int row, String label, int action, int screen);

	public void onMenuSelect(int row, String label, int action);
}
