/*
 * Holds the state every screen shares: screen metrics, saved settings and high scores, loaded
 * sounds and images, and the HTTP helpers for the ranking server. onCreate fills the metrics and
 * loads settings first, then sounds and drawables, so screens can read these fields once the
 * Application exists. Scores come in through setHiScore, which resets today's bests on a new day
 * and writes everything back with saveSettings. startNetwork runs the activity's networkRunning on
 * a worker thread, then tells the handler stateRunning followed by stateDone or stateFail.
 * MainView owns a loop thread that calls logic() and redraws about every 30 ms.
 */
package com.obberel.game.blockoonkorea;

import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.SoundPool;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.Random;

//=============================================================================
//	공통 정의 - 화면, 설정, 기록, 소리, 그림, 네트워크
//=============================================================================

public class ApplicationDefine extends Application {
	//-- 시작 화면
	public final Class<?> CLASS_START = Blockoon.class;

	//-- 광고
	public static final int adNO = 0;
	public static final int adEN = 1;
	public static final int adKR = 2;
	public static final String admobKey = "ca-app-pub-0000000000000000/0000000000";
	public static final String adgKey = "00000";

	//-- 화면 전환 (BaseFrame.onCreate 가 읽는 값)
	public static final String ksResourceFrame = "ks_resource_frame";
	/**
	 * With ksResourceFrame, these are the extra keys newActivity writes: the layout id, one of the
	 * ksType button values below, and the background string.
	 */
	public static final String ksTypeButton = "ks_type_button";
	public static final String ksBG = "ks_bg";
	public static final int ksTypeReturn = 1;
	public static final int ksTypeEdit = 2;
	public static final int ksTypeUpload = 3;
	public static final int ksTypeOverlap = 4;

	//-- 버튼 위치 (makeButton 이 검사하는 순서)
	public static final int lpBottomLeft = 0;
	public static final int lpBottomAlone = 1;
	public static final int lpBottomRight = 2;
	public static final int lpBottomLeftCenter = 3;
	public static final int lpBottomLeftNormal = 4;
	public static final int lpBottomRightNormal = 5;
	public static final int lpBottomLeftSmall = 6;
	public static final int lpBottomLeftSmallCenter = 7;
	public static final int lpBottomRightSmall = 8;

	//-- 화면 크기
	public static final int soPortrait = Configuration.ORIENTATION_PORTRAIT;
	/** The frame is this many units wide; densityFixed fits it to the screen's shorter side. */
	public static final int fullXbg = 480;
	public static final int menubarHeight = 100;
	/**
	 * Added to 4 in onCreate, so sizeText is 14 frame units.
	 */
	public static final int ver2Revision2 = 10;
	public float density, densityFixed, sizeText;
	/**
	 * pScreenHeight and heightPixels both start as the display height in pixels.
	 */
	public int pScreenWidth, pScreenHeight, heightPixels, screenOrientation;
	public boolean largeHeap;

	//-- 설정
	private static final String PREF_NAME = "blockoon";
	/**
	 * systemSound starts true, and playSound mutes only when followSystem is on and systemSound is
	 * false.
	 */
	public boolean followSystem, systemSound = true, setVibration;
	public float soundVolume;
	public String userName, phoneModel;

	//-- 기록
	public int typeGame;
	/**
	 * All-time best per mode as setHiScore matches typeGame: classic 0, item 1, time 2, and night
	 * for any other value.
	 */
	public int mHiScore, mHiScoreItem, mHiScoreTime, mHiScoreNight;
	/**
	 * Best of the current day per mode, zeroed by startNewDay once recordDay no longer equals
	 * today().
	 */
	public int mHiScoreToday, mHiScoreItemToday, mHiScoreTimeToday, mHiScoreNightToday;
	/**
	 * The day the today-bests belong to, in today()'s year-month-day integer form.
	 */
	private int recordDay;

	//-- 소리
	private SoundPool soundPool;
	/**
	 * Sample ids returned by SoundPool.load, passed to playSound.
	 */
	public int soundCrunch, soundGameover;

	//-- 그림
	public BitmapDrawable smallDrawable, bigDrawable, smallNightDrawable, bigNightDrawable;
	public BitmapDrawable heroBigDrawable, heroSmallDrawable, heroSuperDrawable, heroNightDrawable;
	/**
	 * Indexed by item type, in the order of the resource list in onCreate.
	 */
	public BitmapDrawable[] itemDrawable;
	public Bitmap flagBonus;
	public Sprites baseSprite;

