/*
 * Base Activity for the game's full-screen pages. onCreate reads the frame layout, button type and
 * background name from the intent extras, then builds a RelativeLayout holding the shared frame,
 * the page's own content, an ad banner and the standard bottom buttons. The ad follows the
 * activity lifecycle: it is created and started in onCreate, stopped in onPause, restarted in
 * onResume and released in onDestroy. Subclasses override networkSuccess and networkFail, which
 * the handler calls when a background request posts stateDone or stateFail. A subclass can change
 * baseFrame or setAdNButton in its field initializers, because those run before onCreate.
 */
package com.obberel.game.blockoonkorea;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.socdm.d.adgeneration.ADG;
import com.socdm.d.adgeneration.ADGListener;

//=============================================================================
//	표준 클래스 - 싱글 모드
//=============================================================================

public class BaseFrame extends Activity implements View.OnClickListener {
	protected AdView admobView = null;
	protected AdRequest adRequest = null;
	protected ADG adgView = null;
	
	/**
	 * Holds app.adKR, app.adEN or app.adNO and selects which ad view, if any, is built.
	 */
	protected int		adLocale;
	protected int		typeButton = 0;
	protected int		baseFrame  = R.layout.base_frame;
	protected int		resourceFrame;
	protected String	strBG;
	/**
	 * When false, onCreate adds no ad and no buttons and does not call setContentView, so the
	 * subclass must set its own content.
	 */
	protected boolean	setAdNButton = true;
	protected boolean	userPause = false;
	protected Toast		toastMsg = null;
	
	protected ApplicationDefine app;
	protected RelativeLayout baseLayout;
	protected RelativeLayout.LayoutParams param;
	
