/*
 * Base activity that reads the pro flag, restricts orientation and window size from the screen
 * metrics, and asks for microphone permission when created. It also supplies the shared options
 * menu, whose items open settings, the About dialog or a help page in the browser.
 */
package dalnodor.library;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class ActivityBase extends Activity 
{
	protected boolean m_bProVersion = true;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		// The default of true lasts only until here; subclasses see the resource value once
		// super.onCreate has returned.
		m_bProVersion = getResources().getBoolean(R.bool.bProVersion);
		
		// get the screen dimensions
		WindowManager wm = getWindowManager();
		DisplayMetrics displaymetrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(displaymetrics);

		// minimum screen dimenison to allow screen rotation
		final float MIN_SCREEN_WIDTH = 540.0f;
		final float MIN_SCREEN_HEIGHT = 960.0f;
		
		// convert minimum dimensions from dp to pixel
		int nWidth = (int) (MIN_SCREEN_WIDTH * displaymetrics.density);
		// The limits are in dp and are scaled by density; at density 2.0 they become nWidth 1080
		// and nHeight 1920 pixels.
		int nHeight = (int) (MIN_SCREEN_HEIGHT * displaymetrics.density); 
		
		// disable auto rotation on small screens 
		if (displaymetrics.widthPixels < nHeight || displaymetrics.heightPixels < nHeight)
		{
			// force portrait view
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		
		// allow wider screens
		if (displaymetrics.widthPixels > nWidth)
		{
			// A wide screen caps the window width at nWidth and, if also taller than nHeight, the
			// height as well; a 1440x2560 screen at density 2 gets a 1080x1920 window.
			if (displaymetrics.heightPixels > nHeight)
				getWindow().setLayout(nWidth, nHeight);
			else
				getWindow().setLayout(nWidth, ViewGroup.LayoutParams.MATCH_PARENT);
		}
		else
		{
			// Narrower screens keep full width and only the height is capped; when both sides are
			// within the limits the window layout is left as it is.
			if (displaymetrics.heightPixels > nHeight)
				getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, nHeight);
		}
		
		// check permissions
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
			// Asked only when not yet granted; the request is asynchronous, so onCreate finishes
			// without waiting for the user's answer.
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, 1);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.context_menu, menu);
		// Returning true makes the inflated menu visible.
		return true;
	}

	/*
	 * Event Handling for Individual menu items on click
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{

		if (item.getItemId() == R.id.settings)
		{
			startActivity(new Intent(this, SettingsActivity.class));
			return true;
		}
		if (item.getItemId() == R.id.about)
		{
			new AboutDlg().showDlg(this);
			return true;
		}
		// After opening the help page there is no early return, so the superclass result is what
		// gets returned.
		if (item.getItemId() == R.id.help)
		{
			goToUrl ( "http://www.tuner-docs.example/DalnoDor.shtml");
		}

		return super.onOptionsItemSelected(item);
	}	

	/**
	 * Any exception from startActivity, such as no app handling the URI, propagates to the caller.
	 */
	protected void goToUrl (String url) 
	{
	    Uri uri = Uri.parse(url);
	    startActivity(new Intent(Intent.ACTION_VIEW, uri));
	}
}
