/*
 * Sets P_App.m_App.dialog_mode to 3, then calls showWebConnectDialog on the held app.
 */
package mellevex.guns_trial_gp;

class WebConnectDialogRunnable implements Runnable {
	final P_App app;

	WebConnectDialogRunnable(P_App theApp) {
		app = theApp;
	}

	@Override
	public void run() {
		P_App.m_App.dialog_mode = 3;
		app.showWebConnectDialog();
	}
}
