/*
 * Shows the player's stored name, phone model and four best scores, and routes button taps to
 * rankings, a name editor, a help dialog, links and a score upload. The upload runs in two steps:
 * initializeNetwork fills app.networkType and app.networkPath, then app.startNetwork is given the
 * inherited handler and this screen. The result comes back through networkSuccess or networkFail,
 * which show toasts built in onCreate. Those toasts must exist before any upload can finish.
 */
package com.obberel.game.blockoonkorea;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Uses app and handler without declaring them, so both come from BaseFrame, and this class also
 * acts as the click listener for its buttons.
 */
public class Statistics extends BaseFrame {

	private Button btYourName, btBestRecord, btBestRecordItem;
	private Button btBestRecordTime, btBestRecordNight, btHelpItem, btGoBlog, btSendEmail, btMoreGames;
	private TextView tvYourName, tvYourPhone, tvBestRecord, tvBestRecordItem;
	private TextView tvBestRecordTime, tvBestRecordNight;
	/**
	 * Built once in onCreate and reused by every upload callback, so repeated uploads do not
	 * create new toasts.
	 */
	private Toast toastUploadOk, toastUploadFail;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// The view lookups below need a content view, and this class never sets one itself, so the
		// base call has to run first.
		super.onCreate(savedInstanceState);

		tvYourName = (TextView)findViewById(R.id.yourName);
		tvYourPhone = (TextView)findViewById(R.id.yourPhone);
		tvBestRecord = (TextView)findViewById(R.id.bestrecord);
		tvBestRecordItem = (TextView)findViewById(R.id.bestrecorditem);
		tvBestRecordTime = (TextView)findViewById(R.id.bestrecordtime);
		tvBestRecordNight = (TextView)findViewById(R.id.bestrecordnight);
		btYourName = (Button)findViewById(R.id.buttonName);
		btBestRecord = (Button)findViewById(R.id.buttonBestRecord);
		btBestRecordItem = (Button)findViewById(R.id.buttonBestRecordItem);
		btBestRecordTime = (Button)findViewById(R.id.buttonBestRecordTime);
		btBestRecordNight = (Button)findViewById(R.id.buttonBestRecordNight);
		btHelpItem = (Button)findViewById(R.id.buttonHelpItem);
		btGoBlog = (Button)findViewById(R.id.buttonGoBlog);
		btSendEmail = (Button)findViewById(R.id.buttonSendEmail);
		btMoreGames = (Button)findViewById(R.id.buttonMoreGames);

		// All nine buttons go to the single onClick below. buttonLeft and buttonRight are handled
		// there too but are not registered here.
		btYourName.setOnClickListener(this);
		btBestRecord.setOnClickListener(this);
		btBestRecordItem.setOnClickListener(this);
		btBestRecordTime.setOnClickListener(this);
		btBestRecordNight.setOnClickListener(this);
		btHelpItem.setOnClickListener(this);
		btGoBlog.setOnClickListener(this);
		btSendEmail.setOnClickListener(this);
		btMoreGames.setOnClickListener(this);

