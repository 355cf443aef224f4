/*
 * Form that collects a number of up to 3 digits and a phone number of up to 14 characters for the
 * owning BaseCanvas. Back returns to the canvas through returnToCanvas and then calls
 * onMenuSelect(1, "", 0). Share calls onShareRequested only when both fields are non-empty, and
 * otherwise does nothing.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public final class ShareForm extends Form implements CommandListener {

	private BaseCanvas canvas;
	private TextField gameField;
	private TextField phoneField;

	public ShareForm(BaseCanvas canvas) {
		super(Messages.translate("keyShare"));
		this.canvas = canvas;
		gameField = new TextField(Messages.translate("keyGame"), "", 3, TextField.NUMERIC);
		phoneField = new TextField(Messages.translate("keyCLI"), "", 14, TextField.PHONENUMBER);
		append(gameField);
		append(phoneField);
		addCommand(new Command(Messages.translate("keyBack"), Command.BACK, 1));
		addCommand(new Command(Messages.translate("keyShare"), Command.OK, 1));
		setCommandListener(this);
	}

	private boolean fieldsFilled() {
		if (0 == gameField.size()) {
			return false;
		} else if (0 == phoneField.size()) {
			return false;
		}
		return true;
	}

	public final void commandAction(Command cmd, Displayable disp) {
		// Commands are told apart by comparing their labels with the translated strings, so these
		// keys must match the ones used in the constructor.
		if (0 == cmd.getLabel().compareTo(Messages.translate("keyBack"))) {
			canvas.returnToCanvas();
			canvas.onMenuSelect(1, "", 0);
		} else if (0 == cmd.getLabel().compareTo(Messages.translate("keyShare"))) {
			if (fieldsFilled()) {
				canvas.onShareRequested(gameField.getString(),
						phoneField.getString());
			}
		}
	}
}
