/*
 * Sends one SMS on its own thread. Both private constructors store the target and start a thread
 * running run, so sendText and sendReply return at once. run opens a message connection on port
 * 5001, sends the payload as a text message, closes the connection and then shows a success or
 * failure popup on the owning canvas. The popup is styled by memory tier: a fill-colour layout for
 * tier 1 and background images for the other tiers.
 */
package unnamed;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import sudoku.SudokuMIDlet;

public final class SmsSender implements Runnable  {
	private String address;
	private String payload;

	private BaseCanvas owner;
	private TextMessage incomingMessage;

	private SmsSender(BaseCanvas caller,String address,String payload) {
		this.address = address;
		this.payload = payload;
		this.owner = caller;		

		this.incomingMessage=null;

		Thread t=new Thread(this);
		t.start();
	}

	private SmsSender(BaseCanvas caller,TextMessage incomingMessage,
		String payload) {
		this.address = "";
		this.owner = caller;
		this.payload = payload;
		this.incomingMessage=incomingMessage;
		// Reply to the sender of the incoming message
		address = incomingMessage.getAddress();

		Thread t=new Thread(this);
		t.start();
	}

	public static void sendReply(BaseCanvas caller,TextMessage incomingMessage,
		String payload) {
			new SmsSender(caller,incomingMessage,payload);
	}


	public static void sendText(BaseCanvas caller,String address,
		String payload) {
			new SmsSender(caller,address,payload);
	}

	public final void run() {
		boolean failed=false;
		MessageConnection smsconn = null;
	
		try {
			String addr;
			if(null==incomingMessage) {
				addr="sms://" + this.address + ":5001";
			} else {
				// A reply reuses the incoming message's address string unchanged, adding only the
				// port.
				addr=this.address + ":5001";
			}
			// Open the message connection.
			smsconn = (MessageConnection)Connector.open(addr);
 
                	// Create a text message and send it.
			TextMessage txt = (TextMessage)smsconn.newMessage(MessageConnection.TEXT_MESSAGE);
	
			txt.setAddress(addr);

			txt.setPayloadText(payload);

                	smsconn.send(txt);        
		} catch (Exception e) 	{ 
			failed=true;                
		}

		// Close also runs after a failure; if Connector.open threw, smsconn is null, and the
		// resulting exception marks the send as failed too.
		try { smsconn.close(); } catch  (Exception e) { failed=true; }

		if(true==failed) {
			// The styling below works on BaseCanvas.popup straight after showPopup.
			this.owner.showPopup(
				Messages.translate("keyFailedSendTitle"),
				Messages.translate("keyFailedSendMsg"),
				1,1,true
			);
        // Tier 1 only puts trans.png into the cache and lays the popup out with the fill colour
        // instead of background images.
        if(SudokuData.memoryTier==1) {
            ImageCache.loadImage(SudokuMIDlet.instance.m_imagePath+"/trans.png");
            BaseCanvas.popup.setLayout(SudokuData.fillColor,owner.getWidth(),owner.getHeight(),true,true);

         } else {
            BaseCanvas.popup.setImages(ImageCache.loadImage(SudokuMIDlet.instance.m_imagePath+"/bgImage.png"),ImageCache.loadImage(SudokuMIDlet.instance.m_imagePath+"/trans.png"), owner.getWidth(),owner.getHeight(),true);
         }
		} else {
			this.owner.showPopup(
				Messages.translate("keySuccessSendTitle"),
				Messages.translate("keySuccessSendMsg"),
				3,1,true
			);
            if(SudokuData.memoryTier==1){
                ImageCache.loadImage(SudokuMIDlet.instance.m_imagePath+"/trans.png");
                BaseCanvas.popup.setLayout(SudokuData.fillColor,owner.getWidth(),owner.getHeight(),true,true);
            } else {
                BaseCanvas.popup.setImages(ImageCache.loadImage(SudokuMIDlet.instance.m_imagePath+"/bgImage.png"),ImageCache.loadImage(SudokuMIDlet.instance.m_imagePath+"/trans.png"), owner.getWidth(),owner.getHeight(),true);
            }
		}
	}
}
