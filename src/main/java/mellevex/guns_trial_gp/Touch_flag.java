/*
 * A gesture listener that only logs each callback through Utils.outprintln under a short tag.
 * Every boolean callback returns false, which reports the gesture as not consumed.
 */
package mellevex.guns_trial_gp;

import android.view.GestureDetector;
import android.view.MotionEvent;

public class Touch_flag implements GestureDetector.OnGestureListener {

	@Override
	public boolean onDown(MotionEvent e) {
		Utils.outprintln("TD:Down");
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// Fling logs the velocities, while scroll logs the distance moved since the previous
		// scroll event.
		Utils.outprintln("TD:Fling:x:" + velocityX + ":y:" + velocityY);
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		Utils.outprintln("TD:LP");
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		Utils.outprintln("TD:Sc:x:" + distanceX + ":y:" + distanceY);
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
		Utils.outprintln("TD:SP");
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		Utils.outprintln("TD:STP");
		return false;
	}

}
