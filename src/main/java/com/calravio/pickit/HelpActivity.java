/*
 * Shows a help screen whose second text block comes from a string resource and is edited before it
 * is displayed. Closing by the button or by back plays the same slide-up/slide-down transition.
 */
package com.calravio.pickit;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.calravio.pickit.commonui.PickitActivity;

public class HelpActivity extends PickitActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(com.calravio.sharperimagedock.R.layout.activity_help);
		// Any failure while fetching or editing the text is caught and ignored, so the layout's
		// own text for that view stays in place.
		try{
		String help2=getString(R.string.help_new_2);
		// String.replace changes every occurrence, not only the first, so both words are swapped
		// throughout the text.
		help2=help2.replace("AGFAPHOTO", "SI");
		help2=help2.replace("instant", "SI");
		((TextView)findViewById(com.calravio.sharperimagedock.R.id.help_text_2)).setText(help2);
		}catch(Exception ex){}
	}
	
	public void close(View view){
		finish();
		overridePendingTransition( com.calravio.sharperimagedock.R.anim.slide_up, com.calravio.sharperimagedock.R.anim.slide_down );
	}

	@Override
	public void onBackPressed() {		
		super.onBackPressed();
		overridePendingTransition( com.calravio.sharperimagedock.R.anim.slide_up, com.calravio.sharperimagedock.R.anim.slide_down );
	}

}
