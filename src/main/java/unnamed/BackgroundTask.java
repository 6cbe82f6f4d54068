/*
 * After a ten-second pause, checks whether the trial has expired and, while trial mode is still
 * on, asks the update service for the latest version string. If that version is newer than the
 * fixed current version, a second request gets a download address, which is passed to a
 * ConfirmAlert shown to the user. Any failure in this version check is swallowed. Still in trial
 * mode, the thread then reports a missing HTTPS permission or a LibraryFacade error state through
 * AppController.showError, and always logs its end.
 */
package unnamed;

public final class BackgroundTask extends Thread {

    public void run() {
        try {
            // The ten-second wait runs before any check. An interrupt only prints the trace and
            // the checks still run.
            Thread.sleep(10000);
        } catch (InterruptedException ie) {
            ie.printStackTrace();
        }

        //check whether the trial period has expired
        ApplicationData.checkTrialExpired();

        if (ApplicationData.trialMode) {
            //check for the new demo versions
            try {
                String response = "";
                String url = "https://updates.example/client/version?subscriberId=YOUR_SUBSCRIBER_ID&product=";
                if (ApplicationData.trialMode) {
                    url += Utils.urlEncode("MyStrands-Java");
                } else {
                    url += Utils.urlEncode("MyStrands-Java.Commercial");
                }
                // The reply is expected to be a dotted version string that isNewerVersion can
                // parse. A short or non-numeric reply makes parseInt throw, and the catch below
                // ends the version check quietly.
                response = LibraryFacade.getEncodedName(url);

                response = response.trim();
                if (isNewerVersion(response)) {
                    url = "https://updates.example/client/download/url?subscriberId=YOUR_SUBSCRIBER_ID&product=";
                    if (ApplicationData.trialMode) {
                        url += Utils.urlEncode("MyStrands-Java");
                    } else {
                        url += Utils.urlEncode("MyStrands-Java.Commercial");
                    }
                    response = LibraryFacade.getDecodedName(url);
                    response = response.trim();
                    if (!Utils.isEmpty(response)) {
                        // The alert gets the download address through its url field before it is
                        // shown; kind 12 is passed as the alert's second argument.
                        ConfirmAlert alertDialog = new ConfirmAlert(Localizer.localize("New_Version_Available"), 12);
                        alertDialog.url = response;
                        alertDialog.showAndWait();
                    }
                }
            } catch (Throwable t) {
                // A failed version check is ignored
            }

            final int chkConnection =
                    AppController.midlet.checkPermission("javax.microedition.io.Connector.https");
            // Only a permission result of 1 goes on to the state checks; any other value shows the
            // "connection not allowed" error.
            if (chkConnection != 1) {
                String errorMessage = Localizer.localize("Connection_is_not_allowed");
                AppController.showError(errorMessage);
            } else if (LibraryFacade.getState() == 2) {
                String errorMessage = Localizer.localize("Error_getting_user_history");
                AppController.showError(errorMessage);
            } else if (LibraryFacade.getState() == 3) {
                String errorMessage = Localizer.localize("Operation_cancelled");
                AppController.showError(errorMessage);
            }
        }

        Logger.log("ThreadCheckNewVersion: END");
    }

    private static boolean isNewerVersion(final String newVersion) {
        final String currentVersion = "3.3.0.000";
        final int cvMajor = Integer.parseInt(currentVersion.substring(0, 1));
        final int cvMinor = Integer.parseInt(currentVersion.substring(2, 3));
        final int cvSub = Integer.parseInt(currentVersion.substring(4, 5));
        final int cvBuild = Integer.parseInt(currentVersion.substring(6));

        final int nvMajor = Integer.parseInt(newVersion.substring(0, 1));
        final int nvMinor = Integer.parseInt(newVersion.substring(2, 3));
        final int nvSub = Integer.parseInt(newVersion.substring(4, 5));
        final int nvBuild = Integer.parseInt(newVersion.substring(6));

        boolean newer = false;

        if (nvMajor > cvMajor) {
            newer = true;
        } else {
            if (nvMajor == cvMajor) {
                if (nvMinor > cvMinor) {
                    newer = true;
                } else if (nvMinor == cvMinor) {
                    if (nvSub > cvSub) {
                        newer = true;
                    } else if (nvSub == cvSub) {
                        if (nvBuild > cvBuild) {
                            newer = true;
                        }
                    }
                }
            }
        }

        return newer;

    }

}
