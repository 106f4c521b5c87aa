/*
 * Robolectric tests that play the game through its real screens: open clicks a mode on the title,
 * builds the game activity from the intent the title started, and reads the view's private fields
 * through Launch's reflection helpers. Most tests then call start, which stops the view's loop
 * thread so that every logic() call comes from tick and each result is exact; classicGame keeps
 * the loop running and waits on the main looper instead. play resets the state and passes the
 * ready ticks, and park moves every block far off screen so only what a test places can touch the
 * hero. The last three tests call ApplicationDefine directly.
 */
package com.obberel.game.blockoonkorea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.SoundPool;
import android.os.Looper;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameTest {
	/**
	 * Values of the game's state field as the asserts read it; play() writes 0 to begin a new
	 * game.
	 */
	private static final int STATE_READY = 1, STATE_GAME = 2, STATE_GAMEOVER = 3;

	private Blockoon title;
	private BlockoonGame game;
	private ApplicationDefine app;
	private ApplicationDefine.MainView view;
	private BlockoonGame.BlockStuff hero, item;
	private BlockoonGame.BlockStuff[] blocks;

	/** Opens the mode from the title and lets its own loop run logic() up to the state. */
	private void open(int mode, int until) throws Exception {
		title = Robolectric.buildActivity(Blockoon.class).setup().get();
		// The title's button with id 4096 + mode starts the game; Robolectric only records that
		// intent, which the next line builds into an activity.
		title.findViewById(4096 + mode).performClick();
		game = Robolectric.buildActivity(BlockoonGame.class, shadowOf(title).getNextStartedActivity()).setup().get();
		app = game.app;
		assertEquals(mode, app.typeGame);
		view = (ApplicationDefine.MainView) Launch.get(game, "mainView");
		hero = (BlockoonGame.BlockStuff) Launch.get(view, "hero");
		item = (BlockoonGame.BlockStuff) Launch.get(view, "item");
		blocks = (BlockoonGame.BlockStuff[]) Launch.get(view, "block");
		// The game's own loop runs logic() meanwhile, and waitFor idles the main looper until the
		// state reaches until.
		Launch.waitFor(() -> state() >= until);
	}

	/** Opens the mode, then stops its loop to play by hand. */
	private void start(int mode) throws Exception {
		open(mode, STATE_READY);
		// Stops and joins the loop so later logic() calls come only from tick and no frame races
		// the test's changes.
		view.mainViewThread.setRunning(false);
		view.mainViewThread.join(1000);
		assertFalse(view.mainViewThread.isAlive());
		play();
	}

	/** A new game past its ready ticks, with every block parked off the screen. */
	private void play() throws Exception {
		Launch.set(game, "state", 0);
		// Eleven ticks leave the ready state, as the next assert checks.
		tick(11);
		assertEquals(STATE_GAME, state());
		park();
	}

	private void park() {
		for (BlockoonGame.BlockStuff block : blocks) {
			block.live = false;
			// Dead and far outside the screen, so no parked block can touch the hero.
			block.x = block.y = -10000;
		}
	}

	private void tick(int times) {
		for (int i = 0; i < times; i++) view.logic();
	}

	private int state() {
		return number(game, "state");
	}

	private int score() {
		return number(view, "score");
	}

	/** A private int field, read where a lambda can't throw. */
	private static int number(Object target, String name) {
		try {
			return (int) Launch.get(target, name);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Sets a parked block of the size on the hero while the game's loop runs; the pause lets the
	 * loop see the new size before the block reaches the hero.
	 */
	private void place(BlockoonGame.BlockStuff block, int size) throws InterruptedException {
		block.size = size;
		Thread.sleep(100);
		block.x = hero.x;
		block.y = hero.y;
		// Set live last so the running loop never sees a live block before it sits on the hero.
		block.live = true;
	}

	/** One tick with a live block of the size on the hero; the block is parked again after. */
	private void hit(int size) {
		blocks[0].live = true;
		blocks[0].size = size;
		blocks[0].x = hero.x;
		blocks[0].y = hero.y;
		tick(1);
		// Parked again so blocks[0] does nothing on later ticks.
		park();
	}

	private void pick(int typeItem) throws Exception {
		item.live = true;
		// Item types follow the drawable order in ApplicationDefine.onCreate: 0 stop, 1 super, 2
		// double, 3 big, 4 small, 5 bonus, 6 random.
		Launch.set(item, "typeItem", typeItem);
		item.x = hero.x;
		item.y = hero.y;
		tick(1);
	}

	private boolean played(int sound) throws Exception {
		// The shadow records each resource id passed to play, loaded or not.
		return shadowOf((SoundPool) Launch.get(app, "soundPool")).wasResourcePlayed(sound);
	}

	private Bitmap draw() {
		// Sized like the view, so the bitmap holds the frame as shown.
		Bitmap screen = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(screen));
		return screen;
	}

	private AlertDialog dialog(int button) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(button).performClick();
		// Idling runs the work the click posted, such as finishing the game or starting a new one.
		shadowOf(Looper.getMainLooper()).idle();
		return dialog;
	}

	@Test
	public void classicGame() throws Exception {
		open(0, STATE_GAME);
		park();
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
		float x = hero.x, y = hero.y;
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 130, 80, 0));
		// The hero moves by the drag's change (+30, -20) from where it was, not to the finger.
		assertEquals(x + 30, hero.x, 0);
		assertEquals(y - 20, hero.y, 0);

		// the game's own loop crushes the smaller block and ends on the larger one
		int size = hero.size;
		// Crushing a smaller block scores 3 per unit of its size and grows the hero by one: a hero
		// of 20 eats a 19 for 57 points and becomes 21.
		place(blocks[0], size - 1);
		Launch.waitFor(() -> score() > 0);
		assertEquals((size - 1) * 3, score());
		assertEquals(size + 1, hero.size);
		assertTrue(played(R.raw.crunch));

		// One larger than the grown hero, so this block ends the game.
		place(blocks[1], hero.size + 1);
		Launch.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals(STATE_GAMEOVER, state());
		assertTrue("the loop goes on", view.mainViewThread.isAlive());
		assertTrue(played(R.raw.gameover));
		// Game over vibrates for 300 ms.
		assertEquals(300, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
		// Reloading from preferences shows the game-over path saved the score.
		app.loadSettings();
		assertEquals(score(), app.mHiScore);
		// A first game always sets a new record, so the dialog says msgNewHi, and its positive
		// button closes the game and opens Statistics.
		AlertDialog over = dialog(AlertDialog.BUTTON_POSITIVE);
		assertEquals(app.getString(R.string.msgGameOver), shadowOf(over).getTitle());
		assertEquals(app.getString(R.string.msgNewHi), shadowOf(over).getMessage());
		assertTrue(game.isFinishing());
		assertEquals(Statistics.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void blocksMoveAndRespawn() throws Exception {
		start(0);
		BlockoonGame.BlockStuff block = blocks[1];
		block.live = true;
		block.x = 100;
		block.y = 10;
		tick(1);
		assertNotEquals(100, block.x, 0);
		// Moving right and already past the right edge by more than its own size.
		Launch.set(block, "direction", 1);
		block.x = app.pScreenWidth + block.size + 1;
		tick(1);
		assertTrue(block.live);
		// The block comes back live just outside one of the two edges.
		assertTrue(block.x == -block.size || block.x == app.pScreenWidth + block.size);
	}

	@Test
	public void gameOverWithoutRecordPlaysAgainOrCloses() throws Exception {
		start(0);
		hit(hero.size + 1);
		// Back is ignored; the dialog stays up.
		ShadowAlertDialog.getLatestAlertDialog().onBackPressed();
		assertTrue("back leaves the game-over dialog up", ShadowAlertDialog.getLatestAlertDialog().isShowing());
		// Without a record the dialog asks to play again, and its positive button restarts at
		// state 0 in the same activity.
		assertEquals(app.getString(R.string.msgPlayAgain), shadowOf(dialog(AlertDialog.BUTTON_POSITIVE)).getMessage());
		assertEquals(0, state());
		assertFalse(game.isFinishing());
		play();
		hit(hero.size);
		assertEquals("an equal block kills", STATE_GAMEOVER, state());
		// The negative button closes the game.
		dialog(AlertDialog.BUTTON_NEGATIVE);
		assertTrue(game.isFinishing());
	}

	@Test
	public void itemGame() throws Exception {
		start(1);
		// Eleven blocks are each sent off the right edge for one tick; the item stays hidden
		// through them and appears on the following tick.
		for (int left = 0; left <= 10; left++) {
			blocks[0].live = true;
			Launch.set(blocks[0], "direction", 1);
			blocks[0].x = app.pScreenWidth + 1000;
			tick(1);
			park();
		}
		assertFalse(item.live);
		tick(1);
		assertTrue(item.live);

		// The double item; picking it up plays the crunch sound.
		pick(2);
		assertFalse(item.live);
		assertTrue(played(R.raw.crunch));
		int size = hero.size;
		// (size - 1) * 3 doubled: a hero of 20 crushing a 19 scores 19 * 3 * 2 = 114.
		hit(size - 1);
		assertEquals("double", (size - 1) * 3 * 2, score());
	}

	@Test
	public void itemEffects() throws Exception {
		start(1);
		// The stop item freezes the blocks.
		pick(0);
		blocks[1].live = true;
		blocks[1].x = 100;
		blocks[1].y = 10;
		tick(1);
		assertEquals("stop", 100, blocks[1].x, 0);
		// Past 3 s on the system clock the blocks move again within two ticks.
		ShadowSystemClock.advanceBy(Duration.ofMillis(3001));
		tick(2);
		assertNotEquals(100, blocks[1].x, 0);
		park();

		play();
		// With the super item even a block 10 larger is crushed and the game goes on.
		pick(1);
		hit(hero.size + 10);
		assertEquals("super crushes a larger block", STATE_GAME, state());

		play();
		pick(3);
		// 100 ticks let the size settle: 46 frame units for big, 10 for small, times densityFixed.
		tick(100);
		assertEquals("big", (int) (46 * app.densityFixed), hero.size);
		pick(4);
		tick(100);
		assertEquals("small", (int) (10 * app.densityFixed), hero.size);

		play();
		// The bonus draws an orange flag near the top right, sampled 60 frame units from the right
		// edge and 5 px down.
		pick(5);
		Bitmap screen = draw();
		assertEquals("bonus flag", 0xFFFF6F00, screen.getPixel((int) (app.pScreenWidth - 60 * app.densityFixed), 5));
		// A larger block uses up the bonus, which turns on super, and the game goes on.
		hit(hero.size + 10);
		assertEquals("the bonus absorbs one hit", STATE_GAME, state());
		assertTrue((boolean) Launch.get(view, "effectSuper"));
		assertFalse((boolean) Launch.get(view, "effectBonus"));

		play();
		hit(hero.size - 1);
		// The random item turns on at least one of the six effect flags.
		pick(6);
		boolean any = false;
		for (String effect : new String[] { "effectStop", "effectSuper", "effectDouble", "effectBig", "effectSmall", "effectBonus" })
			any |= (boolean) Launch.get(view, effect);
		assertTrue("random becomes one of the others", any);
	}

	@Test
	public void timeGame() throws Exception {
		start(2);
		// 100 ms into a 60 s limit the message reads 59.9; it is checked after draw().
		ShadowSystemClock.advanceBy(Duration.ofMillis(100));
		tick(1);
		draw();
		assertEquals("Time 59.9", Launch.get(view, "remainMsg"));

		int size = hero.size;
		hit(size - 1);
		// In time mode each crush adds 1000 to (size - 1) * 3.
		assertEquals((size - 1) * 3 + 1000, score());
		// After 60 s the game ends and 50000 is added to the score.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(60));
		tick(1);
		assertEquals(STATE_GAMEOVER, state());
		assertEquals((size - 1) * 3 + 1000 + 50000, score());
		assertEquals(app.getString(R.string.msgTimeOver), shadowOf(dialog(AlertDialog.BUTTON_NEGATIVE)).getTitle());
		// Saved as the time mode's record.
		assertEquals(score(), app.mHiScoreTime);
	}

	@Test
	public void nightGame() throws Exception {
		start(3);
		// 20 s in, night falls; ticks run until the dayToNight fade ends, at most 300.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(20));
		for (int fade = 0; fade < 300 && (boolean) Launch.get(view, "dayToNight"); fade++) tick(1);
		assertEquals(0xff000000, Launch.get(view, "backColor"));
		// The hero is drawn white at night.
		assertEquals("night hero", 0xFFFFFFFF, draw().getPixel((int) hero.x, (int) hero.y));
		int size = hero.size;
		// Crushing at night doubles the score.
		hit(size - 1);
		assertEquals("doubled at night", (size - 1) * 3 * 2, score());

		// Another 20 s fades back to day, with the background at 0xfff0f0f0.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(20));
		for (int fade = 0; fade < 300 && !(boolean) Launch.get(view, "dayToNight"); fade++) tick(1);
		assertEquals(0xfff0f0f0, Launch.get(view, "backColor"));
	}

	@Test
	public void backPausesAndAsksAndTheMenuOpensSettings() throws Exception {
		start(0);
		// Back pauses the game and asks whether to quit.
		game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(game.userPause);
		blocks[1].live = true;
		blocks[1].x = 100;
		tick(1);
		// Blocks do not move while paused.
		assertEquals("paused", 100, blocks[1].x, 0);
		// The negative button keeps playing and ends the pause.
		assertEquals(app.getString(R.string.dialogTitleQuitGame), shadowOf(dialog(AlertDialog.BUTTON_NEGATIVE)).getTitle());
		assertFalse(game.userPause);
		game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The positive button quits.
		dialog(AlertDialog.BUTTON_POSITIVE);
		assertTrue(game.isFinishing());

		RoboMenu menu = new RoboMenu(game);
		game.onCreateOptionsMenu(menu);
		game.onPrepareOptionsMenu(menu);
		// The game's menu shows the settings item, and clicking it pauses and opens Settings.
		assertTrue(menu.findItem(0).isVisible());
		shadowOf(game).clickMenuItem(0);
		assertTrue(game.userPause);
		assertEquals(Settings.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());

		RoboMenu titleMenu = new RoboMenu(title);
		title.onCreateOptionsMenu(titleMenu);
		title.onPrepareOptionsMenu(titleMenu);
		// The title's menu hides the same item.
		assertFalse(titleMenu.findItem(0).isVisible());
	}

	@Test
	public void recordsKeepTodayAndAllTimeAndStartTodayAgainOnANewDay() {
		app = (ApplicationDefine) org.robolectric.RuntimeEnvironment.getApplication();
		// Time mode, so only the time records change.
		app.typeGame = 2;
		assertTrue(app.setHiScore(500));
		assertFalse(app.setHiScore(300));
		assertEquals(500, app.mHiScoreTime);
		assertEquals(500, app.mHiScoreTimeToday);
		assertEquals(0, app.mHiScore);

		// An old recordDay is written straight to preferences, so loadSettings's startNewDay
		// zeroes today's bests.
		app.getSharedPreferences("blockoon", Context.MODE_PRIVATE).edit().putInt("recordDay", 20000101).commit();
		app.loadSettings();
		assertEquals(0, app.mHiScoreTimeToday);
		// 300 is below the all-time 500, so no new record, yet it becomes today's best.
		assertFalse(app.setHiScore(300));
		assertEquals(300, app.mHiScoreTimeToday);
		assertEquals(500, app.mHiScoreTime);
	}

	@Test
	public void soundFollowsTheSystemOnlyWhenSet() throws Exception {
		app = (ApplicationDefine) org.robolectric.RuntimeEnvironment.getApplication();
		// A silent system while following it mutes the sound.
		app.systemSound = false;
		app.followSystem = true;
		app.playSound(app.soundCrunch);
		assertFalse(played(R.raw.crunch));
		// Once not following, the sound plays anyway.
		app.followSystem = false;
		app.playSound(app.soundCrunch);
		assertTrue(played(R.raw.crunch));
	}

	@Test
	public void randomIncludesBothEnds() {
		app = (ApplicationDefine) org.robolectric.RuntimeEnvironment.getApplication();
		boolean[] seen = new boolean[7];
		// 2000 draws over seven values, enough for both ends to turn up.
		for (int draw = 0; draw < 2000; draw++) seen[app.random(0, 6)] = true;
		for (boolean each : seen) assertTrue(each);
	}
}
