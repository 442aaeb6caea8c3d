/*
 * Fills the profile screen from AppPreferences and shows the picture whose stored name is appended
 * to R.string.profile_pic_url, using ImageLoader.
 */
package com.raltafen.tenacioussales;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltafen.tenacioussales.common.CommonFunctions;

/**
 * Shows the profile stored at login: name, email and picture.
 */
public class UserProfile extends Activity {
	
	AppPreferences appPrefs;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_profile);
		
		Button titlebtn = (Button) findViewById(R.id.btn_header_title);
		titlebtn.setText("User Profile");
		
		appPrefs = new AppPreferences(getApplicationContext());
		((TextView) findViewById(R.id.tv_userprofile_name)).setText(appPrefs.getPersonName());
		((TextView) findViewById(R.id.tv_userprofile_email)).setText(appPrefs.getPersonEmail());
		
		// The picture is loaded under the same rule as the drawer's profile row.
		String url_profile = appPrefs.getProfilePic();
		// If getProfilePic gives null while online, endsWith throws and the catch leaves the
		// picture view as the layout set it.
		try
		{
			// Offline, the loader is still asked, so a picture cached on an earlier visit shows.
			// Online, a name is fetched only when it is longer than ten characters and does not
			// end in "null".
			if (!CommonFunctions.isConnectedToInternet(getApplicationContext())
					|| (!url_profile.endsWith("null") && url_profile.length() > 10))
			{
				ImageView profile_pic = (ImageView) findViewById(R.id.img_userprofile_pic);
				new ImageLoader(UserProfile.this).DisplayImage(getString(R.string.profile_pic_url) + url_profile, profile_pic, getResources());
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	public void backbtnclick(View v)
	{
		try{
			UserProfile.this.finish();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
}
