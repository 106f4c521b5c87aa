/*
 * A Button that shows one of three background drawables (normal, pressed or disabled) and swaps
 * them itself as touches arrive, instead of using a state-list drawable. setButtonImage replaces
 * the drawable ids. setButtonNormal and setButtonDisable switch between the active and disabled
 * state. The disable flag they set is what onTouchEvent checks to skip the image swap.
 */
package com.obberel.game.blockoonkorea;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

//=============================================================================
//	표준 클래스 - 싱글 모드
//=============================================================================

public class BaseButton extends Button {
	int bitmapNormal = R.drawable.button_normal;
	int bitmapPressed = R.drawable.button_pressed;
	int bitmapDisable = R.drawable.button_disable;
	/**
	 * Mirrors the enabled state; onTouchEvent reads this flag, not isEnabled(), to decide whether
	 * to react.
	 */
	boolean disable = false;
	
	//-- setButton Class
	public BaseButton(Context context) {
		super(context);
		setBackgroundResource(bitmapNormal);
		setTextColor(Color.DKGRAY);
	}
	
	public BaseButton(Context context, AttributeSet atts) {
		super(context, atts);
		setBackgroundResource(bitmapNormal);
		setTextColor(Color.DKGRAY);		
	}
	
	//	일치하는 버튼 속성 수정
	public void setButtonNormal() {
		disable = false;
		
		setBackgroundResource(bitmapNormal);
		setVisibility(View.VISIBLE);
		setClickable(true);
		setEnabled(true);
	}
	
	public void setButtonDisable() {
		disable = true;
				
		setBackgroundResource(bitmapDisable);
		setVisibility(View.VISIBLE);
		setClickable(false);
		setEnabled(false);
	}
	
	/**
	 * The disabled image keeps its previous id; only the three-argument overload replaces it.
	 */
	public void setButtonImage(int inNormal, int inPressed) {
		bitmapNormal = inNormal;
		bitmapPressed = inPressed;

		setBackgroundResource(bitmapNormal);
	}
	
	public void setButtonImage(int inNormal, int inPressed, int inDisable) {
		bitmapNormal = inNormal;
		bitmapPressed = inPressed;
		bitmapDisable = inDisable;
		
		setBackgroundResource(bitmapNormal);
	}

	public boolean onTouchEvent(MotionEvent event) {
		// The superclass runs first so normal click dispatch still happens; the return value is
		// ignored and every touch is reported as consumed.
		super.onTouchEvent(event);			

		// A disabled button consumes the touch but never shows the pressed image.
		if(disable) return true;

		switch(event.getAction()) {
		case MotionEvent.ACTION_DOWN: 
			setBackgroundResource(0);
			setBackgroundResource(bitmapPressed); 
			break;
		// ACTION_UP and ACTION_CANCEL fall through to ACTION_MOVE, so all restore the normal image.
		// Any move, even inside the button, drops the pressed look.
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			
		case MotionEvent.ACTION_MOVE: 
			setBackgroundResource(0);
			setBackgroundResource(bitmapNormal); 
			break;
		}
		invalidate(); 
		return true;
	}
}
