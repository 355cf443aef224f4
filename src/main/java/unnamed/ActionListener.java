package unnamed;

/**
 * Receives the events of a MenuCarousel: a pointer tap, a chosen item and a command.
 */
public interface ActionListener {
	public void onPointerEvent(int x, int y);

	public void onMenuEvent(int id, String label, int idx, int size);

	public void onCommandEvent(int id, String label, int type);
}
