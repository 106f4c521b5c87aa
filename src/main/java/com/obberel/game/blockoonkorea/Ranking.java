/*
 * Shows a 100-row server ranking for one of the boards chosen by the "ks_type_ranking" extra,
 * which defaults to 0. onCreate stores the board and calls initializeNetwork, which fills the
 * shared app fields with sizes and the request URL. onStart, which Android runs after onCreate,
 * then starts the request with app.startNetwork. networkSuccess reads the reply from
 * app.networkString, and networkFail shows an error text instead.
 */
package com.obberel.game.blockoonkorea;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Ranking extends BaseFrame {

    private int rankingType = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            rankingType = bundle.getInt("ks_type_ranking");
        }

		initializeNetwork();
	}

	@Override
	protected void onStart() {
		super.onStart();
		app.startNetwork(handler, this);
	}

	@Override
	public void initializeNetwork() {
		app.totalColumn = 6;
		app.totalList = 100;
		// 600 cells hold the table, 100 rows of 6. totalDisplay adds 3 more slots, indices 600 to
		// 602, of which networkSuccess reads 601 as the player's score and 602 as the rank.
		app.totalMember = app.totalList * app.totalColumn;
		app.totalDisplay = app.totalMember + 3;
		app.networkType = 1;
		app.networkPath = "http://ranking.example/newblockoon/ranking.php?sum=";
		app.networkPath += app.totalList + "&aid=" + app.getAndroidID();
        // Types 0 to 3 request the all-time boards with pe=all, and 4 to 7 the same four modes
        // with pe=today. Any other value falls through to the same query as 7.
        app.networkPath += rankingType == 0 ? "&tg=cl&pe=all" :
                rankingType == 1 ? "&tg=it&pe=all" :
                        rankingType == 2 ? "&tg=ti&pe=all" : rankingType == 3 ? "&tg=ni&pe=all" :
                                rankingType == 4 ? "&tg=clto&pe=today" : rankingType == 5 ? "&tg=itto&pe=today" :
                                        rankingType == 6 ? "&tg=tito&pe=today" : "&tg=nito&pe=today";
	}

	@Override
	public void networkSuccess() {
        String msg = "";
        // The headline follows the same type mapping as the URL: the mode label plus whole-time
        // for 0 to 3, or plus today's record for 4 and above.
        msg += rankingType == 0 ? getString(R.string.buttonStart) + " " + getString(R.string.buttonWholeTime) :
                rankingType == 1 ? getString(R.string.buttonItem) + " "+ getString(R.string.buttonWholeTime) :
                        rankingType == 2 ? getString(R.string.buttonTime) + " "+ getString(R.string.buttonWholeTime) : rankingType == 3 ? getString(R.string.buttonNight) + " " + getString(R.string.buttonWholeTime) :
                                rankingType == 4 ? getString(R.string.buttonStart) +" "+ getString(R.string.buttonViewRecordToday) : rankingType == 5 ? getString(R.string.buttonItem) +" "+ getString(R.string.buttonViewRecordToday) :
                                        rankingType == 6 ? getString(R.string.buttonTime) + " "+ getString(R.string.buttonViewRecordToday) : getString(R.string.buttonNight) + " " +getString(R.string.buttonViewRecordToday);
        msg += "\n" + getString(R.string.msgScore) + app.networkString[app.totalMember + 1];
        // A rank of "0" is shown as the none text.
        msg += "  " + getString(R.string.msgRank) + (app.networkString[app.totalMember + 2].equals("0") ? getString(R.string.msgNone) : app.networkString[app.totalMember + 2]);
        tvBottom.setText(msg);

		ListView lv = (ListView) findViewById(R.id.listviewRanking);

		// from and to pair by position, so rowid fills item1 and col_5 fills item6.
		String[] from = { "rowid", "col_1", "col_2", "col_3", "col_4", "col_5" };
		int[] to = { R.id.item1, R.id.item2, R.id.item3, R.id.item4, R.id.item5, R.id.item6 };
		List<HashMap<String, String>> fillMaps = new ArrayList<HashMap<String,String>>();

		// Each pass reads one row of six consecutive cells. For example, i = 6 maps cells 6 to 11
		// to rowid and col_1 through col_5, and the 100 passes cover cells 0 to 599.
		for(int i = 0; i < app.totalMember; i += app.totalColumn) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("rowid", app.networkString[i]);
			map.put("col_1", app.networkString[i + 1]);
			map.put("col_2", app.networkString[i + 2]);
			map.put("col_3", app.networkString[i + 3]);
			map.put("col_4", app.networkString[i + 4]);
			map.put("col_5", app.networkString[i + 5]);

			fillMaps.add(map);
		}

		SimpleAdapter adapter = new SimpleAdapter(this, fillMaps, R.layout.row_ranking, from, to);

		lv.setAdapter(adapter);
	}

	@Override
	public void networkFail() {
		tvCenter.setText(R.string.textMsgServerError);
	}
}
