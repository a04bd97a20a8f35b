package dalnodor.library;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * The start: Robolectric, the host, creates, starts, resumes and shows the launcher screen, and
 * what it shows is printed, each visible text top to bottom. Run with mvn test -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp
{
	@Test
	public void start()
	{
		DalnoDorActivity activity = Robolectric.buildActivity(DalnoDorActivity.class).setup().get();
		for (String text : visibleTexts(activity.getWindow().getDecorView()))
			System.out.println(text);
	}

	/** The visible texts below view, sorted by their top on the screen. */
	static List<String> visibleTexts(View view)
	{
		List<TextView> views = new ArrayList<TextView>();
		collect(view, views);
		views.sort(Comparator.comparingInt(StartApp::top));
		List<String> texts = new ArrayList<String>();
		for (TextView textView : views)
			texts.add(textView.getText().toString());
		return texts;
	}

	private static int top(View view)
	{
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		return location[1];
	}

	private static void collect(View view, List<TextView> views)
	{
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			views.add((TextView) view);
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collect(((ViewGroup) view).getChildAt(i), views);
	}
}