	//-- 메뉴
	public static final int MENU_SETTINGS = 0;
	public boolean mMenu;

	//-- 네트워크
	public static final int stateRunning = 0;
	/**
	 * Handler message codes: stateRunning comes first, then one of stateDone or stateFail.
	 */
	public static final int stateDone = 1;
	public static final int stateFail = 2;
	/** networkType of the record upload; any other type fetches a ranking board. */
	public static final int ntGamerank = 0;
	/**
	 * Milliseconds, applied separately to connecting and to each read.
	 */
	private static final int TIMEOUT_NETWORK = 10000;
	public ProgressDialog pDialog;
	public int networkType;
	public String networkPath, networkResult;
	public String[] networkString;
	/**
	 * totalDisplay is the fewest cells getStringFromWeb accepts from a reply.
	 */
	public int totalColumn, totalList, totalMember, totalDisplay;
	/**
	 * The latest thread from startNetwork, dropped by stopThread.
	 */
	private Thread networkThread;

	/** The upload protocol's score encoding: base 36 of (score * 31 + 17) xor the key. */
	private static final long ENCRYPTION_KEY = 0x5A5A5A5AL;

	/**
	 * One generator shared by every random(min, max) call.
	 */
	private final Random random = new Random();

	@Override
	public void onCreate() {
		super.onCreate();

		DisplayMetrics dm = getResources().getDisplayMetrics();
		density = dm.density;
		pScreenWidth = dm.widthPixels;
		pScreenHeight = heightPixels = dm.heightPixels;
		screenOrientation = getResources().getConfiguration().orientation;
		// Float division keeps the fraction: a 1080 x 1920 screen gives 1080 / 480 = 2.25, in
		// either orientation, since the shorter side is used.
		densityFixed = (float) Math.min(pScreenWidth, pScreenHeight) / fullXbg;
		// 14 frame units in pixels, 31.5 at densityFixed 2.25.
		sizeText = (4 + ver2Revision2) * densityFixed;
		largeHeap = (getApplicationInfo().flags & ApplicationInfo.FLAG_LARGE_HEAP) != 0;
		phoneModel = Build.MODEL;

		// Settings load before the sounds and images, since nothing below needs them but screens
		// read volume, name and records right away.
		loadSettings();

		// At most four sounds play at the same time.
		soundPool = new SoundPool.Builder().setMaxStreams(4).build();
		// load returns the sample id at once and finishes loading in the background.
		soundCrunch = soundPool.load(this, R.raw.crunch, 1);
		soundGameover = soundPool.load(this, R.raw.gameover, 1);

		smallDrawable = getAssetDrawable("block_small.png");
		bigDrawable = getAssetDrawable("block_big.png");
		smallNightDrawable = getAssetDrawable("block_small_night.png");
		bigNightDrawable = getAssetDrawable("block_big_night.png");
		heroBigDrawable = getAssetDrawable("hero_big.png");
		heroSmallDrawable = getAssetDrawable("hero_small.png");
		heroSuperDrawable = getAssetDrawable("hero_super.png");
		heroNightDrawable = getAssetDrawable("hero_night.png");
		// BlockoonGame's typeItem order: stop, super, double, big, small, bonus, random
		int[] items = { R.drawable.item_stop, R.drawable.item_super, R.drawable.item_double,
				R.drawable.item_big, R.drawable.item_small, R.drawable.item_bonus, R.drawable.item_random };
		// The array takes its size from the resource list, so a new item type needs its drawable
		// added there in type order.
		itemDrawable = new BitmapDrawable[items.length];
		for (int cnt = 0; cnt < items.length; cnt++)
			itemDrawable[cnt] = (BitmapDrawable) getDrawable(items[cnt]);
		// A square flag 30 frame units wide: 30 * 2.25 = 67.5, cut to 67 px by the int cast.
		flagBonus = getAssetBitmap("flag_bonus.png", (int) (30 * densityFixed), (int) (30 * densityFixed));

		baseSprite = new Sprites(this);
	}

