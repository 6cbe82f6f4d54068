/*
 * Sends a message typed on a compose screen from a background thread. It rejects an empty
 * recipient, shows a progress dialog, looks up the recipient, checks HTTPS permission and then
 * sends. Each exit after the dialog appears calls returnToPrevious first, so the progress screen
 * is gone before any result is shown.
 */
package unnamed;

public final class SendMailTask extends Thread {

	public ComposeScreen request;

	public SendMailTask(final ComposeScreen composeScreen) {
		this.request = composeScreen;
	}

	public final void run() {
		String msgSubject = null;
		String msgTo = null;
		String msgBody = null;
		msgTo = request.toField.getString();
		msgSubject = request.subjectField.getString();
		msgBody = request.bodyField.getString();
		if (Utils.isEmpty(msgTo)) {
			AppController.showError(Localizer.localize("Please_input_a_valid_destinatary"));
			return;
		}
		String error = null;
		int permission = -1;
		User account = null;
		ProgressDialog dialog = new ProgressDialog(Localizer.localize("Sending_Message..."), 11);
		dialog.waitForScreen();
		try {
			account = LibraryFacade.lookupUser(msgTo);
		} catch (Throwable e) {
			error = null;
			permission = AppController.midlet.checkPermission("javax.microedition.io.Connector.https");
			if (permission != 1) error = Localizer.localize("Connection_is_not_allowed");
			else if (LibraryFacade.getState() == 2) error = Localizer.localize("Connection_Error_Sending_Message");
			dialog.returnToPrevious();
			AppController.showError(error);
			return;
		}
		// Permission is checked again even after a successful lookup, and sending goes ahead only
		// when it is granted.
		permission = AppController.midlet.checkPermission("javax.microedition.io.Connector.https");
		if (permission != 1) {
			dialog.returnToPrevious();
			AppController.showError(Localizer.localize("Connection_is_not_allowed"));
			return;
		}
		else if (account != null) {
			// An id of -1 is handled like a missing account: the fields are cleared and the user
			// is asked to re-enter.
			if (account.id == -1) { 
				if (request != null) request.clearFields();
				dialog.returnToPrevious();
				AppController.showError(Localizer.localize("Invalid_Alias/Email._Please_re-enter"));
				return;
			}
			boolean success = LibraryFacade.sendUserMessage(msgTo, msgSubject, msgBody);
			dialog.returnToPrevious();
			if (success) AppController.scheduleInfo(Localizer.localize("Message_sent"), 1000);
			else AppController.scheduleWarning(Localizer.localize("Delivery_of_message_failed"), 1000);
			// For a prefilled compose screen, one extra stack entry is popped before showPrevious.
			if (this.request.hasPrefill) {
				ScreenStack.pop();
			}
			ScreenStack.showPrevious();
		}
		else {
			if (request != null) request.clearFields();
			dialog.returnToPrevious();
			AppController.showError(Localizer.localize("Invalid_Alias/Email._Please_re-enter"));
		}
	}
}
