/*
 * Shows a fixed about screen with the app name, its main title and a "V"-prefixed version line,
 * joined by HTML line breaks, plus an up button that closes the screen.
 */
package com.teldaza.hellohsk.activity.more;

import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.widget.TextView;

import com.teldaza.hellohsk.R;
import com.teldaza.hellohsk.activity.frame.BaseActionbarActivity;
import com.teldaza.hellohsk.utils.Utils;

public class AboutUsActivity extends BaseActionbarActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_aboutus);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true); 
		TextView txtAboutUs = (TextView) findViewById(R.id.txt_aboutus);
		StringBuffer text = new StringBuffer();
        // The parts are joined with "<br>" because the text is rendered through Html.fromHtml,
        // where plain newlines would not break lines.
        text.append(getString(R.string.app_name)).append("<br>").append(getString(R.string.app_main_title)).append("<br>").append("V " + Utils.getVersionName(this));
        txtAboutUs.setText(Html.fromHtml(text.toString()));
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean isTrue = false;
		int itemId = item.getItemId();
		// The up arrow only closes this screen; every other item is handled by the superclass.
		if (itemId == android.R.id.home) {
			finish();  
			isTrue = true;
		} else{
			isTrue = super.onOptionsItemSelected(item);
		}
		return isTrue;
	}
}