	//-- 설정 읽기, 저장
	public void loadSettings() {
		SharedPreferences pref = getSharedPreferences(PREF_NAME, MODE_PRIVATE);
		// Defaults on a first run: follow the system, full volume, vibration on, the anonymous
		// name and every score 0.
		followSystem = pref.getBoolean("followSystem", true);
		soundVolume = pref.getFloat("soundVolume", 1.0f);
		setVibration = pref.getBoolean("setVibration", true);
		userName = pref.getString("userName", getString(R.string.msgAnonymous));
		mHiScore = pref.getInt("hiScore", 0);
		mHiScoreItem = pref.getInt("hiScoreItem", 0);
		mHiScoreTime = pref.getInt("hiScoreTime", 0);
		mHiScoreNight = pref.getInt("hiScoreNight", 0);
		mHiScoreToday = pref.getInt("hiScoreToday", 0);
		mHiScoreItemToday = pref.getInt("hiScoreItemToday", 0);
		mHiScoreTimeToday = pref.getInt("hiScoreTimeToday", 0);
		mHiScoreNightToday = pref.getInt("hiScoreNightToday", 0);
		// Defaults to today so a first run has nothing to reset; startNewDay then zeroes the
		// today-bests if the stored day is an older one.
		recordDay = pref.getInt("recordDay", today());
		startNewDay();
	}

	public void saveSettings() {
		// commit writes synchronously, so a loadSettings right after reads these values; its
		// boolean result is ignored.
		getSharedPreferences(PREF_NAME, MODE_PRIVATE).edit()
				.putBoolean("followSystem", followSystem)
				.putFloat("soundVolume", soundVolume)
				.putBoolean("setVibration", setVibration)
				.putString("userName", userName)
				.putInt("hiScore", mHiScore)
				.putInt("hiScoreItem", mHiScoreItem)
				.putInt("hiScoreTime", mHiScoreTime)
				.putInt("hiScoreNight", mHiScoreNight)
				.putInt("hiScoreToday", mHiScoreToday)
				.putInt("hiScoreItemToday", mHiScoreItemToday)
				.putInt("hiScoreTimeToday", mHiScoreTimeToday)
				.putInt("hiScoreNightToday", mHiScoreNightToday)
				.putInt("recordDay", recordDay)
				.commit();
	}

	//-- 기록: 오늘 기록과 전체 기록, 새 전체 기록이면 true
	public boolean setHiScore(int score) {
		boolean newRecord = false;

		// Zeroes an earlier day's bests before comparing, so the first score of a new day always
		// becomes today's best.
		startNewDay();
		if (typeGame == 0) {
			// Today's best keeps the larger value, so a lower score leaves it as it was.
			mHiScoreToday = Math.max(mHiScoreToday, score);
			// Strictly greater only: with a best of 500, another 500 keeps newRecord false.
			if (score > mHiScore) {
				mHiScore = score;
				newRecord = true;
			}
		} else if (typeGame == 1) {
			mHiScoreItemToday = Math.max(mHiScoreItemToday, score);
			if (score > mHiScoreItem) {
				mHiScoreItem = score;
				newRecord = true;
			}
		} else if (typeGame == 2) {
			mHiScoreTimeToday = Math.max(mHiScoreTimeToday, score);
			if (score > mHiScoreTime) {
				mHiScoreTime = score;
				newRecord = true;
			}
		} else {
			mHiScoreNightToday = Math.max(mHiScoreNightToday, score);
			if (score > mHiScoreNight) {
				mHiScoreNight = score;
				newRecord = true;
			}
		}
		// Saved on every call, whether or not a record was set.
		saveSettings();

		return newRecord;
	}

	// today's records start again on a new day
	private void startNewDay() {
		// Any change of date gives a different number, so the comparison catches every new day.
		if (recordDay != today()) {
			mHiScoreToday = mHiScoreItemToday = mHiScoreTimeToday = mHiScoreNightToday = 0;
			recordDay = today();
		}
	}

	private static int today() {
		Calendar now = Calendar.getInstance();
		// year * 10000 + month * 100 + day; Calendar counts months from 0, hence the + 1, and
		// month and day each fit in two digits, so different days never share a number.
		return now.get(Calendar.YEAR) * 10000 + (now.get(Calendar.MONTH) + 1) * 100 + now.get(Calendar.DAY_OF_MONTH);
	}

