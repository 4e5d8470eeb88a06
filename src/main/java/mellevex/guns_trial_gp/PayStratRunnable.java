/*
 * Runnable wrapper that calls procPayStrat on the P_App instance it holds.
 */
package mellevex.guns_trial_gp;

class PayStratRunnable implements Runnable {
	final P_App app;

	PayStratRunnable(P_App theApp) {
		app = theApp;
	}

	@Override
	public void run() {
		app.procPayStrat();
	}

}
