package unnamed;

import javax.microedition.lcdui.Alert;

public final class UserInfoLoader extends Thread {
	private User user = null;

	public UserInfoLoader(User user) {
		this.user = user;
	}

	public final void run() {
		ProgressDialog progress = new ProgressDialog(Localizer.localize("Loading_user_info"), 18);
		progress.waitForScreen();

		while(AppController.display.getCurrent() instanceof Alert && AppController.display.getCurrent() != progress) {
			try {
				sleep(100L);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		UserProfileForm form = new UserProfileForm(this.user);
		progress.returnToPrevious();

		while(AppController.display.getCurrent() instanceof Alert) {
			try {
				sleep(100L);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		AppController.changeView(form, true);
	}
}
