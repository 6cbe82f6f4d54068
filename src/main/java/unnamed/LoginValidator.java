package unnamed;

public final class LoginValidator extends Thread {
	public MyStrandsSettingsForm settingsForm = null;

	public LoginValidator(MyStrandsSettingsForm form) {
		this.settingsForm = form;
	}

	public final void run() {
		String alias = this.settingsForm.aliasField.getString();
		String password = this.settingsForm.passwordField.getString();
		if (!Utils.isEmpty(alias) && !Utils.isEmpty(password)) {
			ProgressDialog progressAlert = new ProgressDialog(Localizer.localize("Validating_user..."), 6);
			progressAlert.waitForScreen();
			User info = null;

			try {
				info = LibraryFacade.validateUser(alias, password);
			} catch (Throwable e) {
				progressAlert.returnToPrevious();
				String errorMessage = null;
				int connectionResult = AppController.midlet.checkPermission("javax.microedition.io.Connector.https");
				if (connectionResult != 1) {
					errorMessage = Localizer.localize("Connection_is_not_allowed");
				} else if (LibraryFacade.getState() == 2) {
					errorMessage = Localizer.localize("Connection_Error_Validating_User");
				}

				AppController.showError(errorMessage);
				return;
			}

			if (info != null) {
				progressAlert.returnToPrevious();
				ConfirmAlert saveAlert = new ConfirmAlert(Localizer.localize("Would_you_like_to_store_password_in_device_memory?"), 7);
				saveAlert.setSettings(1, alias, password, info);
				saveAlert.showAndWait();
			} else {
				progressAlert.returnToPrevious();
				AppController.scheduleWarning(Localizer.localize("Invalid_User_Information"), 500L);
			}
		} else {
			AppController.showError(Localizer.localize("Missing_Email_or_Password._Please_re-enter."));
		}
	}
}
