/*
 * Runnable that sets dialog_mode to 1 on P_App.m_App.
 */
package mellevex.guns_trial_gp;

class SetDialogModeRunnable implements Runnable {
	final P_App app;

	SetDialogModeRunnable(P_App theApp) {
		app = theApp;
	}

	@Override
	public void run() {
		P_App.m_App.dialog_mode = 1;
	}
}
