/*
 * Runs one round of an Android arcade game in which the player drags a square hero around the
 * screen, eating smaller squares that cross horizontally and dying on contact with larger ones.
 * The activity owns the round state and the pause flag. Its inner GameView advances that state
 * each tick in logic(), paints it in onDraw() and turns drags into hero moves, while BlockStuff
 * holds each square's position, size and motion. Rounds go from INIT to READY to GAME to GAMEOVER,
 * and the end-of-round dialog either sets the state back to INIT for a replay or leaves the
 * activity. The mode read from the launching intent turns on item pickups, a sixty-second limit or
 * a day and night cycle.
 */
package com.obberel.game.blockoonkorea;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.widget.Chronometer;
import android.widget.RelativeLayout;

public class BlockoonGame extends BaseFrame {

	/**
	 * Round phases kept in state: logic() moves INIT to READY to GAME, a hit or time-out sets
	 * GAMEOVER, and the dialog's yes button can set INIT again.
	 */
	private final static int STATE_INIT = 0;
	private final static int STATE_READY = 1;
	private final static int STATE_GAME = 2;
	private final static int STATE_GAMEOVER = 3;
	/**
	 * Finger travel in pixels, on either axis, that a drag step must exceed before it moves the
	 * hero.
	 */
	private final static int TOUCH_TOLERANCE = 1;

	/**
	 * Hero half-sizes before density scaling: the hero starts at 10 and grows one step per crush
	 * until it reaches 46, then shrinks back.
	 */
	private static final int SIZE_START = 10;
	private static final int SIZE_ITEM = 15;
	private static final int SIZE_CHANGE = SIZE_START + 36;

	/**
	 * Spawned squares get a size between hero.size - 5 and hero.size + 5.
	 */
	private static final int MIN_SIZE = 5;
	private static final int MAX_SIZE = 5;

	private static final int TIME_CHANGE_NIGHT = 20000;

	/**
	 * Mode 1 spawns an item once more than this many squares have left the screen.
	 */
	private static final int MAKE_TICK_ITEM = 10;
	private static final int MIN_SPEED = 2;

	private static final int SCORE_ADD = 3;
	private static final int SCORE_BONUS_LIMIT = 50000;
	private static final int SCORE_BONUS_TIME = 1000;

	private static final int SCORE_X = 5;
	private static final int SCORE_Y = 17;
	private static final int SCORE_SIZE = 17;
	private static final int HISCORE_Y = 6;

	private static final int MAX_TIME_LIMIT = 60000;
	private static final int MAX_TIME_STOP = 3000;
	private static final int MAX_TIME_SUPER = 3000;
	private static final int MAX_TIME_DOUBLE = 10000;
	private static final int MAX_SCORE = 9999999;

	private static final int MAX_BLOCK = 6;
	private static final int DURATION_VIB_GAMEOVER = 300;
	private static final int MAX_STATE_TICK = 10;

	private static final int DIALOG_GAMEOVER = 0;

	private GameView mainView = null;

	/**
	 * sizeStart, sizeItem and sizeChange are density-scaled in onCreate. maxSpeed is the top
	 * square speed in pixels per tick, so a 480-pixel-wide screen gives 480/100 + 1 = 5.
	 */
	private int state, state_tick, sizeStart, sizeItem, sizeChange, maxSpeed;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		baseFrame = R.layout.base_empty;
		setAdNButton = false;

		super.onCreate(savedInstanceState);

		Bundle extras = getIntent().getExtras();
		// Game mode: 1 adds items, 2 adds a time limit and a per-crush bonus, 3 adds the day and
		// night cycle, and any other value plays without these.
		app.typeGame = extras.getInt("ks_type_main");

		mainView = new GameView(this);

		param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		param.addRule(RelativeLayout.CENTER_IN_PARENT, 1);
		baseLayout.addView(mainView, param);

		setContentView(baseLayout);

		state = STATE_INIT;
		state_tick = 0;