	//-- 소리
	public void playSound(int id) {
		// With followSystem off the sound plays even when systemSound is false.
		if (followSystem && !systemSound) return;
		// Same volume on both channels, priority 1, no loop and normal playback rate.
		soundPool.play(id, soundVolume, soundVolume, 1, 0, 1.0f);
	}

	//-- min 이상 max 이하
	public int random(int min, int max) {
		// nextInt(max - min + 1) draws 0 to max - min, so random(3, 5) uses nextInt(3) and gives
		// 3, 4 or 5; max below min makes a non-positive bound, which nextInt rejects with
		// IllegalArgumentException.
		return min + random.nextInt(max - min + 1);
	}

	//-- assets 그림
	public BitmapDrawable getAssetDrawable(String name) {
		// -1, -1 keeps the image at its own size.
		return new BitmapDrawable(getResources(), getAssetBitmap(name, -1, -1));
	}

	/** A width or height of -1 keeps the image's own size. Returns null if the asset can't be read. */
	public Bitmap getAssetBitmap(String name, int width, int height) {
		// try-with-resources closes the asset stream on both the success and the error path.
		try (InputStream in = getAssets().open(name)) {
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			// Scales only when both sizes are given, with filtering on; one -1 keeps the natural
			// size.
			if (width != -1 && height != -1)
				bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
			return bitmap;
		} catch (IOException e) {
			return null;
		}
	}

	//-- 화면 n 의 Intent: 1 Settings, 2 Statistics, 3 Ranking
	// Every caller passes 0, 0 for the two ints; the screens need nothing from them nor the flag.
	public Intent newActivity(int n, Context context, String bg, int unused1, int unused2, boolean unusedFlag) {
		Class<?> screen;
		int frame, button;
		// n picks the screen, its layout and its button type; any n other than 1 or 2, such as 0
		// or 3, opens Ranking.
		if (n == 1) {
			screen = Settings.class;
			frame = R.layout.z_settings;
			button = ksTypeEdit;
		} else if (n == 2) {
			screen = Statistics.class;
			frame = R.layout.z_statistics;
			button = ksTypeUpload;
		} else {
			screen = Ranking.class;
			frame = R.layout.base_ranking;
			button = ksTypeReturn;
		}
		Intent intent = new Intent(context, screen);
		intent.putExtra(ksResourceFrame, frame);
		intent.putExtra(ksTypeButton, button);
		// bg is stored as given, null included.
		intent.putExtra(ksBG, bg);
		return intent;
	}

	//-- 메뉴: 설정 하나, 게임 화면만 보여준다
	public void makeMenu(Menu menu) {
		// One item with id MENU_SETTINGS; setMenuHide finds it by that id.
		menu.add(Menu.NONE, MENU_SETTINGS, Menu.NONE, R.string.buttonSettings).setIcon(R.drawable.icon_settings);
	}

	public void setMenuHide(Menu menu) {
		// Needs makeMenu on the same menu first, since findItem returns null for an id never
		// added.
		menu.findItem(MENU_SETTINGS).setVisible(false);
	}

	//-- 네트워크: 요청은 쓰레드에서, 결과는 handler 로
	public void startNetwork(final Handler handler, final BaseFrame activity) {
		networkThread = new Thread() {
			public void run() {
				// Sent before any work so the screen can show progress.
				handler.sendEmptyMessage(stateRunning);
				// Runs on this worker thread, not on the UI thread.
				activity.networkRunning();
				// The upload (ntGamerank) is judged by networkResult and any board by
				// networkString; the web helpers return null on failure, which reaches the handler
				// as stateFail.
				boolean done = networkType == ntGamerank ? networkResult != null : networkString != null;
				handler.sendEmptyMessage(done ? stateDone : stateFail);
			}
		};
		networkThread.start();
	}

	public void stopThread() {
		if (networkThread != null) {
			// interrupt does not wait for the thread to end; clearing the field lets the next
			// startNetwork replace it.
			networkThread.interrupt();
			networkThread = null;
		}
	}

	/** The reply's comma-separated cells, or null when it fails or holds fewer than totalDisplay. */
	public String[] getStringFromWeb(String path) {
		String reply = getResultFromWeb(path);
		if (reply == null) return null;

		// Limit -1 keeps trailing empty cells, so "a,b,," is four cells, not two.
		String[] cells = reply.split(",", -1);
		// Fewer than totalDisplay cells counts as failure; with totalDisplay 0 any reply passes.
		return cells.length < totalDisplay ? null : cells;
	}

