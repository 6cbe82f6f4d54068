/*
 * Registers a new account from the fields of a RegisterForm, off the UI thread, behind a progress
 * dialog. The birth date is formatted as year-month-day and sent with name, email and password
 * through LibraryFacade.registerUser. Only an exact success reply saves the new credentials,
 * rebuilds the settings items and returns to the previous screen. Otherwise the server's reply, or
 * a connection message, is shown as an error.
 */
package unnamed;

import java.util.Calendar;
import java.util.Date;

public final class RegistrationThread extends Thread {

    public RegisterForm registrationData = null;

    /**
     * Constructor
     *
     * @param registrationData
     */
    public RegistrationThread(RegisterForm registrationData) {
        this.registrationData = registrationData;
    }


    /*
    *This method is invoked when the thread is started
    */
    public void run() {
        final ProgressDialog progressBarScreen =
                new ProgressDialog(Localizer.localize("Registering_user"), 20);
        // The dialog is shown before the form is read, so it covers the network call.
        progressBarScreen.waitForScreen();

        final String userName = registrationData.screenNameField.getString();
        final String userEmail = registrationData.emailField.getString();
        final String userPassword = registrationData.passwordField.getString();

        final Date selectedBirthDate = registrationData.birthDateField.getDate();
        Calendar cal = Calendar.getInstance();
        cal.setTime(selectedBirthDate);

        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        int day = cal.get(Calendar.DATE);

        final StringBuffer birthDate = new StringBuffer();
        birthDate.append(year);
        birthDate.append("-");
        // Calendar months start at 0, hence the +1. Fields are not zero-padded, so 5 March 1990
        // becomes "1990-3-5".
        birthDate.append((month + 1));
        birthDate.append("-");
        birthDate.append(day);

        boolean success = false;
        String errorMessage = null;

        String response = null;
        try {
            // Any failure here closes the dialog and shows the connection error. The early return
            // skips the reply checks below.
            response = LibraryFacade.registerUser(userName, userEmail, userPassword, birthDate.toString());
        } catch (Throwable t) {
            progressBarScreen.returnToPrevious();
            String errorMsg = Localizer.localize("Connection_Error_Registering_User");
            AppController.showError(errorMsg);
            return;
        }

        progressBarScreen.returnToPrevious();

        if (!Utils.isEmpty(response)) {
            // Success requires the reply to equal "<success />" exactly; surrounding whitespace or
            // any other text counts as failure.
            success = response.equals("<success />");
        }

        if (success) {
            // The new name and password are saved as the login, while the other settings are
            // passed back unchanged from ApplicationData.
            ApplicationData.persist(userName, userPassword, ApplicationData.volume, ApplicationData.pageSize, null,
                    ApplicationData.lastSyncTime, true, true,
                    ApplicationData.lastFmUser, ApplicationData.lastFmPassword, ApplicationData.language,
                    ApplicationData.twitterUser, ApplicationData.twitterPassword);

            // The settings items are rebuilt so they show the saved credentials. The info message
            // is scheduled with 1000 before returning to the previous screen.
            AppController.settingsForm.buildItems();
            AppController.scheduleInfo(Localizer.localize("User_registered_correctly"), 1000);
            ScreenStack.showPrevious();
        } else {
            if (!Utils.isEmpty(response)) {
                // Only one trailing newline is removed before the server text is shown as the
                // error.
                if (response.endsWith("\n")) {
                    response = response.substring(0,
                            response.length() - 1);
                }
                errorMessage = response;
                AppController.showError(response);
                return;
            } else {
                // An empty reply gets the same connection message as a thrown error.
                errorMessage = Localizer.localize("Connection_Error_Registering_User");
            }

            AppController.showError(errorMessage);
            return;
        }
    }

}
