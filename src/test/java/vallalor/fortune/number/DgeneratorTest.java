/*
 * Robolectric tests that run Dgenerator as a launched activity and check its idle number display,
 * the generation started by a tap (sound, blinking, final lucky number), the falling gold view,
 * the fallback to English strings, and the exit and rate dialogs. Every test starts with launch(),
 * which stores the activity in a field so the @After method can stop its timer. Steps that depend
 * on timing go through waitFor, which runs the main looper between short sleeps so UI updates
 * posted from the timer are applied. Sound playback, dialogs, toasts and started intents are
 * checked through Robolectric shadows.
 */
package vallalor.fortune.number;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DgeneratorTest {
	private Dgenerator activity;

	/**
	 * Dgenerator.language is static, so a value set by one test (such as "zz") would carry into
	 * the next test unless it is reset here; cancelling the timer stops its task from posting
	 * updates once the test is over.
	 */
	@After
	public void cancelTimer() {
		Dgenerator.language = "en";
		// activity is still null if a test failed before launch() built it.
		if (activity != null) {
			activity.timer.cancel();
		}
	}

	/** Launches Dgenerator through the manifest's launcher entry, as the launcher does. */
	private void launch() {
		Context context = RuntimeEnvironment.getApplication();
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// Fails if the manifest's launcher entry points at a different activity; setup() then
		// takes the activity through create, start and resume, as a real launch would.
		assertEquals(Dgenerator.class.getName(), intent.getComponent().getClassName());
		activity = Robolectric.buildActivity(Dgenerator.class, intent).setup().get();
	}

	private static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
		// Polls every 5 ms for up to 15 seconds; a condition that already holds returns at once,
		// and a timeout fails with a message naming what was awaited.
		for (long end = System.currentTimeMillis() + 15000; !condition.getAsBoolean(); Thread.sleep(5)) {
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			// Runs the runnables that background threads posted to the main thread, which is what
			// lets the condition change between polls.
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private TextView text(int id) {
		return activity.findViewById(id);
	}

	private String string(int id) {
		return activity.getString(id);
	}

	private void tap() {
		activity.findViewById(R.id.button).performClick();
	}

	@Test
	public void launcherOpensGenerator() throws InterruptedException {
		launch();
		assertEquals(string(R.string.en_f1), text(R.id.textView2).getText().toString());
		String shown = text(R.id.textView1).getText().toString();
		assertTrue(shown.matches("\\d{4}"));
		// The number keeps changing while idle, so the test waits for a value different from the
		// first one and checks it is still four digits.
		waitFor("the idle number to change", () -> !text(R.id.textView1).getText().toString().equals(shown));
		assertTrue(text(R.id.textView1).getText().toString().matches("\\d{4}"));
	}

	@Test
	public void tapGeneratesBlinkingLuckyNumberAndIgnoresTapsWhileRunning() throws InterruptedException {
		launch();
		tap();
		// pg is not played until its load is reported, so playback waits for SoundPool's load
		// callback.
		assertFalse(shadowOf(activity.soundPool).wasResourcePlayed(R.raw.pg));
		shadowOf(activity.soundPool).notifyResourceLoaded(R.raw.pg, true);
		assertTrue(shadowOf(activity.soundPool).wasResourcePlayed(R.raw.pg));
		assertEquals(string(R.string.en_f2), text(R.id.textView2).getText().toString());
		Timer generating = activity.timer;
		tap();
		// A second tap while running leaves the same Timer in place, so taps are ignored until the
		// generation ends.
		assertSame(generating, activity.timer);
		// A transparent text colour means the display has entered its blinking phase.
		waitFor("the blinking", () -> text(R.id.textView1).getCurrentTextColor() == Color.TRANSPARENT);
		shadowOf(activity.soundPool).notifyResourceLoaded(R.raw.triplepg, true);
		assertTrue(shadowOf(activity.soundPool).wasResourcePlayed(R.raw.triplepg));
		assertEquals(string(R.string.en_f2), text(R.id.textView2).getText().toString());
		waitFor("the end", () -> activity.finished);
		int yellow = activity.getResources().getColor(R.color.yellow);
		assertEquals(yellow, text(R.id.textView1).getCurrentTextColor());
		// The lucky number is zero-padded to four digits, so 42 is expected as "0042".
		assertEquals(String.format("%04d", activity.luckyNumber), text(R.id.textView1).getText().toString());
		assertEquals(string(R.string.en_f3), text(R.id.textView2).getText().toString());
		// After 600 ms the colour and the text are unchanged, which shows the blinking has stopped
		// and the result stays on screen.
		Thread.sleep(600);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(yellow, text(R.id.textView1).getCurrentTextColor());
		assertEquals(String.format("%04d", activity.luckyNumber), text(R.id.textView1).getText().toString());
	}

	@Test
	public void tapWhenFinishedReturnsToIdleAndNextTapGeneratesAgain() throws InterruptedException {
		launch();
		tap();
		shadowOf(activity.soundPool).notifyResourceLoaded(R.raw.pg, true);
		waitFor("the end", () -> activity.finished);
		String lucky = text(R.id.textView1).getText().toString();
		// A tap on a finished result clears finished and returns to the changing idle number
		// instead of starting a new generation.
		tap();
		assertFalse(activity.finished);
		waitFor("the idle display", () -> !text(R.id.textView1).getText().toString().equals(lucky));
		assertFalse(activity.running);
		tap();
		assertTrue(activity.running);
		// pg was reported loaded only once, yet it was played twice, once for each generation.
		assertEquals(2, shadowOf(activity.soundPool).getResourcePlaybacks(R.raw.pg).size());
		assertEquals(string(R.string.en_f2), text(R.id.textView2).getText().toString());
	}

	/** Records the transform that each falling piece is drawn with. */
	private static class RecordingCanvas extends Canvas {
		final List<Matrix> transforms = new ArrayList<>();

		RecordingCanvas() {
			// The bitmap only gives drawing calls a target; the piece count depends on the view's
			// own size, not this canvas.
			super(Bitmap.createBitmap(400, 600, Bitmap.Config.ARGB_8888));
		}

		@Override
		public void concat(Matrix matrix) {
			// The matrix is copied so later changes to the passed object cannot alter what was
			// recorded.
			transforms.add(new Matrix(matrix));
			super.concat(matrix);
		}
	}

	@Test
	public void goldFallsBehindTheGeneratorOnePiecePer20Px() {
		launch();
		goldFallView gold = activity.findViewById(R.id.goldFallView);
		// Thirty seconds of looper time let layout and the falling animation get going before
		// drawing.
		ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
		RecordingCanvas first = new RecordingCanvas();
		gold.draw(first);
		// One piece per 20 px of the larger side, with integer division: a 480 x 800 view gives
		// 800 / 20 = 40 transforms.
		assertEquals(Math.max(gold.getWidth(), gold.getHeight()) / 20, first.transforms.size());
		ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
		RecordingCanvas next = new RecordingCanvas();
		gold.draw(next);
		// After 200 ms the pieces have moved, so at least one recorded matrix differs.
		assertNotEquals(first.transforms.toString(), next.transforms.toString());
		// With a height of 0 no pieces are drawn, even though max(400, 0) / 20 would give 20.
		gold.layout(0, 0, 400, 0);
		RecordingCanvas collapsed = new RecordingCanvas();
		gold.draw(collapsed);
		assertTrue(collapsed.transforms.isEmpty());
	}

	@Test
	public void languageWithoutStringsFallsBackToEnglish() {
		// Set before launch because the strings are chosen while the activity is created; "zz" has
		// no strings, so the en_ strings are expected.
		Dgenerator.language = "zz";
		launch();
		assertEquals(string(R.string.en_f2), activity.resultText);
		assertEquals(string(R.string.en_f3), activity.againText);
		assertEquals(string(R.string.en_gl), activity.errorMessage);
		activity.onBackPressed();
		Dialog rate = ShadowDialog.getLatestDialog();
		assertEquals(string(R.string.en_rateexit), ((TextView) rate.findViewById(R.id.textrt)).getText().toString());
	}

	@Test
	public void backKeyShowsExitDialogWhoseYesFinishes() {
		launch();
		// BACK is consumed (true) and opens an AlertDialog titled "Exit".
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Exit", shadowOf(exit).getTitle().toString());
		exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling runs the work that the click posted, so isFinishing reflects its effect.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void exitDialogNoKeepsRunningAndOtherKeysGetDefaultHandling() {
		launch();
		// Other keys return false so the default handling applies, and no dialog is shown.
		assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		exit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(exit.isShowing());
		assertFalse(activity.isFinishing());
	}

	private SharedPreferences inner() {
		// The "Inner" preferences hold the "rated" flag that decides whether back shows the rate
		// prompt.
		return activity.getSharedPreferences("Inner", Context.MODE_PRIVATE);
	}

	@Test
	public void ratePromptYesStoresRatedOpensStoreAndFinishes() {
		launch();
		// Back without a stored "rated" flag opens the rate dialog instead of finishing.
		activity.onBackPressed();
		Dialog rate = ShadowDialog.getLatestDialog();
		assertEquals(string(R.string.en_rateexit), ((TextView) rate.findViewById(R.id.textrt)).getText().toString());
		rate.findViewById(R.id.rtys).performClick();
		assertTrue(inner().getBoolean("rated", false));
		Intent market = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		// The store intent names the app's own package id.
		assertEquals("market://details?id=vallalor.fortune.number", market.getDataString());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void ratePromptYesWithoutStoreStoresFalseAndToasts() {
		launch();
		// With activity checking on, starting an intent that nothing resolves throws, which is the
		// path that stores false and shows the en_gl toast.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		activity.onBackPressed();
		ShadowDialog.getLatestDialog().findViewById(R.id.rtys).performClick();
		// The default true makes the check prove that false was actually written.
		assertFalse(inner().getBoolean("rated", true));
		assertEquals(string(R.string.en_gl), ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void ratePromptYesWithoutNetworkStoresNothing() {
		launch();
		ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, "rated" is never written, yet the activity still finishes.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		activity.onBackPressed();
		ShadowDialog.getLatestDialog().findViewById(R.id.rtys).performClick();
		assertFalse(inner().contains("rated"));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void ratePromptNoFinishesAndBackKeyClosesIt() {
		launch();
		activity.onBackPressed();
		Dialog rate = ShadowDialog.getLatestDialog();
		// BACK cancels the rate dialog without finishing the activity.
		rate.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(rate.isShowing());
		assertFalse(activity.isFinishing());
		activity.onBackPressed();
		ShadowDialog.getLatestDialog().findViewById(R.id.rtno).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void backWhenRatedIsDefaultHandling() {
		// commit() writes synchronously before launch, so the activity sees rated = true and back
		// finishes directly with no dialog.
		RuntimeEnvironment.getApplication().getSharedPreferences("Inner", Context.MODE_PRIVATE).edit().putBoolean("rated", true).commit();
		launch();
		activity.onBackPressed();
		assertNull(ShadowDialog.getLatestDialog());
		assertTrue(activity.isFinishing());
	}
}