	/** The reply's text, or null when the server can't be reached or refuses. */
	public String getResultFromWeb(String path) {
		HttpURLConnection connection = null;
		try {
			// A malformed path throws MalformedURLException, an IOException, so it also returns
			// null.
			connection = (HttpURLConnection) new URL(path).openConnection();
			connection.setConnectTimeout(TIMEOUT_NETWORK);
			connection.setReadTimeout(TIMEOUT_NETWORK);
			// Any status other than 200 returns null without reading the body.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) return null;

			StringBuilder reply = new StringBuilder();
			char[] buffer = new char[4096];
			// Decodes the body as UTF-8 in 4096-char chunks; the reader is closed when the block
			// ends.
			try (Reader in = new InputStreamReader(connection.getInputStream(), "UTF-8")) {
				for (int count; (count = in.read(buffer)) != -1; )
					reply.append(buffer, 0, count);
			}
			// trim drops surrounding whitespace, such as a trailing newline.
			return reply.toString().trim();
		} catch (IOException e) {
			return null;
		} finally {
			// Disconnects on every path, including the early non-200 return.
			if (connection != null) connection.disconnect();
		}
	}

	//-- 업로드 값: URL 에 넣을 형태
	public String getAndroidID() {
		// Returned without URL encoding, unlike the name, model and locale below.
		return android.provider.Settings.Secure.getString(getContentResolver(),
				android.provider.Settings.Secure.ANDROID_ID);
	}

	public String getUserName() {
		// URL-encoded for a query string, so "A B" becomes "A+B".
		return encode(userName);
	}

	public String getPhoneModel() {
		return encode(phoneModel);
	}

	public String getUserLocale() {
		return encode(getResources().getConfiguration().locale.toString());
	}

	public String getVersion() {
		try {
			// This package's versionName, or "" if the package can't be found.
			return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	public String encryption(int score) {
		// Widened to long before multiplying so large scores can't overflow an int; 5 becomes 5 *
		// 31 + 17 = 172, which is xored with the key and written in base 36.
		return Long.toString(((long) score * 31 + 17) ^ ENCRYPTION_KEY, 36);
	}

	private static String encode(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is a charset every Java platform must support, so this path is not expected to
			// run.
			throw new IllegalStateException(e);
		}
	}

	//-- 게임 화면: 쓰레드가 logic() 을 부르고 다시 그린다
	public class MainView extends View {
		/**
		 * Milliseconds slept after each frame, so at most about 33 logic and redraw steps a
		 * second.
		 */
		private static final int FRAME_TIME = 30;
		/**
		 * Created with the view and started when the view is attached.
		 */
		public MainViewThread mainViewThread = new MainViewThread();

		public MainView(Context context) {
			super(context);
		}

		/**
		 * Empty hook that a game view overrides to advance one frame.
		 */
		public void logic() { }

		/**
		 * Starts the loop only once: start() on a thread already started throws
		 * IllegalThreadStateException, so the NEW check lets a view be detached and attached
		 * again.
		 */
		@Override
		protected void onAttachedToWindow() {
			super.onAttachedToWindow();
			// The subclass's constructor has finished by now, so the loop may call logic().
			if (mainViewThread.getState() == Thread.State.NEW)
				mainViewThread.start();
		}

		public class MainViewThread extends Thread {
			/**
			 * volatile so the loop thread sees a setRunning call made from the UI or a test
			 * thread.
			 */
			private volatile boolean running = true;

			MainViewThread() {
				// A daemon thread, so an unfinished loop does not keep the process alive.
				setDaemon(true);
			}

			/** false ends the loop for good. */
			public void setRunning(boolean inRunning) {
				running = inRunning;
			}

			@Override
			public void run() {
				// logic() builds the game-over dialog on this thread, which needs a Looper
				Looper.prepare();
				// running is checked once per frame, so setRunning(false) ends the loop after the
				// current logic() and sleep.
				while (running) {
					logic();
					// Queues a redraw on the UI thread from this worker thread.
					postInvalidate();
					try {
						sleep(FRAME_TIME);
					} catch (InterruptedException e) {
						// An interrupt during the sleep also ends the loop.
						return;
					}
				}
			}
		}
	}
}