		tvYourName.setText(app.userName);
		tvYourPhone.setText(app.phoneModel);
		// Scores are ints formatted with %d, so a high score of 1200 shows as "1200".
		tvBestRecord.setText(String.format("%d", app.mHiScore));
		tvBestRecordItem.setText(String.format("%d", app.mHiScoreItem));
		tvBestRecordTime.setText(String.format("%d", app.mHiScoreTime));
		tvBestRecordNight.setText(String.format("%d", app.mHiScoreNight));
		
		
        String uploadOkMsg = getString(R.string.textMsgUploadOk);
        // Both toasts are centred on screen and reuse the same duration value.
        toastUploadOk = Toast.makeText(Statistics.this, uploadOkMsg, 200);
        toastUploadOk.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER, 0, 0);
		
        String uploadFailMsg = getString(R.string.textMsgServerError);
        toastUploadFail = Toast.makeText(Statistics.this, uploadFailMsg, 200);
        toastUploadFail.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER, 0, 0);
		
	}
	
	@Override
	public void onClick(View v)
	{
		// Each branch matches on view id, and an id that matches no branch does nothing.
		if(v.getId() == R.id.buttonGoBlog)
		{
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(getString(R.string.obberelBlog)));
            startActivity(intent);
		}
		else if(v.getId() == R.id.buttonSendEmail)
		{
			Intent sendIntent = new Intent(Intent.ACTION_SEND);

			sendIntent.addCategory(Intent.CATEGORY_DEFAULT);
			sendIntent.setType("text/plain");
			sendIntent.putExtra(Intent.EXTRA_SUBJECT, 
					String.format(getString(R.string.statEmailSubject), getString(R.string.app_name)));
			sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{getString(R.string.obberelEmail)});
			// This second setType replaces "text/plain", so the intent is sent with the mail type.
			sendIntent.setType("message/rfc822");
			// Wrapping the intent in a chooser lets the user pick which app sends the message.
			startActivity(Intent.createChooser(sendIntent, "Send Message"));
		}
		else if(v.getId() == R.id.buttonMoreGames)
		{
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(getString(R.string.obberelMarket)));
            startActivity(intent);
		}
		else if(v.getId() == R.id.buttonName)
		{
			final AlertDialog.Builder ad = new AlertDialog.Builder(this);

			ad.setTitle(R.string.dialogTitleEYN);

			LayoutInflater factory = LayoutInflater.from(Statistics.this);
			final View textEntryView = factory.inflate(R.layout.dialog_name, null);
			
			// The field starts with the current name, so pressing OK without edits keeps it.
			final EditText edit = (EditText)textEntryView.findViewById(R.id.username_edit);
			edit.setText(app.userName);
			ad.setView(textEntryView);

			ad.setPositiveButton(R.string.buttonOk, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					String editStr = edit.getText().toString();
					
					// The empty check and the 30-character cut both run before stripping. A
					// 35-character name with two commas in its first 30 characters is cut to 30
					// and then stored as 28. A name made only of stripped characters is stored as
					// an empty string.
					if(editStr.length() == 0)
						editStr = getString(R.string.msgAnonymous);
					if(editStr.length() > 30)
						editStr = editStr.substring(0, 30);
					
					// strip characters that would break the upload query
					String fixStr = "";
					// Builds a new string from the kept characters, so a&b,c becomes abc.
					for(int cnt = 0; cnt < editStr.length(); cnt++)
						if(editStr.charAt(cnt) != '"' && editStr.charAt(cnt) != '&' && editStr.charAt(cnt) != ',')
							fixStr += editStr.charAt(cnt);
					app.userName = fixStr;
					
					// The name is saved before the label is refreshed, so the stored value and the
					// shown value match.
					app.saveSettings();
					
					tvYourName.setText(app.userName);
				}
			});
			ad.setNegativeButton(R.string.buttonCancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			
			ad.create();
			
        	// ad is final so this Runnable can capture it and show the dialog on the UI thread.
        	this.runOnUiThread(new Runnable() {
				public void run() {

					ad.show();
        		}});
		}
		else if(v.getId() == R.id.buttonBestRecord)
		{
			// The ks_type_ranking extra picks one of four rankings, numbered 0 to 3 in the order
			// of the four score buttons. All other arguments to newActivity are the same for each.
			Intent intentRankingToday = app.newActivity(3, this, null, 0, 0, false);
			intentRankingToday.putExtra("ks_type_ranking", 0);
			startActivity(intentRankingToday);
			
		}
		else if(v.getId() == R.id.buttonBestRecordItem)
		{
			Intent intentRankingItemToday = app.newActivity(3, this, null, 0, 0, false);
			intentRankingItemToday.putExtra("ks_type_ranking", 1);
			startActivity(intentRankingItemToday);
			
		}
		else if(v.getId() == R.id.buttonBestRecordTime)
		{
			Intent intentRankingTimeToday = app.newActivity(3, this, null, 0, 0, false);
			intentRankingTimeToday.putExtra("ks_type_ranking", 2);
			startActivity(intentRankingTimeToday);
			
		}
		else if(v.getId() == R.id.buttonBestRecordNight)
		{
			Intent intentRankingNightToday = app.newActivity(3, this, null, 0, 0, false);
			intentRankingNightToday.putExtra("ks_type_ranking", 3);
			startActivity(intentRankingNightToday);
			
		}
		else if(v.getId() == R.id.buttonHelpItem)
        {
            // The cast assumes the help layout's root is a ScrollView, otherwise it throws
            // ClassCastException.
            ScrollView helpView = (ScrollView) View.inflate(this, R.layout.dialog_help, null);

			new AlertDialog.Builder(this).setTitle(R.string.statHelpItem).setView(helpView).setPositiveButton(R.string.buttonConfirm, null).show();
        }
		else if(v.getId() == R.id.buttonLeft)
		{
			// initializeNetwork must run before startNetwork so the upload uses a path built from
			// the current scores.
			initializeNetwork();
			app.startNetwork(handler, this);
		}
		else if(v.getId() == R.id.buttonRight)
		{
			finish();
		}
		
	}
	
	@Override
	public void initializeNetwork()
	{
		// The query carries the device id, name, locale, model and version. It also carries eight
		// scores, the all-time and today values for each of the four record types, each passed
		// through app.encryption.
		app.networkType = app.ntGamerank;
		app.networkPath = "http://scores.example/newblockoon/upload.php?aid=" + app.getAndroidID() + "&name=" + app.getUserName() +
		"&cl=" + app.encryption(app.mHiScore) + "&it=" + app.encryption(app.mHiScoreItem) + 
		"&ti=" + app.encryption(app.mHiScoreTime) + "&ni=" + app.encryption(app.mHiScoreNight) + 
		"&clto=" + app.encryption(app.mHiScoreToday) + "&itto=" + app.encryption(app.mHiScoreItemToday) + 
		"&tito=" + app.encryption(app.mHiScoreTimeToday) + "&nito=" + app.encryption(app.mHiScoreNightToday) + 
		"&locale=" + app.getUserLocale() + "&model=" + app.getPhoneModel() + "&ver=" + app.getVersion();
	}

	@Override
	public void networkSuccess()
	{
		// Runs when the upload started by buttonLeft succeeds.
		toastUploadOk.show();
	}

	@Override
	public void networkFail()
	{
		// Runs when the upload fails, using the server-error message.
		toastUploadFail.show();
	}
}
