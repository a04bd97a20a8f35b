/*
 * Builds and shows a cancelable About dialog titled with the app name plus the installed version
 * name. The boolean resource bProVersion picks the layout. In the pro build the store button is
 * hidden. Otherwise the spacer rows are hidden and the button opens the pro app's store page. An
 * OK button dismisses the dialog.
 */
package dalnodor.library;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

public class AboutDlg 
{
	Handler m_handler = new Handler();
	boolean m_bProVersion = false;

	AboutDlg()
	{
	}
	
	void showDlg(Context context)
	{
		Dialog dialog = new Dialog(context);
		// Read again on every showDlg call, so the field only reflects the most recent dialog.
		m_bProVersion = context.getResources().getBoolean(R.bool.bProVersion);
		dialog.requestWindowFeature(Window.FEATURE_LEFT_ICON);
		dialog.setContentView(R.layout.about);
		
		String sTitle = context.getResources().getString(R.string.sDalnoDor);
	
		// If the package lookup throws NameNotFoundException, the title stays as the bare app name
		// without a version.
		try {
		      String packageName = context.getPackageName();
		      PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
		      String versionName = packageInfo.versionName;    		      
		      sTitle += " " + versionName;
		} 
		catch (PackageManager.NameNotFoundException e) {
		}

		dialog.setTitle(sTitle);
		dialog.setCancelable(true);
		
		// Setting the left icon only works because FEATURE_LEFT_ICON was requested before
		// setContentView; Android requires window features to be requested before content is set.
		dialog.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.ic_launcher);
		
		Button proVersionButton = (Button) dialog.findViewById(R.id.proVersion);
		Button okButton = (Button) dialog.findViewById(R.id.ok);

		if (m_bProVersion == true)
		{
			// hide button in Pro version
			proVersionButton.setVisibility(Button.GONE);
		}
		else
		{
	        // hide the spacers
	        LinearLayout line1 = (LinearLayout) dialog.findViewById(R.id.spacer1);
	        line1.setVisibility(View.GONE);
	        LinearLayout line2 = (LinearLayout) dialog.findViewById(R.id.spacer2);
	        line2.setVisibility(View.GONE);

	        
			proVersionButton.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					// A market: URI needs an installed store app to handle it; if startActivity
					// throws, the same page is opened as a web URL instead.
					try
					{
						v.getContext().startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("market://details?id=instrument.tuner.pro")));
					}
					catch (Exception e)
					{
						v.getContext().startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("http://play.google.com/store/apps/details?id=instrument.tuner.pro")));					
					}
				}
			});
		}		
		
		// OK button
		okButton.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// The listener captures the local dialog, which Java allows because it is never
				// reassigned.
				dialog.dismiss();
			}
		});
		
		dialog.show();
	}
}
