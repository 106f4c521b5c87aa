/*
 * Holds frame-animated bitmap sprites for an Android canvas game. Sprites loads numbered asset
 * bitmaps into a BitmapData table and keeps an array of Sprite objects. Each Sprite cuts Frames
 * out of those bitmaps and plays Actions, which are lists of frame indices with per-frame offsets
 * and durations. The game loop calls doNext with the current time to advance frames, then draw to
 * render the live, visible sprites. A Sprite needs setSprite, then its frames and actions, before
 * next or draw can run.
 */
package com.obberel.game.blockoonkorea;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public class Sprites {
	
	private ApplicationDefine app;
	
	/**
	 * density, densityFixed and sizeText are copied from the application once, in the constructor;
	 * adjust stays 1.0 and is added after scaling positions and source sizes.
	 */
	private float density, densityFixed, adjust, sizeText;
	/**
	 * One Paint is shared by every sprite's name drawing, and it is reset before each use so
	 * settings from an earlier sprite don't carry over.
	 */
	private Paint paint = new Paint();
	
	private static final int SPRITE_TYPE_NORMAL = 0;
	
	private static final int TOTAL_BITMAP_DATA = 0;
	public BitmapData mainBitmapData;
	
	private static final int DEFAULT_COLOR_NAME = -1; // WHITE
	
	private static final int ACTION_NORMAL = 0;
	
	private static final int ACTION_END_KILL = -3;
	private static final int ACTION_END_RESTART = -1;
	private static final int ACTION_END_CONTINUE = -2;
	private static final int ACTION_NONE = -4;
	
	private static final int TOTAL_SPRITE = 0;
	public Sprite[] sprite;
	
	public Sprites(Context inContext) {
		
		app = (ApplicationDefine) inContext.getApplicationContext();
		mainBitmapData = new BitmapData(TOTAL_BITMAP_DATA, inContext);
		
		sprite = new Sprite[TOTAL_SPRITE];
		density = app.density;
		densityFixed = app.densityFixed;
		adjust = 1.0f;
		sizeText = app.sizeText;
	}
	
	public void initialize() {
		
	}
	
	public void clear() {
		// Only marks each sprite dead; its frames and actions are kept, so doAction can bring it
		// back.
		for (int cnt = 0; cnt < TOTAL_SPRITE; cnt++) sprite[cnt].setLive(false);
	}
	
	public void doNext(long inMilliTime) {
		
		// Each of the first TOTAL_SPRITE slots must already hold a Sprite; sprites that aren't
		// live return at once.
		for (int cnt = 0; cnt < TOTAL_SPRITE; cnt++) sprite[cnt].next(inMilliTime);
	}
	
	public void draw(Canvas inCanvas, int inX, int inY) {

		for (int cnt = 0; cnt < TOTAL_SPRITE; cnt++) sprite[cnt].draw(inCanvas, inX, inY);		
	}
	
	public void recycle() {
		
		mainBitmapData.recycle();	
	}
	
	public class BitmapData {
		
		public Bitmap[] bitmapSource;
		public int totalBitmap;
		
		public BitmapData(int inTotal, Context inContext) {
			
			totalBitmap = inTotal;
			bitmapSource = new Bitmap[totalBitmap];
			
			for (int cnt = 0; cnt < totalBitmap; cnt++) {
				// Names are zero-padded to four digits, so index 7 loads zbitmap0007.png, and that
				// index is the bitmap number Frames refer to.
				bitmapSource[cnt] = app.getAssetBitmap(String.format("zbitmap%04d.png", cnt), -1, -1);
			}
		}
		
		public void recycle() {
			
			for (int cnt = 0; cnt < totalBitmap; cnt++) {
				// Recycled entries are set to null, so a second recycle skips them; entries
				// already recycled elsewhere are left in the array.
				if (bitmapSource[cnt] != null) {
					if (!bitmapSource[cnt].isRecycled()) {
						bitmapSource[cnt].recycle();
						bitmapSource[cnt] = null;
					}
				}
			}	
		}
	}
	

	public class Sprite implements Cloneable {
		
		private int spriteNumber;
		private int type;
		private String name;
		private int posX, posY;
		private float tempX, tempY;
		
		private boolean showName, live, view;
		
		private float namePosX, namePosY;
		private int nameColor;
		
		private long baseTime;
		private int nowAction;
		private int nowFrame;
		private int totalAction;
		private Action[] action;
		private int totalBaseFrame;
		private Frame[] baseFrame;
		
		private BitmapData bitmapData;
		
		/**
		 * Only binds the bitmap table; setSprite must run before any frame or action setter,
		 * because those write into arrays it allocates.
		 */
		public Sprite(BitmapData inBitmapData) {
			bitmapData = inBitmapData;
		}
		
		public void setSprite(int inNum, int inType, String inName, int inTotalBaseFrame, int inTotalAction) {
			
			spriteNumber = inNum;
			type = inType;
			name = inName;
			totalBaseFrame = inTotalBaseFrame;
			baseFrame = new Frame[totalBaseFrame];			
			totalAction = inTotalAction;
			action = new Action[totalAction];
			baseTime = 0;
		}
		
		public void setFrame(int inNum, int inBitmap) {
			// Width and height of -1 make Frame use the whole bitmap, measured as its pixel size
			// divided by density.
			setFrame(inNum, inBitmap, 0, 0, -1, -1);
		}
		
		public void setFrame(int inNum, int inBitmap, int inX, int inY, int inWidth, int inHeight) {
			baseFrame[inNum] = new Frame(inBitmap, inX, inY, inWidth, inHeight);
		}
		
		public void setSpriteFrameOne(int inNum, int inBitmap) {
			
			// Builds a sprite with one frame and one action that is live and visible straight
			// away.
			setSprite(inNum, SPRITE_TYPE_NORMAL, "", 1, 1);
			setFrameOne(inBitmap, 0, 0, -1, -1);
			live = true;
			view = true;
		}
		
		public void drawFrame(Canvas inCanvas, int inX, int inY, int inXBG, int inYBG) {
			// Always draws the first frame of the normal action, whatever nowFrame, live or view
			// hold.
			baseFrame[action[ACTION_NORMAL].frame[0]].draw(inCanvas, inX, inY, inXBG, inYBG);
		}
		
		public void setFrameOne(int inBitmap, int inX, int inY, int inWidth, int inHeight) {
			
			baseFrame[0] = new Frame(inBitmap, inX, inY, inWidth, inHeight);
			setAction(ACTION_NORMAL, 1);
			// Frame 0 is followed by the CONTINUE terminator, so once its 1000 ms pass, next reads
			// the terminator, steps back and holds frame 0 for good.
			getAction(ACTION_NORMAL).frame = new int[]{0, ACTION_END_CONTINUE};
			getAction(ACTION_NORMAL).x = new int[1];
			getAction(ACTION_NORMAL).y = new int[1];
			getAction(ACTION_NORMAL).duration = new int[]{1000};
		}
		
		public void setAction(int inNum, int inTotalFrame) {
			action[inNum] = new Action(inNum, inTotalFrame);
		}
		
		public void doAction(int inAction, int inFrame, int inX, int inY) {
			
			// ACTION_NONE only clears live and leaves nowAction unchanged; any other value becomes
			// the current action and must be an index already filled by setAction.
			switch(inAction) {
			case ACTION_NONE:
				live = false;
				break;
			case ACTION_NORMAL:
				nowAction = ACTION_NORMAL;
				live = true;
				break;
			default:
				nowAction = inAction;
				live = true;
				break;
			}
			
			nowFrame = inFrame;
			posX = inX;
			posY = inY;
			// Zeroing baseTime restarts the frame timer for the new action.
			baseTime = 0;
			view = true;
		}
		
		public void setName(String inName) {
			setName(inName, DEFAULT_COLOR_NAME, 0, 0);
		}
		
		public void setName(String inName, int inColor, float inX, float inY) {
			
			// A null name keeps the previous one, and showName is turned on either way.
			if (inName != null) name = inName;
			// -1 and the default are the same ARGB value, so a -1 color comes out as opaque white.
			if (inColor == -1) nameColor = DEFAULT_COLOR_NAME; else nameColor = inColor;
			namePosX = inX;
			namePosY = inY;
			showName = true;
		}
		
		public int getNumber() {
			return spriteNumber;
		}
		
		public int getType() {
			return type;
		}
		
		public String getName() {
			return name;
		}
		
		public boolean getLive() {
			return live;
		}
		
		public void setLive(boolean inLive) {
			live = inLive;
		}
		
		public boolean getView() {
			return view;
		}
		
		public void setView(boolean inView) {
			view = inView;
		}
	
		public void setXY(int inX, int inY) {
			posX = inX;
			posY = inY;
		}
		
		public Action getAction(int inNum) {
			return action[inNum];
		}
		
		public void next(long inMilliTime) {
			
			if (!live) return;
			// With duration 1000 and baseTime 5000, a call at 6000 gives 1000, which is not over
			// 1000, so the frame stays; a call at 6001 moves on.
			if (inMilliTime - baseTime <= action[nowAction].duration[nowFrame]) return;
			
			baseTime = inMilliTime;
			nowFrame++;
			
			// Reaching totalFrame means the last frame's time ran out, and the extra terminator
			// slot is read. ACTION_END_CONTINUE steps back to hold the last frame,
			// ACTION_END_RESTART loops to frame 0, ACTION_END_KILL hides the sprite on its last frame,
			// and any other value is used as the index of the next action.
			if (nowFrame == action[nowAction].totalFrame) {
				// the extra last entry of frame[] holds the end behaviour or the next action
				switch(action[nowAction].frame[nowFrame]) {
				case ACTION_END_CONTINUE:
					nowFrame--;
					return;
				case ACTION_END_RESTART:
					nowFrame = 0;
					return;
				case ACTION_END_KILL:
					live = false;
					nowFrame--;
					return;
				}
				// The terminator value is used as the next action index, starting that action at
				// frame 0; it must name an action that has been set.
				nowAction = action[nowAction].frame[nowFrame];
				nowFrame = 0;
			}
		}
		
		public void draw(Canvas inCanvas, int inXBG, int inYBG) {
			
			if (!live || !view) return;
			
			// The action maps the current step to a base frame, and its x and y offsets for that
			// step are added to the sprite position.
			Frame frame = baseFrame[action[nowAction].frame[nowFrame]];
			frame.draw(inCanvas, posX + action[nowAction].x[nowFrame], posY + action[nowAction].y[nowFrame], inXBG, inYBG);

			if (showName) {
				// 문자 출력
				paint.reset();
				paint.setAntiAlias(true);
				paint.setTextSize(sizeText);
				paint.setColor(nameColor);
				// With posX 10, namePosX 0 and densityFixed 2, tempX is 21; a frame 80 wide and
				// text 40 wide put the text at 21 + 20 = 41 before inXBG is added.
				tempX = (posX + namePosX) * densityFixed + adjust;
				tempY = (posY + namePosY) * densityFixed + adjust;
				inCanvas.drawText(name, (int) (tempX + (baseFrame[action[nowAction].frame[nowFrame]].width - paint.measureText(name)) / 2) + inXBG, (int) tempY + inYBG, paint);
			}
		}
		
		public Sprite copy(int inNum, int inType, String inName) {
			
			Sprite tempSprite;
			try {
				// Object.clone is shallow, so the copy shares the action and baseFrame arrays with
				// the original, while position, frame and timing fields are copied as values.
				tempSprite = (Sprite) this.clone();
				tempSprite.spriteNumber = inNum;
				tempSprite.type = inType;
				tempSprite.name = inName;
				return tempSprite;
			} catch (CloneNotSupportedException e) {
				// If clone throws, the caller gets null instead of a sprite.
				return null;
			}
		}
		
		public class Frame {
			
			private int tempX, tempY;
			private int image;
			private int width, height;
			private Rect srcRect = new Rect();
			private Rect dstRect = new Rect();
			
			public Frame(int inBitmap, int inX, int inY, int inWidth, int inHeight) {
				
				image = inBitmap;
				// A 300 px bitmap at density 3 gives inWidth 100, and with densityFixed 2 the
				// drawn width is 100 * 2 * 2 / 5 = 80.
				if (inWidth == -1) inWidth = (int) (bitmapData.bitmapSource[image].getWidth() / density); 
				width = (int) (inWidth * densityFixed * 2 / 5);
				if (inHeight == -1) inHeight = (int) (bitmapData.bitmapSource[image].getHeight() / density); 
				height = (int) (inHeight * densityFixed * 2 / 5);
				
				tempX = (int) (inX * densityFixed);
				tempY = (int) (inY * densityFixed);	
				// The source rectangle is fixed here: its origin is inX and inY scaled by
				// densityFixed, and its size is inWidth and inHeight scaled by density plus
				// adjust.
				srcRect.set(tempX, tempY, tempX + (int) (inWidth * density + adjust), tempY + (int) (inHeight * density + adjust));
			}
			
			public void draw(Canvas inCanvas, int inX, int inY, int inXBG, int inYBG) {
				
				// tempX, tempY and dstRect are overwritten on every draw, so a Frame keeps no
				// per-call position.
				tempX = (int) (inX * densityFixed + adjust);
				tempY = (int) (inY * densityFixed + adjust);
				dstRect.set(tempX + inXBG, tempY + inYBG, tempX + inXBG + width, tempY + inYBG + height);
				
				inCanvas.drawBitmap(bitmapData.bitmapSource[image], srcRect, dstRect, null);
			}
		}
		
		public class Action {
		
			private int totalFrame;
			public int[] frame;
			public int[] x;
			public int[] y;
			public int[] duration;
			
			public Action(int inNum, int inTotalFrame) {
				
				totalFrame = inTotalFrame;
				// One extra slot past the last frame holds the terminator or next-action index
				// that next reads.
				frame = new int[totalFrame + 1];
				x = new int[totalFrame];
				y = new int[totalFrame];
				duration = new int[totalFrame];
			}
		}
	}
}
