/*
 * Splash screen that shows the logo layout, then opens app.CLASS_START once a little over 700 ms
 * have passed. A Chronometer records the start time. A worker thread wakes every 100 ms and
 * compares the elapsed time with that base. When the limit is passed, the thread stops itself and
 * posts MESSAGE_OK to the handler, which starts the next activity on the UI thread and finishes
 * this one. The thread and the handler share mState through setState.
 */
package com.obberel.game.blockoonkorea;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Chronometer;

//=============================================================================
//	표준 클래스 - 싱글 모드
//=============================================================================

public class BaseLogo extends Activity {
	ApplicationDefine app;
	
	Chronometer mChronometer;
	long elapsedMillis;
	Intent intentFront;
	ProcessThread pThread;
	
	static final private int TIME_END_LOGO = 700;
	static final private int MESSAGE_OK = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);	//	타이틀바 없애기						
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
							 	  WindowManager.LayoutParams.FLAG_FULLSCREEN);
		app = (ApplicationDefine) getApplicationContext();
		setContentView(R.layout.base_logo);
		
		intentFront = new Intent(); 	//	Intent 세팅
		// The target activity class comes from the application, not from this screen.
		intentFront.setClass(this, app.CLASS_START);
		
		mChronometer = new Chronometer(this);
		mChronometer.setBase(SystemClock.elapsedRealtime());
		mChronometer.start();			
		
		//	Thread Check
		pThread = new ProcessThread(handler);
		pThread.start();
	}	
		
	final Handler handler = new Handler() {		
		public void handleMessage(Message msg) {
			switch(msg.what) {
			// A message that arrives after the activity has started finishing or was destroyed is
			// dropped, so the next screen is not launched twice or from a dead activity.
			case MESSAGE_OK:	if (isFinishing() || isDestroyed()) break;
								pThread.setState(ProcessThread.STATE_DONE);					
								startActivity(intentFront);
								finish();
								break;
			}
		}
	};
	
	
	//
	// 쓰레드 선언 부분
	//
	private class ProcessThread extends Thread {
		static final int STATE_DONE = 0;
		static final int STATE_RUNNING = 1;		
		
		Handler mHandler;
		int mState;		
		
		ProcessThread(Handler h) { mHandler = h; }
		
		public void run() {
			mState = STATE_RUNNING;
			// The loop ends only when mState leaves STATE_RUNNING. That happens once the elapsed
			// time exceeds TIME_END_LOGO, or when the handler calls setState.
			while( mState == STATE_RUNNING ) {
				try { Thread.sleep(100); } catch (InterruptedException e) { }
											
				Message msg = mHandler.obtainMessage();
				msg.what = MESSAGE_OK;				
				
				elapsedMillis = SystemClock.elapsedRealtime() - 
								mChronometer.getBase();
				// The comparison is strict, so 700 ms alone does not end the wait. This usually
				// takes seven or eight 100 ms sleeps, and the message built on each pass is sent
				// only on that last pass.
				if(elapsedMillis > TIME_END_LOGO) {
					mChronometer.stop();
					mState = STATE_DONE;							
					mHandler.sendMessage(msg);
				}
			}
		}	
		public void setState(int state) { mState = state; }	
	}
}
