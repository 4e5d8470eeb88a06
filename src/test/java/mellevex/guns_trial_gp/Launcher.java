package mellevex.guns_trial_gp;

import static org.robolectric.Shadows.shadowOf;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start: Robolectric is the host. Builds P_App, starts its surface (the game's own loop
 * thread runs) and plays a script of steps, one per line, printing each:
 * press up|down|left|right|ok|soft1..soft4, hold NAME FRAMES, tap X Y, wait FRAMES, back,
 * dialog yes|no, suspend, resume, shot NAME. Lines starting with # are comments.
 * Run by the README's start command: mvn -q test -Dtest=Launcher -Dscript=FILE
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
	Host host;

	@Test
	public void run() throws Exception {
		host = new Host();
		host.surfaceUp();
		for (String line : Files.readAllLines(Paths.get(System.getProperty("script")), StandardCharsets.UTF_8)) {
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#")) {
				continue;
			}
			System.out.println("> " + line);
			step(line.split("\\s+"));
			System.out.print(host.started());
			if (host.exited >= 0) {
				System.out.println("  the program ended (exit " + host.exited + ")");
				return;
			}
		}
		host.surfaceDown();
		host.controller.pause().stop().destroy();
	}

	void step(String[] s) throws Exception {
		switch (s[0]) {
		case "press":
			hold(Host.pad(s[1]), 3);
			break;
		case "hold":
			hold(Host.pad(s[1]), Integer.parseInt(s[2]));
			break;
		case "tap":
			hold(new float[] { Float.parseFloat(s[1]), Float.parseFloat(s[2]) }, 3);
			break;
		case "wait":
			waitFrames(Integer.parseInt(s[1]));
			break;
		case "back":
			host.app.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			host.app.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			waitFrames(2);
			break;
		case "dialog":
			host.idle();
			AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
			if (d == null || !d.isShowing()) {
				System.out.println("  no dialog");
				break;
			}
			System.out.println("  dialog: " + shadowOf(d).getMessage());
			d.getButton(s[1].equals("yes") ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
			waitFrames(2);
			break;
		case "suspend":
			host.controller.pause();
			host.surfaceDown();
			host.controller.stop();
			host.idle();
			break;
		case "resume":
			host.controller.restart().resume();
			host.surfaceUp();
			waitFrames(2);
			break;
		case "shot":
			waitFrames(1);
			System.out.println("  " + host.shot(s[1]));
			break;
		default:
			System.out.println("  unknown step");
		}
	}

	void hold(float[] p, int frames) throws Exception {
		host.touch(MotionEvent.ACTION_DOWN, p[0], p[1]);
		waitFrames(frames);
		host.touch(MotionEvent.ACTION_UP, p[0], p[1]);
		waitFrames(2);
	}

	/** Lets the game's loop run n frames (Global.tick), the main looper running meanwhile. */
	void waitFrames(int n) throws Exception {
		int last = Global.tick;
		long now = System.currentTimeMillis(), end = now + 60000 + n * 200L;
		while (n > 0 && now < end) {
			host.idle(System.currentTimeMillis() - now);
			now = System.currentTimeMillis();
			Thread.sleep(5);
			int t = Global.tick;
			if (t != last) {
				n -= (t - last + 1000) % 1000;
				last = t;
			}
		}
	}
}
