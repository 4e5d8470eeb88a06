/*
 * Runnable wrapper that calls procBack on the P_App instance it holds.
 */
package mellevex.guns_trial_gp;

class BackRunnable implements Runnable {
	final P_App app;

	BackRunnable(P_App theApp) {
		app = theApp;
	}

	@Override
	public void run() {
		app.procBack();
	}
}