		sizeStart = (int) (SIZE_START * app.densityFixed);
		sizeItem = (int) (SIZE_ITEM * app.densityFixed);
		sizeChange = (int) (SIZE_CHANGE * app.densityFixed);
		maxSpeed = (app.pScreenWidth / 100) + 1;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Clearing userPause lets logic() advance again, while onPause, the settings menu and the
		// back dialog set it to freeze the round.
		userPause = false;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);

		MenuItem item = menu.getItem(0);
		item.setVisible(true);

		return true;
	}

	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {
		super.onMenuOpened(featureId, menu);

		app.mMenu = true;
		return true;
	}

	@Override
	public void onOptionsMenuClosed(Menu menu) {
		super.onOptionsMenuClosed(menu);
		app.mMenu = false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = true;

		int itemNum = item.getItemId();
		// Opening settings pauses the round, and onResume clears the pause when this activity
		// returns.
		if (itemNum == app.MENU_SETTINGS) {
			userPause = true;
			startActivity(app.newActivity(1,
					BlockoonGame.this, null, 0, 0, false));
		} else {
			ret = false;
		}

		return ret;
	}

	@Override
	public void onPause() {
		super.onPause();
		userPause = true;
	}

	@Override
	public void onDestroy() {
		if (mainView != null) {
			// Stops the view's loop thread before the activity goes away.
			mainView.mainViewThread.setRunning(false);
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The round stays paused while the quit dialog is up: Yes finishes the activity and No
			// resumes play.
			userPause = true;

			AlertDialog.Builder ad = new AlertDialog.Builder(this);
			ad.setCancelable(false);
			ad.setTitle(R.string.dialogTitleQuitGame);
			ad.setPositiveButton(R.string.buttonYes,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							finish();
						}
					});
			ad.setNegativeButton(R.string.buttonNo,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							userPause = false;
						}
					});

			ad.create();
			runOnUiThread(new Runnable() {
				public void run() {
					ad.show();
				}
			});
		} else {
			ret = super.onKeyDown(keyCode, event);
		}

		return ret;
	}

	/**
	 * Builds the end-of-round dialog, where timelimit picks the time-over title and hiscore the
	 * new-record message. Only DIALOG_GAMEOVER adds buttons, and the show is posted through
	 * runOnUiThread so it happens on the UI thread.
	 */
	public void showCustomDialog(int state, final boolean hiscore,
			final boolean timelimit) {
		AlertDialog.Builder ad = new AlertDialog.Builder(this);

		ad.setTitle(timelimit ? R.string.msgTimeOver : R.string.msgGameOver);
		ad.setCancelable(false);

		switch (state) {
		case DIALOG_GAMEOVER:
			ad.setMessage(hiscore ? R.string.msgNewHi : R.string.msgPlayAgain);
			ad.setPositiveButton(R.string.buttonYes,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							// A new high score leaves this activity and opens activity 2.
							// Otherwise STATE_INIT makes the next logic() tick reset everything
							// and start a new round.
							if (hiscore) {
								finish();
								startActivity(app.newActivity(
										2,
										BlockoonGame.this, null, 0, 0, false));
							} else {
								BlockoonGame.this.state = BlockoonGame.STATE_INIT;
							}
						}
					});
			ad.setNegativeButton(R.string.buttonNo,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					});
			break;

		default:
			break;
		}

		ad.create();

		runOnUiThread(new Runnable() {
			public void run() {
				ad.show();
			}
		});
	}

	class GameView extends ApplicationDefine.MainView {
		/**
		 * Round state shared by logic() and onDraw(): effect flags, the day/night fade, the hero's
		 * grow or shrink direction and the timers.
		 */
		private boolean changeNight, dayToNight, toBig, timeLimit,
				effectStop, effectSuper, effectBig, effectSmall, effectBonus,
				effectDouble;
		private int backColor, score, tickItem, score_y, hiScore_y, remainX,
				bonusX;
		private float startX, startY, userX, userY;
		/**
		 * baseMillis is the start time of whichever timer runs. elapsedMillis is the remaining
		 * time last computed from it, which onDraw() also reads for the countdown text and the
		 * blink.
		 */
		private long baseMillis, elapsedMillis;

		private String scoreMsg, hiScoreMsg, scoreMsgBasic, remainMsg;

		private Vibrator vibe;
		private Paint scorePaint = new Paint();
		/**
		 * hero is the player square, block holds the MAX_BLOCK squares that respawn as they leave
		 * or are eaten, and item is the single pickup.
		 */
		private BlockStuff hero, block[], item;
		Chronometer chronometer;

		public GameView(Context context) {
			BlockoonGame.this.app.super(context);

			chronometer = new Chronometer(context);

			app.loadSettings();

			hero = new BlockStuff(app.pScreenWidth, app.pScreenHeight);
			hero.make();

			block = new BlockStuff[MAX_BLOCK];
			for (int cnt = 0; cnt < MAX_BLOCK; cnt++) {
				block[cnt] = new BlockStuff(app.pScreenWidth, app.pScreenHeight);
			}

			item = new BlockStuff(app.pScreenWidth, app.pScreenHeight);

			score_y = (int) (SCORE_Y * app.densityFixed);
			hiScore_y = (int) (app.pScreenHeight - HISCORE_Y * app.densityFixed);
			remainX = (int) (app.pScreenWidth / 2 - 50 * app.densityFixed);
			bonusX = (int) (app.pScreenWidth - 70 * app.densityFixed);

			scorePaint.setColor(Color.DKGRAY);
			scorePaint.setTextSize(SCORE_SIZE * app.densityFixed);

			vibe = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

			scoreMsgBasic = getString(R.string.msgScore);
			hiScoreMsg = getString(R.string.msgHiScore);

			// The high-score line is built once per view from the app's stored values for the
			// current mode, with the second value in parentheses.
			if (app.typeGame == 0) {
				hiScoreMsg += app.mHiScoreToday;
				hiScoreMsg += "(" + app.mHiScore + ")";
			} else {
				if (app.typeGame == 1) {
					hiScoreMsg += app.mHiScoreItemToday;
					hiScoreMsg += "(" + app.mHiScoreItem + ")";
				} else {
					if (app.typeGame == 2) {
						hiScoreMsg += app.mHiScoreTimeToday;
						hiScoreMsg += "(" + app.mHiScoreTime + ")";
					} else {
						hiScoreMsg += app.mHiScoreNightToday;
						hiScoreMsg += "(" + app.mHiScoreNight + ")";
					}
				}
			}
		}

		/**
		 * Resets per-round values and is called from logic() in STATE_INIT. The user point starts
		 * at screen centre, matching where hero.make() places the hero.
		 */
		public void init() {
			startX = 0;
			startY = 0;
			userX = app.pScreenWidth / 2;
			userY = app.pScreenHeight / 2;

			score = 0;
			toBig = true;
			tickItem = 0;
			effectStop = effectSuper = effectBig = effectSmall = effectBonus = effectDouble = false;
			baseMillis = 0;

			backColor = 0xfff0f0f0;
			changeNight = false;
			dayToNight = true;
		}

		@Override
		public void logic() {
			boolean check;

			// Nothing advances while paused. Timers are measured against elapsedRealtime, so
			// paused time still counts toward them.
			if (!userPause) {
				switch (state) {
				case STATE_INIT:
					state_tick = 0;
					hero.make();
					item.live = false;
					state = STATE_READY;
					init();

					// Every square is marked dead first, because make(min, max) only spawns when
					// live is false.
					for (int cnt = 0; cnt < MAX_BLOCK; cnt++) {
						block[cnt].live = false;
						block[cnt].make(hero.size - MIN_SIZE, hero.size + MAX_SIZE);
					}

					clearStartPoint();
					break;

				case STATE_READY:
					// READY lasts MAX_STATE_TICK ticks (10) before play starts. Only modes 2 and 3
					// start a clock here.
					if (++state_tick == MAX_STATE_TICK) {
						state_tick = 0;
						state = STATE_GAME;

						if (app.typeGame == 2) {
							baseMillis = SystemClock.elapsedRealtime();
							timeLimit = true;
						} else {
							if (app.typeGame == 3) {
								baseMillis = SystemClock.elapsedRealtime();
								timeLimit = false;
							} else {
								timeLimit = false;
							}
						}
					}
					break;

				case STATE_GAME:

					if (app.typeGame == 3) {
						// Time left until the next day/night switch, baseMillis + 20000 - now.
						// When it reaches zero the fade starts and the clock restarts.
						elapsedMillis = baseMillis
								- SystemClock.elapsedRealtime()
								+ TIME_CHANGE_NIGHT;
						if (elapsedMillis <= 0) {
							changeNight = true;
							baseMillis = SystemClock.elapsedRealtime();
						}
					}

					// fade the background one step per tick between day and night
					if (changeNight) {
						if (dayToNight) {
							// Colours are signed ints with alpha 0xff, so these comparisons order
							// by the shared RGB step. From 0xfff0f0f0 the fade takes 0xf0 = 240
							// ticks to reach 0xff000000.
							if (backColor > 0xff000000) {
								backColor -= 0x00010101;
							} else {
								dayToNight = false;
								changeNight = false;
							}
						} else {
							if (backColor < 0xfff0f0f0) {
								backColor += 0x00010101;
							} else {
								dayToNight = true;
								changeNight = false;
							}
						}
					}

					if (timeLimit) {
						// Remaining round time in mode 2. When it runs out, the round ends with a
						// 50000 bonus capped at MAX_SCORE, and break leaves the switch so nothing
						// else moves this tick.
						elapsedMillis = baseMillis - SystemClock.elapsedRealtime()
								+ MAX_TIME_LIMIT;
						if (elapsedMillis <= 0) {
							hero.live = false;
							state = STATE_GAMEOVER;
							score += SCORE_BONUS_LIMIT;

							if (score > MAX_SCORE) {
								score = MAX_SCORE;
							}

							showCustomDialog(DIALOG_GAMEOVER,
									app.setHiScore(score), true);
							break;
						}
					}

					// Only the first set timed effect is checked per tick, in this order, and all
					// share baseMillis. While any is set no item spawns, and a new timed pickup
					// restarts baseMillis.
					if (effectStop) {
						elapsedMillis = baseMillis - SystemClock.elapsedRealtime()
								+ MAX_TIME_STOP;
						if (elapsedMillis <= 0) {
							effectStop = false;
						}
					} else if (effectSuper) {
						elapsedMillis = baseMillis - SystemClock.elapsedRealtime()
								+ MAX_TIME_SUPER;
						if (elapsedMillis <= 0) {
							effectSuper = false;
						}
					} else if (effectDouble) {
						elapsedMillis = baseMillis - SystemClock.elapsedRealtime()
								+ MAX_TIME_DOUBLE;
						if (elapsedMillis <= 0) {
							effectDouble = false;
						}
					} else if (tickItem > MAKE_TICK_ITEM) {
						// typeItem comes from app.random(0, 6). While the bonus flag is held, type
						// 5 (which sets effectBonus) becomes type 0, so a second bonus cannot
						// appear.
						tickItem = 0;

						if (!item.live) {
							item.make(sizeItem, sizeItem);
							item.typeItem = app.random(0, 6);
							if (effectBonus) {
								if (item.typeItem == 5) {
									item.typeItem = 0;
								}
							}
						}
					}

					// move() only shifts a live item. An item that leaves the screen is marked
					// dead and can respawn at the next spawn check.
					item.move();

					if (item.live
							&& item.rectCollision(hero.x, hero.y, hero.size)) {
						app.playSound(app.soundCrunch);

						item.live = false;

						// the random item turns into one of the effect items
						if (item.typeItem == 6) {
							item.typeItem = app.random(0, effectBonus ? 4
									: 5);
						}

						// Types 0 to 2 are timed (stop, super, double) and restart baseMillis, 3
						// and 4 start gradual growth or shrinking, and 5 sets the bonus flag.
						if (item.typeItem == 0) {
							effectStop = true;
							baseMillis = SystemClock.elapsedRealtime();
						} else {
							if (item.typeItem == 1) {
								effectSuper = true;
								baseMillis = SystemClock.elapsedRealtime();
							} else {
								if (item.typeItem == 2) {
									effectDouble = true;
									baseMillis = SystemClock.elapsedRealtime();
								} else {
									if (item.typeItem == 3) {
										effectBig = true;
									} else {
										if (item.typeItem == 4) {
											effectSmall = true;
										} else {
											if (item.typeItem == 5) {
												effectBonus = true;
											}
										}
									}
								}
							}
						}
					}

					// Growth and shrinking run one pixel per tick until sizeChange or sizeStart is
					// reached. They also set toBig, so later crushes keep the matching direction.
					if (effectBig) {
						toBig = true;
						if (hero.size < sizeChange) {
							hero.size++;
						} else {
							effectBig = toBig = false;
						}
					}

					if (effectSmall) {
						toBig = false;
						if (hero.size > sizeStart) {
							hero.size--;
						} else {
							effectSmall = false;
							toBig = true;
						}
					}

					// With effectStop set, squares neither move nor leave the screen, but
					// collisions are still tested.
					for (int cnt = 0; cnt < MAX_BLOCK; cnt++) {
						BlockStuff tBS = block[cnt];
						check = true;
						if (!effectStop) {
							check = tBS.move();
						}
						if (!check) {
							// A square that left the screen respawns sized around the hero, and in
							// mode 1 each exit counts toward the next item.
							tBS.make(hero.size - MIN_SIZE, hero.size + MAX_SIZE);
							if (app.typeGame == 1) {
								tickItem++;
							}
						} else if (tBS.rectCollision(hero.x, hero.y, hero.size)) {
							boolean crush;
							if (!effectSuper) {
								// Unless super is active, only strictly smaller squares are eaten,
								// and an equal size counts as a hit.
								crush = tBS.size < hero.size;
							} else {
								crush = true;
							}

							if (crush) {
								app.playSound(app.soundCrunch);
								tBS.live = false;

								// The hero grows by one per crush until sizeChange, then shrinks
								// by one per crush down to sizeStart, and the cycle repeats.
								if (toBig) {
									hero.size++;
									if (hero.size == sizeChange) {
										toBig = false;
									}
								} else {
									hero.size--;
									if (hero.size == sizeStart) {
										toBig = true;
									}
								}

								// A square of size 12 gives 12 * 3 = 36, which is doubled to 72 at
								// night or under the double effect, with 1000 more added in mode
								// 2.
								int tempScore = tBS.size * SCORE_ADD;

								if (!dayToNight | effectDouble) {
									tempScore *= 2;
								}

								score += tempScore;

								if (app.typeGame == 2) {
									score += SCORE_BONUS_TIME;
								}

								if (score > MAX_SCORE) {
									score = MAX_SCORE;
								}

								// The eaten square is replaced at once, so MAX_BLOCK squares stay
								// in play.
								tBS.make(hero.size - MIN_SIZE, hero.size + MAX_SIZE);
							} else {
								app.playSound(app.soundGameover);

								if (app.setVibration) {
									vibe.vibrate(DURATION_VIB_GAMEOVER);
								}

								// the bonus flag absorbs one hit and grants a short invincibility
								if (effectBonus) {
									effectBonus = false;
									effectSuper = true;
									baseMillis = SystemClock.elapsedRealtime();
									// This break leaves the for loop, so the remaining squares are
									// neither moved nor tested this tick.
									break;
								}

								// A plain hit ends the round, and the dialog then decides between
								// a replay and leaving.
								hero.live = false;
								state = STATE_GAMEOVER;
								showCustomDialog(DIALOG_GAMEOVER,
										app.setHiScore(score), false);
								break;
							}
						}
					}
					break;
				}
			}
		}

		@Override
		public void onDraw(Canvas canvas) {
			BitmapDrawable tempDrawable;
			canvas.drawColor(backColor);

			// Squares smaller than the hero are painted first and larger ones after, so dangerous
			// squares lie on top. big[] marks which squares still need the second pass.
			boolean big[] = { true, true, true, true, true, true };

			// In mode 3 at night each sprite switches to its night drawable.
			if ((app.typeGame == 3)
					&& !dayToNight) {
				tempDrawable = app.smallNightDrawable;
			} else {
				tempDrawable = app.smallDrawable;
			}

			if (block[0].size < hero.size) {
				block[0].draw(canvas, tempDrawable);
				big[0] = false;
			}
			if (block[1].size < hero.size) {
				block[1].draw(canvas, tempDrawable);
				big[1] = false;
			}
			if (block[2].size < hero.size) {
				block[2].draw(canvas, tempDrawable);
				big[2] = false;
			}
			if (block[3].size < hero.size) {
				block[3].draw(canvas, tempDrawable);
				big[3] = false;
			}
			if (block[4].size < hero.size) {
				block[4].draw(canvas, tempDrawable);
				big[4] = false;
			}
			if (block[5].size < hero.size) {
				block[5].draw(canvas, tempDrawable);
				big[5] = false;
			}

			if ((app.typeGame == 3)
					&& !dayToNight) {
				tempDrawable = app.bigNightDrawable;
			} else {
				tempDrawable = app.bigDrawable;
			}

			if (big[0]) {
				block[0].draw(canvas, tempDrawable);
			}
			if (big[1]) {
				block[1].draw(canvas, tempDrawable);
			}
			if (big[2]) {
				block[2].draw(canvas, tempDrawable);
			}
			if (big[3]) {
				block[3].draw(canvas, tempDrawable);
			}
			if (big[4]) {
				block[4].draw(canvas, tempDrawable);
			}
			if (big[5]) {
				block[5].draw(canvas, tempDrawable);
			}

			// Items are only drawn in mode 1, the only mode in which tickItem grows.
			if (app.typeGame == 1) {
				if (item.live) {
					item.draw(canvas, app.itemDrawable[item.typeItem]);
				}
			}

			if (!effectSuper) {
				if (toBig) {
					tempDrawable = app.heroBigDrawable;
				} else {
					tempDrawable = app.heroSmallDrawable;
				}
			} else {
				// blink during the last second of the super effect
				if (elapsedMillis < 1000) {
					// elapsedMillis % 100 < 50 alternates the sprite every 50 ms: 940 shows the
					// super sprite and 960 the normal one.
					if (elapsedMillis % 100 < 50) {
						tempDrawable = app.heroSuperDrawable;
					} else {
						if (toBig) {
							tempDrawable = app.heroBigDrawable;
						} else {
							tempDrawable = app.heroSmallDrawable;
						}
					}
				} else {
					tempDrawable = app.heroSuperDrawable;
				}
			}

			if ((app.typeGame == 3)
					&& !dayToNight) {
				tempDrawable = app.heroNightDrawable;
			}

			hero.draw(canvas, tempDrawable);

			scoreMsg = scoreMsgBasic + score;
			canvas.drawText(scoreMsg, SCORE_X, score_y, scorePaint);

			canvas.drawText(hiScoreMsg, SCORE_X, hiScore_y, scorePaint);

			// Shows remaining time as seconds and tenths, so 12345 ms gives 12 and 3.
			// elapsedMillis holds whichever timer logic() computed last, so an effect's remaining
			// time can show too.
			if ((app.typeGame != 3)
					&& (elapsedMillis > 0)) {
				remainMsg = String.format(
						getString(R.string.textMsgRemain), ((elapsedMillis
								/ 1000 % 60)), ((elapsedMillis % 1000) / 100));
				canvas.drawText(remainMsg, remainX, score_y, scorePaint);
			}

			if (effectBonus) {
				canvas.drawBitmap(app.flagBonus, bonusX, 0, null);
			}
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			// Touches are ignored once the hero is dead.
			if (hero.live) {
				float x = event.getX();
				float y = event.getY();

				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					setUserNavi(x, y);
					break;

				case MotionEvent.ACTION_MOVE:
					// processNavi moves the user point by the finger's travel since the last
					// event. setUserNavi then stores the new finger position and places the hero
					// at the user point.
					processNavi(x, y);
					setUserNavi(x, y);
					break;

				case MotionEvent.ACTION_UP:
					clearStartPoint();
					break;
				}
			}

			return true;
		}

		/**
		 * Relative drag: the finger's delta is applied once either axis moved more than
		 * TOUCH_TOLERANCE, so a move from (100,100) to (103,100) shifts the user point 3 pixels
		 * right. The result is then clamped to the screen.
		 */
		private void processNavi(float x, float y) {
			if ((Math.abs(startX - x) > TOUCH_TOLERANCE)
					|| (Math.abs(startY - y) > TOUCH_TOLERANCE)) {
				if (startX > x) {
					userX -= startX - x;
				} else {
					userX += x - startX;
				}
				if (startY < y) {
					userY += y - startY;
				} else {
					userY -= startY - y;
				}
			}

			if (userX < 0) {
				userX = 0;
			}
			if (userX > app.pScreenWidth) {
				userX = app.pScreenWidth;
			}

			if (userY < 0) {
				userY = 0;
			}
			if (userY > app.pScreenHeight) {
				userY = app.pScreenHeight;
			}
		}

		private void setUserNavi(float x, float y) {
			startX = x;
			startY = y;
			hero.x = userX;
			hero.y = userY;
		}

		/**
		 * Called on release and at round start. The next ACTION_DOWN sets a fresh start point
		 * before any move is applied.
		 */
		private void clearStartPoint() {
			startX = startY = 0;
		}
	}

	/**
	 * One moving square, with x and y its centre and size its half-width. It serves as the hero,
	 * the crossing squares and the item.
	 */
	class BlockStuff {
		private final static int MAX_RANGE = 100;
		private final static int MOVE_RIGHT = 1;
		private final static int MOVE_LEFT = -1;

		public float x, y;
		public int size;
		private int speed, direction, typeItem;
		public boolean live;
		private int screen_width, screen_height;
		private Bitmap tBitmap;
		private Canvas tCanvas;

		public BlockStuff(int width, int height) {
			typeItem = -1;
			live = false;
			screen_width = width;
			screen_height = height;

			// Offscreen bitmap 100 * density + 10 pixels on a side. draw() renders each drawable
			// into it and then copies the visible part.
			int size = (int) (MAX_RANGE * app.densityFixed) + 2 * MAX_SIZE;
			tBitmap = Bitmap.createBitmap(size, size,
					Bitmap.Config.RGB_565);
			tCanvas = new Canvas(tBitmap);
		}

		/**
		 * Spawns only when not live and returns whether it did. The square starts just off the
		 * left edge when moving right, or off the right edge when moving left, at a random height,
		 * with a speed between MIN_SPEED and maxSpeed.
		 */
		public boolean make(int min, int max) {
			boolean ret = false;

			if (!live) {
				live = true;
				size = app.random(min, max);
				direction = (app.random(0, 1) == 0) ? MOVE_RIGHT : MOVE_LEFT;
				speed = app.random(MIN_SPEED, maxSpeed);
				x = (direction == MOVE_RIGHT) ? (-size) : (screen_width + size);
				y = app.random(0, screen_height);
				ret = true;
			}

			return ret;
		}

		/**
		 * Resets the square as the hero: live, centred and at sizeStart.
		 */
		public void make() {
			live = true;
			size = sizeStart;
			speed = 1;
			x = screen_width / 2;
			y = screen_height / 2;
		}

		/**
		 * Returns false and clears live once the square has fully passed the far edge. It returns
		 * true otherwise, including when the square is not live.
		 */
		public boolean move() {
			boolean ret = true;

			if (live) {
				x += (direction * speed);
				if (((direction == MOVE_RIGHT) && (x - size > screen_width))
						|| ((direction == MOVE_LEFT) && (x + size < 0))) {
					live = false;
					ret = false;
				}
			}

			return ret;
		}

		/**
		 * Renders the drawable at 2 * size into the offscreen bitmap, then clips to the square's
		 * bounds so only that region reaches the canvas.
		 */
		public void draw(Canvas canvas, Drawable tDrawable) {
			tDrawable.setBounds(0, 0, size * 2, size * 2);
			tDrawable.draw(tCanvas);

			canvas.save();
			canvas.clipRect((x - size), (y - size), (x + size), (y + size));

			canvas.drawBitmap(tBitmap, (x - size), (y - size), null);

			canvas.restore();
		}

		/**
		 * Tests overlap with a square centred at (t_x, t_y) with half-width t_size, reporting no
		 * hit when the facing edges on the other square's side are apart, with 2 pixels of slack.
		 * With x=10, size=5, t_x=20 and t_size=7, 10+5-2=13 <= 20-7=13, so there is no hit.
		 */
		public boolean rectCollision(float t_x, float t_y, float t_size) {
			boolean rtn = true;

			if (x < t_x) {
				if (y < t_y) {
					if (x + size - 2 <= t_x - t_size
							|| y + size - 2 <= t_y - t_size) {
						rtn = false;
					}
				} else {
					if (x + size - 2 <= t_x - t_size
							|| y - size >= t_y + t_size - 2) {
						rtn = false;
					}
				}
			} else {
				if (t_y < y) {
					if (t_x + t_size - 2 <= x - size
							|| t_y + t_size - 2 <= y - size) {
						rtn = false;
					}
				} else {
					if (t_x + t_size - 2 <= x - size
							|| t_y - t_size >= y + size - 2) {
						rtn = false;
					}
				}
			}

			return rtn;
		}
	}
}
