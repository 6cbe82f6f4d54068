/*
 * Clears the stored image files on its own thread behind a progress dialog, then closes the dialog
 * and schedules an info message on success or a permission warning otherwise.
 */
package unnamed;

public final class CacheClearThread extends Thread {
  public CacheClearThread() {
  }

  public final void run() {
    ProgressDialog progressAlert = new ProgressDialog(Localizer
        .localize("Clearing_cache"), 16);
    progressAlert.waitForScreen();

    if (AppController.imageStore.clearStoredFiles()) {
      progressAlert.returnToPrevious();
      AppController.scheduleInfo(Localizer.localize("Temp_files_deleted"), 500L);
    } else {
      progressAlert.returnToPrevious();

      AppController.scheduleWarning("You have not permissions for this operation", 500L);
    }
  }
}
