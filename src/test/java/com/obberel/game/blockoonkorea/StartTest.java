/*
 * Checks how the app starts. The launcher is a logo activity showing a single image, and it opens
 * the title screen only once its looper clock has run past 700 ms, finishing itself. The title
 * must show its background and image bitmaps, and seven visible buttons with ids 4096 to 4102 that
 * fit the screen without overlapping. Buttons 0 to 3 start the game with that number as the mode,
 * 4 and 5 open Settings and Statistics, and 6 closes the title.
 */
package com.obberel.game.blockoonkorea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void logoShowsThenTheTitleAfter700ms() throws Exception {
		Activity logo = Launch.launcher();
		assertTrue(logo instanceof BaseLogo);
		assertTrue(((ViewGroup) logo.findViewById(android.R.id.content)).getChildAt(0) instanceof ImageView);

		// the logo's clock has not moved: nothing starts however long the thread polls
		Thread.sleep(300);
		// Idling runs only tasks that are already due, and real sleeping does not move the
		// looper's clock, so nothing has been started yet.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(logo).peekNextStartedActivity());

		// Moving the clock 701 ms, just past 700, lets the delayed start run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(701));
		Activity title = Launch.follow(logo);
		assertTrue(title instanceof Blockoon);
		assertTrue(logo.isFinishing());
	}

	@Test
	public void titleShowsItsArtAndSevenButtonsThatOpenTheirScreens() throws Exception {
		Blockoon title = (Blockoon) Launch.startApp();
		assertNotNull(((BitmapDrawable) title.baseLayout.getBackground()).getBitmap());
		ImageView image = null;
		for (int i = 0; i < title.baseLayout.getChildCount(); i++)
			if (title.baseLayout.getChildAt(i) instanceof ImageView) image = (ImageView) title.baseLayout.getChildAt(i);
		assertNotNull(((BitmapDrawable) image.getDrawable()).getBitmap());

		// Each button must fit inside the base layout's bounds and must not intersect any button
		// checked before it, so every pair is compared once.
		Rect screen = new Rect(0, 0, title.baseLayout.getWidth(), title.baseLayout.getHeight());
		List<Rect> placed = new ArrayList<>();
		for (int id = 4096; id <= 4096 + 6; id++) {
			View button = title.findViewById(id);
			assertTrue(button.isShown());
			Rect rect = new Rect(button.getLeft(), button.getTop(), button.getRight(), button.getBottom());
			assertTrue(rect + " off the screen", screen.contains(rect));
			for (Rect other : placed) assertFalse(rect + " overlaps " + other, Rect.intersects(rect, other));
			placed.add(rect);
		}

		for (int mode = 0; mode < 4; mode++) {
			title.findViewById(4096 + mode).performClick();
			Intent game = shadowOf(title).getNextStartedActivity();
			assertEquals(BlockoonGame.class.getName(), game.getComponent().getClassName());
			// The default of -1 makes a missing mode extra fail instead of matching mode 0.
			assertEquals(mode, game.getIntExtra("ks_type_main", -1));
		}
		title.findViewById(4096 + 4).performClick();
		assertEquals(Settings.class.getName(), shadowOf(title).getNextStartedActivity().getComponent().getClassName());
		title.findViewById(4096 + 5).performClick();
		assertEquals(Statistics.class.getName(), shadowOf(title).getNextStartedActivity().getComponent().getClassName());
		// Opening Settings or Statistics leaves the title open; only the last button finishes it.
		assertFalse(title.isFinishing());
		title.findViewById(4096 + 6).performClick();
		assertTrue(title.isFinishing());
	}
}
