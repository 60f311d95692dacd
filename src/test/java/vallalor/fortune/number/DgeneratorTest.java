package vallalor.fortune.number;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DgeneratorTest {
	private Dgenerator activity;

	@After
	public void cancelTimer() {
		if (activity != null) {
			activity.timer.cancel();
		}
	}

	/** Launches Dgenerator through the manifest's launcher entry, as the launcher does. */
	private void launch() {
		Context context = RuntimeEnvironment.getApplication();
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		assertEquals(Dgenerator.class.getName(), intent.getComponent().getClassName());
		activity = Robolectric.buildActivity(Dgenerator.class, intent).setup().get();
	}

	private static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 15000; !condition.getAsBoolean(); Thread.sleep(5)) {
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private TextView text(int id) {
		return (TextView) activity.findViewById(id);
	}

	private String string(int id) {
		return activity.getString(id);
	}

	@Test
	public void launcherOpensGenerator() throws InterruptedException {
		launch();
		assertEquals(string(R.string.en_f1), text(R.id.textView2).getText().toString());
		String shown = text(R.id.textView1).getText().toString();
		assertTrue(shown.matches("\\d{4}"));
		waitFor("the idle number to change", () -> !text(R.id.textView1).getText().toString().equals(shown));
		assertTrue(text(R.id.textView1).getText().toString().matches("\\d{4}"));
	}
}
