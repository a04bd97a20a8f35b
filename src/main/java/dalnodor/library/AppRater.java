/*
 * Counts app launches in a private preferences file named after the app. Once there have been at
 * least 20 launches and 14 days have passed since the first recorded launch, it shows a rating
 * prompt. Rate Now and No Thanks set dontshowagain, after which app_launched returns false at
 * once. Later sets the count back to 18. When the prompt is shown, the editor from app_launched
 * goes to the dialog, and its pending updates are committed by the chosen button.
 */
package dalnodor.library;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

public class AppRater 
{
	/**
	 * The wait is multiplied out in int arithmetic: 14 days is 1,209,600,000 ms, which fits, but
	 * 25 or more days would overflow int.
	 */
	private final static int DAYS_UNTIL_PROMPT = 14;
	private final static int LAUNCH_UNTIL_PROMPT = 20;
		
	public static void showRateDialog(final Context context, final SharedPreferences.Editor editor)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		final String APP_PACKAGE_NAME = context.getString(R.string.sPackageName);
		
		builder.setMessage(context.getString(R.string.sRateText))
		       .setTitle(context.getString(R.string.sRateDialogTitle))
		       .setIcon(context.getApplicationInfo().icon)
		       .setCancelable(false)
		       .setPositiveButton(context.getString(R.string.sRateNow), new DialogInterface.OnClickListener() 
		       {
		    	   @Override
		    	   public void onClick(DialogInterface dialog, int whichButton) 
		    	   {
		    		   editor.putBoolean("dontshowagain", true);
		    		   editor.commit();
	    			   // without an app store the store page is opened over the web instead
	    			   try
	    			   {
	    				   context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + APP_PACKAGE_NAME)));
	    			   }
	    			   catch (ActivityNotFoundException e)
	    			   {
	    				   context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + APP_PACKAGE_NAME)));
	    			   }
	    			   dialog.dismiss();	    			   
		    	   }
		       })
		       .setNeutralButton(context.getString(R.string.sLater), new DialogInterface.OnClickListener() 
		       {
		    	   @Override
		    	   public void onClick(DialogInterface dialog, int whichButton) 
		    	   {
		    		   if (editor != null)
		    		   {
		    			    // ask again two launches later
		    			    editor.putLong("launch_count", LAUNCH_UNTIL_PROMPT - 2);
			    			editor.commit();
		    		   }
		    		   dialog.dismiss();
		    	   }
		       })
		       .setNegativeButton(context.getString(R.string.sNoThanks), new DialogInterface.OnClickListener() 
		       {
		    	   @Override
		    	   public void onClick(DialogInterface dialog, int whichButton) 
		    	   {
		    		   if (editor != null)
		    		   {
			    			editor.putBoolean("dontshowagain", true);
			    			editor.commit();
		    		   }
		    		   dialog.dismiss();
	               }
		       });

		AlertDialog alert = builder.create();
		alert.show();
	}
	
	public static boolean app_launched(Context context) 
	{
		// Kept in its own file, separate from the settings preferences.
		SharedPreferences prefs = context.getSharedPreferences( context.getString(R.string.sApp_name) + "_RATING", Context.MODE_PRIVATE);
		if (prefs.getBoolean("dontshowagain", false)) { 
			return false; 
		}
		
		SharedPreferences.Editor editor = prefs.edit();

		// Increment launch counter
		long launch_count = prefs.getLong("launch_count", 0) + 1;
		editor.putLong("launch_count", launch_count);

		// Get date of first launch
		Long date_firstLaunch = prefs.getLong("date_first_launch", 0);
		// Zero means no first-launch date has been stored yet, so the current time is recorded.
		if (date_firstLaunch == 0) 
		{
			date_firstLaunch = System.currentTimeMillis();
			editor.putLong("date_first_launch", date_firstLaunch);
		}

		// Wait at least n days before opening
		if (launch_count >= LAUNCH_UNTIL_PROMPT) 
		{
			if (System.currentTimeMillis() >= date_firstLaunch + 
					(DAYS_UNTIL_PROMPT * 24 * 60 * 60 * 1000)) 
			{
				showRateDialog(context, editor);
				// Returns without committing here; the launch count and first-launch date are
				// saved when a dialog button commits the same editor.
				return true;
			}
		}
		
		// Saves the incremented count, plus the first-launch date when it was just set.
		editor.commit();
		return false;
	}      
}