	protected Button		buttonLeft, buttonRight, buttonCenter;
	protected TextView		tvCenter, tvBottom;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);		
				
		requestWindowFeature(Window.FEATURE_NO_TITLE);	//	타이틀바 없애기						
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		app = (ApplicationDefine) getApplicationContext();
		
		String strLocale = this.getResources().getConfiguration().locale.getCountry();		
		// A country code of JP selects the adKR path, which builds the ADG view; every other
		// country gets AdMob.
		if(strLocale.equals("JP") | strLocale.equals("jp")) {
			adLocale = app.adKR;
		} else {
			adLocale = app.adEN;
		}
		// Below API level 7 the AdMob path is forced, whatever the locale.
		if(Build.VERSION.SDK_INT < 7) {						
			adLocale = app.adEN;
		}
		
		app.loadSettings();
		strBG = null;
		
		// Without extras, resourceFrame and typeButton stay 0 and strBG stays null.
		Bundle bundle = getIntent().getExtras();
		if(bundle != null) {
			resourceFrame	= bundle.getInt(app.ksResourceFrame);
			typeButton		= bundle.getInt(app.ksTypeButton);
			strBG			= bundle.getString(app.ksBG);
		}							
		
		//-- layout
		baseLayout = new RelativeLayout(this);		
				
		View frameView = getLayoutInflater().inflate(baseFrame, null);
		baseLayout.addView(frameView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT));
		// Any non-zero second argument to addRule turns on a boolean rule such as
		// CENTER_IN_PARENT, so the 1 below acts as true.
		baseLayout.setId(1);
		
		//-- custom area
		if(baseFrame == R.layout.base_frame) {
			// The content is inflated only for the default frame; it comes from the resourceFrame
			// layout passed in the extras.
			View scrollView = getLayoutInflater().inflate(resourceFrame, null);
			if(strBG != null && app.largeHeap)	//	largeHeap 인 경우만 배경 이미지 설정
				scrollView.setBackgroundDrawable(app.getAssetDrawable(strBG));
			
			// The content is the full background width scaled by densityFixed, and the screen
			// height minus the scaled menu bar and one more pixel. For example, with heightPixels
			// 1280, menubarHeight 50 and density 2, the height is 1280 - 101 = 1179.
			int widthFrame 	= (int) (app.fullXbg * app.densityFixed);
			int heightFrame = (int) (app.heightPixels - 
					(app.menubarHeight * app.densityFixed + 1));
			
			param = new RelativeLayout.LayoutParams(widthFrame, heightFrame);
			param.addRule(RelativeLayout.CENTER_IN_PARENT, 1);
			
			baseLayout.addView(scrollView, param);
		}
			
		// The order matters: the ad view must be in baseLayout before setContentView.
		// setBaseButton must follow setContentView, because findViewById searches the content.
		// startAd needs the view and request that setAdView created.
		if(setAdNButton == true) {
			setAdView(); 									//	광고 추가
			setContentView(baseLayout);						//	화면 설정
			
			setBaseButton();	 							//	일반 버튼 추가
			startAd();
		}
	}
	
		
	//-- 기본 구조
	public void setAdView() {		
		if(adLocale != app.adNO) {
			// The ADG banner gets a fixed 48dp height, while AdMob wraps its content.
			int heightAd = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48,
					getResources().getDisplayMetrics());
			if(adLocale == app.adEN)
				heightAd = RelativeLayout.LayoutParams.WRAP_CONTENT;
								
			param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, heightAd);			
			// The banner sits at the top of the default frame and at the bottom of any other
			// frame.
			if(baseFrame == R.layout.base_frame)
				param.addRule(RelativeLayout.ALIGN_PARENT_TOP, 1);
			else
				param.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1);
			if (adLocale == app.adKR) {
				adgView = new ADG(this);
	            if (adgView != null) {
	            	adgView.setLocationId(app.adgKey);
	                adgView.setAdListener(new AdListener());
	                adgView.setAdFrameSize(ADG.AdFrameSize.SP);
	                
	                baseLayout.addView(adgView, param);
	            }
			} else if(adLocale == app.adEN) {
	
				admobView = new AdView(this);
				admobView.setAdUnitId(app.admobKey);
				admobView.setAdSize(AdSize.BANNER);
				// The request is built once here and reused by startAd; it only exists on the
				// AdMob path.
				adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build();
	
				if(admobView != null) {
					baseLayout.addView(admobView, param);
				}
			}
		}
	}
		
	//-- 일반 버튼 추가
	public void setBaseButton() {
		//-- 1	Reset
		buttonLeft	= (Button) findViewById(R.id.buttonLeft);
		buttonRight	= (Button) findViewById(R.id.buttonRight);
		buttonCenter= (Button) findViewById(R.id.buttonCenter);
		tvCenter	= (TextView) findViewById(R.id.textCenter);
		tvBottom	= (TextView) findViewById(R.id.textBottom);

		buttonLeft.setTextColor(Color.DKGRAY);
		buttonRight.setTextColor(Color.DKGRAY);
		buttonCenter.setTextColor(Color.DKGRAY);

		//-- 3	기본 버튼 Set
		if (typeButton == app.ksTypeReturn) {
			buttonLeft.setVisibility(View.INVISIBLE);
			buttonRight.setVisibility(View.INVISIBLE);
			buttonCenter.setOnClickListener(this);
			buttonCenter.setText(R.string.buttonReturn);
		} else if (typeButton == app.ksTypeEdit) {
			buttonLeft.setOnClickListener(this);
			buttonRight.setOnClickListener(this);
			
			buttonCenter.setVisibility(View.INVISIBLE);
			buttonLeft.setText(R.string.buttonApply);
			buttonRight.setText(R.string.buttonCancel);
		} else if (typeButton == app.ksTypeUpload) {
			buttonLeft.setOnClickListener(this);
			buttonRight.setOnClickListener(this);

			buttonCenter.setVisibility(View.INVISIBLE);
			buttonLeft.setText(R.string.buttonUpload);
			buttonRight.setText(R.string.buttonReturn);
		} else if (typeButton == app.ksTypeOverlap) {
			buttonLeft.setVisibility(View.INVISIBLE);
			buttonRight.setOnClickListener(this);
			buttonCenter.setVisibility(View.INVISIBLE);
			buttonRight.setText(R.string.buttonReturn);
		}
	}
	
	//	광고 시작
	public void startAd() {
		if(adLocale == app.adKR) {
			if(adgView != null) {
				adgView.start();
			} 
		} else if(adLocale == app.adEN) {
			if(admobView != null) {
				admobView.loadAd(adRequest);
			} 				
		}	
	}
	
	/**
	 * The ADG view is stopped, while AdMob is only paused so that onResume can resume it.
	 */
	public void stopAd() {
		if(adLocale == app.adKR) {
			if(adgView != null)
				adgView.stop();		
		} else if(adLocale == app.adEN) {
			if(admobView != null)
				admobView.pause();		
		}	
	}
	
	private class	AdListener extends ADGListener {
		private static final String		_TAG = "ADGListener";
		@Override
		public void onReceiveAd() {
		}
	}
	
	@Override
	public void onPause() {			
		super.onPause();
		stopAd();
	}
	
	@Override
	public void onDestroy() {
		if(adLocale == app.adKR) {
			if(adgView != null) {
				adgView.stop();
				adgView = null;
			}	
		} else if(adLocale == app.adEN) {
			if(admobView != null) {
				admobView.destroy();
				admobView = null;
			}	
		}			
		super.onDestroy();		 
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		app.loadSettings();
		if(adLocale == app.adKR) {
			if(adgView != null)
				adgView.start();			
		} else if(adLocale == app.adEN) {
			if(admobView != null)
				admobView.resume();					
		}
		AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);		
		// The silent and vibrate ringer modes both turn systemSound off; only the normal mode
		// turns it on.
		switch(am.getRingerMode()) {
			case AudioManager.RINGER_MODE_SILENT:
				app.systemSound = false;
				break;
			case AudioManager.RINGER_MODE_VIBRATE:
				app.systemSound = false;
				break;
			case AudioManager.RINGER_MODE_NORMAL:
				app.systemSound = true;
				break;
		}			
	}
	
	public void onClick(View v) {
		switch(v.getId()) {
			// Only the left button, labelled Apply or Upload, saves the settings before closing.
			// The right and center buttons close without saving.
			case R.id.buttonLeft:	//	완료
				app.saveSettings();
				finish();
				break;
			case R.id.buttonRight:
			case R.id.buttonCenter: finish();
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);		

		app.makeMenu(menu);
		return true;
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		
		app.setMenuHide(menu);		
		return true;
	}
	
	/**
	 * The inButton argument is replaced by a new BaseButton, so callers must use the returned
	 * button. Sizes and offsets are in dp-like units scaled by densityFixed, and the button is
	 * placed by margins measured from the screen centre. inContext must implement
	 * View.OnClickListener, or the cast below throws.
	 */
	public BaseButton makeButton(Context inContext, BaseButton inButton, int inId, boolean inDefault, int inNormal, int inPressed, int inAlign, int inY) {
		//-- 기본 클래스 설정		
		inButton = new BaseButton(inContext);
		
		//-- button id 지정
		inButton.setId(inId);
		
		//-- 버튼 사진 설정
		if(inDefault) {
			//-- 폰트 설정
			float sizeText;
			// The text size depends on the density band. For instance, a ver2Revision2 of 10 at
			// density 1.5 falls in the second band and gives 10 * 1.5 + 1 = 16.
			if(app.densityFixed <= 1) sizeText = 4 + app.ver2Revision2;
			else if(app.densityFixed < 2.2) sizeText = app.ver2Revision2 * app.densityFixed + 1;
			else if(app.densityFixed < 3) sizeText = app.ver2Revision2 * app.densityFixed - 4;
			else sizeText = 2 * app.ver2Revision2;
			
			if(Build.MODEL.equals("IS03") || Build.MODEL.equals("sdk"))
				sizeText -= 5;
			
			//-- 너비 계산
			Paint mPaint = new Paint();
			// The new Paint measures with its own default text size, not sizeText. Labels wider
			// than 70 pixels by that measure lose 2 * density from their size.
			if(mPaint.measureText(this.getString(inNormal)) > 70)
				sizeText -= 2 * app.densityFixed;
			
			inButton.setTextColor(Color.DKGRAY);
			inButton.setTextSize(sizeText);
			inButton.setText(inNormal);
		} else {		
			inButton.setButtonImage(inNormal, inPressed);
		}
		
		//-- 버튼 위치 설정
		int widthButton, alignX;		
		// Each alignment constant picks a width and a horizontal offset from the centre; any
		// unlisted value takes the final else: 95 wide, offset 110.
		if(inAlign == app.lpBottomLeft) {
			widthButton = 60 + 60 * 2 + 60;	//	wide type
			alignX = -90;
		} else if(inAlign == app.lpBottomAlone) {
			if(app.screenOrientation == app.soPortrait) {
				widthButton = 60 + 65;
				alignX = -130;
			} else {
				widthButton = 60 + 60 + 65;
				alignX = -190;
			}
		} else if(inAlign == app.lpBottomRight) {
			if(app.screenOrientation == app.soPortrait) {
				widthButton = 60 + 65;
			} else {
				widthButton = 60 + 60 + 65;
			}
			alignX = 5;
		} else if(inAlign == app.lpBottomLeftCenter) {
			widthButton = 60 + 60;
			alignX = -60;
		} else if(inAlign == app.lpBottomLeftNormal) {
			widthButton = 60 + 60;
			alignX = -190;
		} else if(inAlign == app.lpBottomRightNormal) {
			widthButton = 60 + 60;
			alignX = 60 + 10;
		} else if(inAlign == app.lpBottomLeftSmall) {
			widthButton = 95;
			alignX = -205;
		} else if(inAlign == app.lpBottomLeftSmallCenter) {
			widthButton = 95;
			alignX = -100;
		} else if(inAlign == app.lpBottomRightSmall) {
			widthButton = 95;
			alignX = 5;
		} else {
			widthButton = 95;
			alignX = 110;
		}
				
		int offset = 0;
		// The vertical correction depends on density. Below 1 it is -20 and at exactly 1 it is
		// -10. Above 1 it is 15 * density in portrait and -10 otherwise.
		if(app.densityFixed < 1) 					offset = -20;
		else if(app.densityFixed == 1) 				offset = -10;
		else {
			if(app.screenOrientation	== app.soPortrait)
					offset = (int) (15 * app.densityFixed);
			else	offset = -10;
		}
		
		param = new RelativeLayout.LayoutParams(
				(int) (widthButton * app.densityFixed), 
				(int) (50 * app.densityFixed));
		// For example, lpBottomLeft at density 2 on a 720-pixel-wide screen gives a 480-pixel-wide
		// button whose left margin is 360 - 180 = 180.
		param.setMargins(
				(int) (app.pScreenWidth / 2 + alignX  * app.densityFixed), 
				(int) (app.pScreenHeight / 2 + inY    * app.densityFixed + offset), 0, 0);
		inButton.setOnClickListener((View.OnClickListener) inContext);					
		
		//-- button 추가
		baseLayout.addView(inButton, param);
		
		return inButton;
	}
	
	/**
	 * Runs on the thread that constructed the activity, so the worker thread reports progress by
	 * posting state codes instead of touching views. stateDone and stateFail assume that
	 * stateRunning already created and showed pDialog.
	 */
	final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if(msg.what == app.stateRunning) {
				app.pDialog = new ProgressDialog(BaseFrame.this);
				app.pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				// Game-rank requests show the uploading text; all other network types show the
				// loading text.
				app.pDialog.setMessage(
						getString(app.networkType == app.ntGamerank ? R.string.textMsgUploading : R.string.textMsgLoading));
				app.pDialog.show();
			} else if(msg.what == app.stateDone) {
				app.pDialog.dismiss();
				app.stopThread();
				networkSuccess();
			} else if(msg.what == app.stateFail) {
				app.pDialog.dismiss();
				app.stopThread();
				networkFail();
			}
		}
	};
	
	//-- network method
	public void initializeNetwork() { }
	public void networkSuccess() { }
	public void networkFail() { }
	/**
	 * Runs on the worker thread and stores its result in the shared application fields. Game-rank
	 * requests go to networkResult and all others to networkString, where networkSuccess can read
	 * them.
	 */
	public void networkRunning() {
		if(app.networkType == app.ntGamerank) {
			app.networkResult = null;
			app.networkResult = app.getResultFromWeb(app.networkPath);
		} else {
			app.networkString = null;
			app.networkString = app.getStringFromWeb(app.networkPath);
		}
	}
	
	//	Sprite 
	public Sprites.Sprite sprite(int index) {return app.baseSprite.sprite[index];}	
}
