/*
 * The app's start on this machine: the stand-ins from stubs/ on 127.0.0.1, then MainActivity
 * under Robolectric through the Application that the manifest names, printing what the main
 * screen shows. Run it with the README's start command.
 */
package stubs;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import net.telveno.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		StandIns.start();
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		System.out.println(RuntimeEnvironment.getApplication().getClass().getSimpleName() + " started "
				+ main.getClass().getSimpleName() + "; the main screen shows:");
		print(main.getWindow().getDecorView());
	}

	private static void print(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  [" + view.getClass().getSimpleName() + "] " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
