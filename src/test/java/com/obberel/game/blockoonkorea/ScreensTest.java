/*
 * Drives the Settings and Statistics screens through Robolectric, reaching them from the title
 * screen's buttons, and checks what they show and save. The Settings test checks that the left
 * button saves the choices and the right button drops them. The Statistics tests cover the name
 * rules, the help dialog, the link intents, the ad banner chosen by locale and its pause, resume
 * and destroy handling, and a sprite's frame timing and drawing. Saved values are checked by
 * calling loadSettings on the shared application object, so they must have been written and not
 * only set in memory.
 */
package com.obberel.game.blockoonkorea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.android.gms.ads.AdView;
import com.socdm.d.adgeneration.ADG;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
	/**
	 * Builds and sets up the title activity, clicks the title button whose id is 4096 plus button,
	 * then builds the requested screen class from the intent that click started; StartTest shows 4
	 * opens Settings and 5 opens Statistics.
	 */
	private <T extends BaseFrame> T open(int button, Class<T> screen) {
		Blockoon title = Robolectric.buildActivity(Blockoon.class).setup().get();
		title.findViewById(4096 + button).performClick();
		return Robolectric.buildActivity(screen, shadowOf(title).getNextStartedActivity()).setup().get();
	}

	@Test
	public void settingsShowSavedValuesApplyKeepsAndCancelDrops() {
		// On fresh settings, follow-system is on, sound is at 100 and vibration is on.
		Settings settings = open(4, Settings.class);
		assertTrue(((ToggleButton) settings.findViewById(R.id.tbFollowSystem)).isChecked());
		assertTrue(((RadioButton) settings.findViewById(R.id.radioSound100)).isChecked());
		assertTrue(((RadioButton) settings.findViewById(R.id.radioVibrationOn)).isChecked());

		settings.findViewById(R.id.tbFollowSystem).performClick();
		settings.findViewById(R.id.radioSound50).performClick();
		settings.findViewById(R.id.radioVibrationOff).performClick();
		// The left button finishes the screen after saving the three changed choices.
		settings.findViewById(R.id.buttonLeft).performClick();
		assertTrue(settings.isFinishing());

		ApplicationDefine app = settings.app;
		// Reloading replaces the in-memory values with the saved ones, so these assertions prove
		// the choices were written, not just set.
		app.loadSettings();
		assertFalse(app.followSystem);
		assertEquals(0.5f, app.soundVolume, 0);
		assertFalse(app.setVibration);

		settings = open(4, Settings.class);
		assertTrue(((RadioButton) settings.findViewById(R.id.radioSound50)).isChecked());
		assertTrue(((RadioButton) settings.findViewById(R.id.radioVibrationOff)).isChecked());
		// Picking a sound radio changes the application's volume at once, before either button is
		// pressed.
		settings.findViewById(R.id.radioSound25).performClick();
		assertEquals(0.25f, app.soundVolume, 0);
		// The right button finishes without saving, so after the reload the volume goes back to
		// the saved 0.5 and the 0.25 is dropped.
		settings.findViewById(R.id.buttonRight).performClick();
		assertTrue(settings.isFinishing());
		app.loadSettings();
		assertEquals(0.5f, app.soundVolume, 0);
	}

	/**
	 * Opens the name dialog, types the name and confirms. Idling the main looper runs the work
	 * posted by the click before the checks. Then it checks that the screen shows the
	 * application's name and reloads settings, so the name it returns is the one that was saved.
	 */
	private String enterName(Statistics statistics, String name) {
		statistics.findViewById(R.id.buttonName).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.username_edit)).setText(name);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(statistics.app.userName, ((TextView) statistics.findViewById(R.id.yourName)).getText().toString());
		statistics.app.loadSettings();
		return statistics.app.userName;
	}

	@Test
	public void statisticsShowRecordsAndApplyTheNameRules() {
		// Records are set on the shared application and saved before the screen is built, so the
		// screen has them to show.
		ApplicationDefine app = (ApplicationDefine) RuntimeEnvironment.getApplication();
		app.mHiScore = 120;
		app.mHiScoreItem = 45;
		app.mHiScoreTime = 51000;
		app.mHiScoreNight = 7;
		app.saveSettings();

		Statistics statistics = open(5, Statistics.class);
		// With no name entered yet, the anonymous text is shown, and the phone line shows the
		// device model.
		assertEquals(app.getString(R.string.msgAnonymous), ((TextView) statistics.findViewById(R.id.yourName)).getText().toString());
		assertEquals(android.os.Build.MODEL, ((TextView) statistics.findViewById(R.id.yourPhone)).getText().toString());
		assertEquals("120", ((TextView) statistics.findViewById(R.id.bestrecord)).getText().toString());
		assertEquals("45", ((TextView) statistics.findViewById(R.id.bestrecorditem)).getText().toString());
		assertEquals("51000", ((TextView) statistics.findViewById(R.id.bestrecordtime)).getText().toString());
		assertEquals("7", ((TextView) statistics.findViewById(R.id.bestrecordnight)).getText().toString());

		// Name rules, traced: "Kim" is kept; an empty name falls back to the anonymous text; 36
		// characters are cut to the first 30; the quotes, the ampersand and the comma are removed
		// from "\"A&B C,de\"", leaving "AB Cde".
		assertEquals("Kim", enterName(statistics, "Kim"));
		assertEquals(app.getString(R.string.msgAnonymous), enterName(statistics, ""));
		assertEquals("abcdefghijklmnopqrstuvwxyz0123", enterName(statistics, "abcdefghijklmnopqrstuvwxyz0123456789"));
		assertEquals("AB Cde", enterName(statistics, "\"A&B C,de\""));
	}

	@Test
	public void helpAndLinks() {
		Statistics statistics = open(5, Statistics.class);
		statistics.findViewById(R.id.buttonHelpItem).performClick();
		AlertDialog help = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(help.isShowing());
		// The help dialog's texts are joined into one string, so each of the eight item
		// descriptions only has to appear somewhere in it.
		String shown = Launch.texts(help.getWindow().getDecorView()).toString();
		for (int text : new int[] { R.string.helpItemStop, R.string.helpItemSuper, R.string.helpItemDouble, R.string.helpItemBig,
				R.string.helpItemSmall, R.string.helpItemBonus, R.string.helpItemBonus2, R.string.helpItemRandom })
			assertTrue(shown.contains(statistics.getString(text)));

		// The blog and market buttons each start a VIEW intent whose data is the matching string
		// resource.
		statistics.findViewById(R.id.buttonGoBlog).performClick();
		Intent blog = shadowOf(statistics).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, blog.getAction());
		assertEquals(statistics.getString(R.string.obberelBlog), blog.getDataString());

		statistics.findViewById(R.id.buttonMoreGames).performClick();
		Intent market = shadowOf(statistics).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals(statistics.getString(R.string.obberelMarket), market.getDataString());

		// The email button wraps a SEND intent in a chooser. The inner intent carries the address
		// as the first recipient and a subject built from the app name.
		statistics.findViewById(R.id.buttonSendEmail).performClick();
		Intent chooser = shadowOf(statistics).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals(statistics.getString(R.string.obberelEmail), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertEquals("About " + statistics.getString(R.string.app_name), mail.getStringExtra(Intent.EXTRA_SUBJECT));
	}

	/**
	 * Builds Statistics from the intent app.newActivity gives and returns the controller instead
	 * of the activity, so the ad tests can call pause, resume and destroy themselves.
	 */
	private ActivityController<Statistics> statistics() {
		ApplicationDefine app = (ApplicationDefine) RuntimeEnvironment.getApplication();
		return Robolectric.buildActivity(Statistics.class, app.newActivity(2, app, null, 0, 0, false)).setup();
	}

	/** The ad's state field holds whenPaused after onPause and the other value after onResume. */
	private void checkAdLifecycle(ActivityController<Statistics> controller, Object ad, String state, boolean whenPaused) throws Exception {
		controller.pause();
		assertEquals(whenPaused, Launch.get(ad, state));
		controller.resume();
		assertEquals(!whenPaused, Launch.get(ad, state));
	}

	@Test
	public void admobBannerOutsideJapan() throws Exception {
		ActivityController<Statistics> controller = statistics();
		Statistics statistics = controller.get();
		AdView banner = statistics.admobView;
		assertSame(statistics.baseLayout, banner.getParent());
		assertNotNull(Launch.get(banner, "request"));
		assertEquals(ApplicationDefine.admobKey, Launch.get(banner, "adUnitId"));
		checkAdLifecycle(controller, banner, "paused", true);
		controller.destroy();
		assertEquals(true, Launch.get(banner, "destroyed"));
	}

	@Test
	@Config(qualifiers = "ja-rJP")
	public void adgBannerInJapan() throws Exception {
		ActivityController<Statistics> controller = statistics();
		Statistics statistics = controller.get();
		assertEquals(null, statistics.admobView);
		ADG banner = statistics.adgView;
		assertSame(statistics.baseLayout, banner.getParent());
		assertEquals(ApplicationDefine.adgKey, Launch.get(banner, "locationId"));
		assertEquals(true, Launch.get(banner, "running"));
		checkAdLifecycle(controller, banner, "running", false);
		controller.destroy();
		assertEquals(false, Launch.get(banner, "running"));
		assertEquals(null, statistics.adgView);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void spriteAdvancesItsFramesAndDrawsFrameAndName() {
		Statistics statistics = open(5, Statistics.class);
		Sprites sprites = statistics.app.baseSprite;
		Sprites.BitmapData data = sprites.new BitmapData(0, statistics);
		// Two solid 200 by 200 bitmaps, red and blue, serve as frame sources 0 and 1, so a pixel
		// at (5,5) shows which frame was drawn.
		Bitmap red = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		red.eraseColor(Color.RED);
		Bitmap blue = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		blue.eraseColor(Color.BLUE);
		data.bitmapSource = new Bitmap[] { red, blue };

		Sprites.Sprite sprite = sprites.new Sprite(data);
		sprite.setSprite(0, 0, "hero", 2, 1);
		sprite.setFrame(0, 0);
		sprite.setFrame(1, 1);
		sprite.setAction(0, 2);
		// Action 0 shows frame 0 then frame 1 for 100 each, and -1 ends the list.
		sprite.getAction(0).frame = new int[] { 0, 1, -1 };
		sprite.getAction(0).duration = new int[] { 100, 100 };
		sprite.doAction(0, 0, 0, 0);
		sprite.setName("Kim", Color.GREEN, 0, 100);

		Bitmap screen = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
		// Traced by the assertions: time 50 falls in frame 0 (red), 150 in frame 1 (blue), and
		// 300, past the -1 end, comes back to red.
		sprite.next(50);
		sprite.draw(new Canvas(screen), 0, 0);
		assertEquals(Color.RED, screen.getPixel(5, 5));
		sprite.next(150);
		sprite.draw(new Canvas(screen), 0, 0);
		assertEquals(Color.BLUE, screen.getPixel(5, 5));
		sprite.next(300);
		sprite.draw(new Canvas(screen), 0, 0);
		assertEquals("restarts after the last frame", Color.RED, screen.getPixel(5, 5));

		// Scans every pixel from row 100 down for green, the colour given to setName with 100.
		boolean named = false;
		for (int x = 0; x < 400; x++)
			for (int y = 100; y < 400; y++)
				named |= screen.getPixel(x, y) == Color.GREEN;
		assertTrue(named);

		// an action that ends in the kill code hides the sprite, which can be made live again
		sprite.getAction(0).frame[2] = -3;
		// Two steps with the kill code in the end slot leave the sprite not live.
		sprite.next(450);
		sprite.next(600);
		assertFalse(sprite.getLive());
		sprite.setLive(true);
		// Once live again, the sprite draws once more, and at 650 it shows the blue frame.
		sprite.next(650);
		sprite.draw(new Canvas(screen), 0, 0);
		assertEquals(Color.BLUE, screen.getPixel(5, 5));
	}
}
