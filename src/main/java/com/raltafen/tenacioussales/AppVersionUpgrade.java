/*
 * Sets the app name as the header title, and upgradeclick asks for an activity that can view the
 * store address from R.string.market_tenacioussales.
 */
package com.raltafen.tenacioussales;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

/**
 * Tells the user that a newer version is available and opens its store page.
 */
public class AppVersionUpgrade extends Activity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_version_upgrade);
		
		Button titlebtn = (Button) findViewById(R.id.btn_header_title);
		titlebtn.setText(getString(R.string.app_name));
	}
	
	public void upgradeclick(View v)
	{
		try{
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.market_tenacioussales))));
		}
		catch(Exception ex)
		{
			// When no activity can open that address, startActivity throws, the exception is only
			// printed, and the tap does nothing visible.
			ex.printStackTrace();
		}
	}
}
