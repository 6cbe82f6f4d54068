package unnamed;

public final class SendMailTask extends Thread {

	public ComposeScreen request;

	public SendMailTask(final ComposeScreen composeScreen) {
		this.request = composeScreen;
	}

	public final void run() {
		String msgFrom = null;
		String msgTo = null;
		String msgBody = null;
		msgTo = request.toField.getString();
		msgFrom = request.subjectField.getString();
		msgBody = request.bodyField.getString();
		if (StringUtils.isEmpty(msgTo)) {
			AppController.showError(Strings.localize("Please_input_a_valid_destinatary"));
			return;
		}
		String error = null;
		int permission = -1;
		Object account = null;
		ProgressDialog dialog = new ProgressDialog(Strings.localize("Sending_Message..."), 11);
		dialog.waitForScreen();
		try {
			account = RemoteService.getItemByName(msgTo);
		} catch (Throwable e) {
			error = null;
			permission = AppController.midlet.checkPermission("javax.microedition.io.Connector.https");
			if (permission != 1) error = Strings.localize("Connection_is_not_allowed");
			else if (RemoteService.getStoreCount() == 2) error = Strings.localize("Connection_Error_Sending_Message");
			dialog.returnToPrevious();
			AppController.showError(error);
			return;
		}
		permission = AppController.midlet.checkPermission("javax.microedition.io.Connector.https");
		if (permission != 1) {
			dialog.returnToPrevious();
			AppController.showError(Strings.localize("Connection_is_not_allowed"));
			return;
		}
		else if (account != null) {
			if (((User) account).id == -1) { 
				if (request != null) request.clearFields();
				dialog.returnToPrevious();
				AppController.showError(Strings.localize("Invalid_Alias/Email._Please_re-enter"));
				return;
			}
			boolean success = RemoteService.isEntryPresent(msgTo, msgFrom, msgBody);
			dialog.returnToPrevious();
			if (success) AppController.scheduleInfo(Strings.localize("Message_sent"), 1000);
			else AppController.scheduleWarning(Strings.localize("Delivery_of_message_failed"), 1000);
			if (this.request.hasPrefill) {
				Navigator.pop();
			}
			Navigator.showPrevious();
		}
		else {
			if (request != null) request.clearFields();
			dialog.returnToPrevious();
			AppController.showError(Strings.localize("Invalid_Alias/Email._Please_re-enter"));
		}
	}
}
