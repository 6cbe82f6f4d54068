/*
 * Validates Twitter credentials from the settings form on its own thread, showing a progress
 * dialog during the check. Valid credentials lead to a prompt asking whether to store the
 * password, using setSettings kind 3 where the Last.fm task uses 2. Invalid ones produce a warning
 * after 500 ms.
 */
package unnamed;

public final class TwitterLoginThread extends Thread {

	public TwitterSettingsForm credentials = null;

	public TwitterLoginThread(final TwitterSettingsForm form, boolean isPair) {
		this.credentials = form;
	}

	public final void run() {
		String user = credentials.usernameField.getString();
		String pass = credentials.passwordField.getString();
		ProgressDialog dialog = null;
		String error = null;
		boolean isValid = false;
		int permission = -1;
		if (Utils.isEmpty(user) || Utils.isEmpty(pass)) AppController.showError(Localizer.localize("Missing_Twiter_Username_or_Password"));
		else {
			dialog = new ProgressDialog(Localizer.localize("Validating_user..."), 6);
			dialog.waitForScreen();
			try {
				isValid = LibraryFacade.verifyTwitterCredentials(user, pass);
			}
			catch (Throwable e) {
				dialog.returnToPrevious();
				error = null;
				permission = AppController.midlet.checkPermission("javax.microedition.io.Connector.https");
				// When HTTPS is granted, a failure counts as a connection error only when the
				// state is 2. Any other failure is reported as invalid user information.
				if (permission != 1) {
					error = Localizer.localize("Connection_is_not_allowed");
				}
				else if (LibraryFacade.getState() == 2) {
					error = Localizer.localize("Connection_Error_Validating_User");
				}
				else {
					error = Localizer.localize("Invalid_Twiter_User_Information");
				}
				AppController.showError(error);
				return;
			}
			if (!isValid) {
				dialog.returnToPrevious();
				AppController.scheduleWarning(Localizer.localize("Invalid_Twiter_User_Information"), 500);
			}
			else {
				dialog.returnToPrevious();
				ConfirmAlert dlg = new ConfirmAlert(Localizer.localize("Would_you_like_to_store_password_in_device_memory?"), 7);
				dlg.setSettings(3, user, pass, null);
				dlg.showAndWait();
			}
		}
	}
}
