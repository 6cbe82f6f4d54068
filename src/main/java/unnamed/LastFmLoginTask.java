/*
 * Checks Last.fm credentials from the settings form on its own thread and stores the handshake
 * result in the shared AppController.lastFmSession, which ScrobbleThread later reads. A null
 * result is reported as invalid user information. A non-null one leads to a prompt asking whether
 * to keep the password on the device.
 */
package unnamed;

public final class LastFmLoginTask extends Thread {

	public LastFmSettingsForm credentials = null;

	public LastFmLoginTask(final LastFmSettingsForm form) {
		this.credentials = form;
	}

	public final void run() {
		String user = credentials.usernameField.getString();
		String pass = credentials.passwordField.getString();
		ProgressDialog dialog = null;
		String error = null;
		int permission = -1;
		if (Utils.isEmpty(user) || Utils.isEmpty(pass)) AppController.showError(Localizer.localize("Missing_LastFM_Username_or_Password"));
		else {
			dialog = new ProgressDialog(Localizer.localize("Validating_user..."), 6);
			dialog.waitForScreen();
			try {
				AppController.lastFmSession = LibraryFacade.handshake(user, pass);
			}
			catch (Throwable e) {
				dialog.returnToPrevious();
				// checkPermission returns 1 only when HTTPS connections are granted, so a denied
				// or unknown permission gets the "not allowed" message before the connection state
				// is tested.
				permission = AppController.midlet.checkPermission("javax.microedition.io.Connector.https");
				if (permission != 1) {
					error = Localizer.localize("Connection_is_not_allowed");
				}
				else if (LibraryFacade.getState() != 3) {
					error = Localizer.localize("Connection_Error_Validating_User");
				}
				AppController.showError(error);
				return;
			}
			if (AppController.lastFmSession == null) {
				dialog.returnToPrevious();
				AppController.scheduleWarning(Localizer.localize("Invalid_LastFM_User_Information"), 500);
			}
			else {
				dialog.returnToPrevious();
				ConfirmAlert dlg = new ConfirmAlert(Localizer.localize("Would_you_like_to_store_password_in_device_memory?"), 7);
				dlg.setSettings(2, user, pass, null);
				dlg.showAndWait();
			}
		}
	}
}
