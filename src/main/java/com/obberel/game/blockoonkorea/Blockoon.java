/*
 * Builds the title screen: a background, a centered title image and seven buttons along the
 * bottom, then hands clicks to onClick, which dispatches on the view id. The four mode buttons all
 * open BlockoonGame and differ only in the "ks_type_main" extra, 0 to 3. Settings and statistics
 * open screens through app.newActivity, and exit finishes this activity. onCreate sets its layout
 * flags before calling super.onCreate and adds every view to baseLayout before setContentView.
 */
package com.obberel.game.blockoonkorea;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class Blockoon extends BaseFrame {
	/**
	 * Ids run consecutively from 4096, so all seven are distinct, and being compile-time constants
	 * they can serve as case labels in onClick.
	 */
	private static final int ID_BUTTON_CLASSIC = 4096;
	private static final int ID_BUTTON_ITEM = ID_BUTTON_CLASSIC + 1;
	private static final int ID_BUTTON_TIME = ID_BUTTON_ITEM + 1;
	private static final int ID_BUTTON_NIGHT = ID_BUTTON_TIME + 1;
	private static final int ID_BUTTON_SETTINGS = ID_BUTTON_NIGHT + 1;
	private static final int ID_BUTTON_STATISTICS = ID_BUTTON_SETTINGS + 1;
	private static final int ID_BUTTON_EXIT = ID_BUTTON_STATISTICS + 1;

	private BaseButton bbClassic;
	private BaseButton bbItem;
	private BaseButton bbTime;
	private BaseButton bbNight;
	private BaseButton bbSettings;
	private BaseButton bbStatistics;
	private BaseButton bbExit;

	private ImageView ivTitle;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Assigned before super.onCreate, so the base class's onCreate can already see them;
		// assigning them afterwards would come too late for it.
		baseFrame = R.layout.base_empty;

		setAdNButton = false;

		super.onCreate(savedInstanceState);

		baseLayout.setBackgroundDrawable(app.getAssetDrawable("bg_title.jpg"));

		// title
		ivTitle = new ImageView(this);
		ivTitle.setImageDrawable(app.getAssetDrawable("title.png"));
		// The title is 320 by 200 density-scaled pixels. The left margin centers it: for example,
		// width 1080 with densityFixed 3 gives (1080 - 960) / 2 = 60.
		param = new RelativeLayout.LayoutParams((int) (app.densityFixed * 320.0f),
                (int) (200.0f * app.densityFixed));
		// The top margin puts the title's bottom edge at the vertical center in portrait, half the
		// height minus its 200-unit height. For example, height 1920 with density 3 gives 960 -
		// 600 = 360. Landscape subtracts 180 instead, leaving it 20 units lower.
		param.setMargins((int) ((app.pScreenWidth - app.densityFixed * 320.0f) / 2.0f),
				(int) (app.pScreenHeight / 2 - (app.screenOrientation == Configuration.ORIENTATION_PORTRAIT ? 200 : 180) * app.densityFixed), 0, 0);
		baseLayout.addView(ivTitle, param);

		// main buttons
		makeButton(this, bbClassic, ID_BUTTON_CLASSIC, true, R.string.buttonStart, 0, app.lpBottomLeftSmall, 0);
        makeButton(this, bbItem, ID_BUTTON_ITEM, true, R.string.buttonItem, 0, app.lpBottomLeftSmallCenter, 0);
        makeButton(this, bbTime, ID_BUTTON_TIME, true, R.string.buttonTime, 0, app.lpBottomRightSmall, 0);
        makeButton(this, bbNight, ID_BUTTON_NIGHT, true, R.string.buttonNight, 0, 9, 0);
		// sub buttons
        makeButton(this, bbSettings, ID_BUTTON_SETTINGS, true, R.string.buttonSettings, 0, app.lpBottomLeftNormal, 60);
        makeButton(this, bbStatistics, ID_BUTTON_STATISTICS, true, R.string.buttonScore, 0, app.lpBottomLeftCenter, 60);
        makeButton(this, bbExit, ID_BUTTON_EXIT, true, R.string.buttonExit, 0, app.lpBottomRightNormal, 60);

		// The ad view and layout are set up before setContentView, and the ad is started only once
		// the layout is showing.
		setAdView();
		setContentView(baseLayout);
		startAd();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
        case ID_BUTTON_CLASSIC:
            Intent intentClassic = new Intent(this, BlockoonGame.class);
            intentClassic.putExtra("ks_type_main", 0);
            startActivity(intentClassic);
            break;
        case ID_BUTTON_ITEM:
            Intent intentItem = new Intent(this, BlockoonGame.class);
            intentItem.putExtra("ks_type_main", 1);
            startActivity(intentItem);
            break;
        case ID_BUTTON_TIME:
            Intent intentTime = new Intent(this, BlockoonGame.class);
            intentTime.putExtra("ks_type_main", 2);
            startActivity(intentTime);
            break;
        case ID_BUTTON_NIGHT:
            Intent intentNight = new Intent(this, BlockoonGame.class);
            intentNight.putExtra("ks_type_main", 3);
            startActivity(intentNight);
            break;
        case ID_BUTTON_SETTINGS:
            startActivity(app.newActivity(1, this, null, 0, 0, true));
            break;
        case ID_BUTTON_STATISTICS:
            startActivity(app.newActivity(2, this, null, 0, 0, true));
            break;
        case ID_BUTTON_EXIT:
            finish();
            break;
		}
	}
}
