package unnamed;

import java.util.Calendar;
import java.util.Date;

public final class RegistrationThread extends Thread {

    public RegistrationForm registrationData = null;

    /**
     * Constructor
     *
     * @param registrationData
     */
    public RegistrationThread(RegistrationForm registrationData) {
        this.registrationData = registrationData;
    }


    /*
    *This method is invoked when the thread is started
    */
    public void run() {
        final ProgressDialog progressBarScreen =
                new ProgressDialog(Localizer.localize("Registering_user"), 20);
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
        birthDate.append((month + 1));
        birthDate.append("-");
        birthDate.append(day);

        boolean success = false;
        String errorMessage = null;

        String response = null;
        try {
            response = RemoteService.buildKey(userName, userEmail, userPassword, birthDate.toString());
        } catch (Throwable t) {
            progressBarScreen.returnToPrevious();
            String errorMsg = Localizer.localize("Connection_Error_Registering_User");
            AppController.showError(errorMsg);
            return;
        }

        progressBarScreen.returnToPrevious();

        if (!StringUtils.isEmpty(response)) {
            success = response.equals("<success />");
        }

        if (success) {
            Config.persist(userName, userPassword, Config.maxDownloads, Config.maxPlaylists, null,
                    Config.streaming, Config.lastSyncTime, true, Config.autoLogin,
                    Config.profileName, Config.profileEmail, Config.language,
                    Config.profileToken);

            AppController.viewRequest.refresh();
            AppController.scheduleInfo(Localizer.localize("User_registered_correctly"), 1000);
            Navigator.showPrevious();
        } else {
            if (!StringUtils.isEmpty(response)) {
                if (response.endsWith("\n")) {
                    response = response.substring(0,
                            response.length() - 1);
                }
                errorMessage = response;
                AppController.showError(response);
                return;
            } else {
                errorMessage = Localizer.localize("Connection_Error_Registering_User");
            }

            AppController.showError(errorMessage);
            return;
        }
    }

}
