/*
 * Drives the launcher screen through Robolectric. Each test starts DalnoDorActivity after
 * Helpers.store has written settings, then checks the instrument list, the screens its buttons and
 * menu open, the tuner-list dialog and the rating prompt. Started screens are not run:
 * shadowOf(...).getNextStartedActivity() returns the intent that would have started. Settings and
 * rating counters live in shared preferences, which a test writes before each start, so the order
 * of store calls and starts inside a test matters.
 */
package dalnodor.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest
{
	/**
	 * Holds the activity from the latest startApp call. Later steps need it as a context for
	 * views, or to read the intents it started, after startApp's return value was used inline.
	 */
	private DalnoDorActivity m_main;

	/** Starts the app with the microphone permission granted, as after the first start. */
	private DalnoDorActivity startApp()
	{
		// The grant must come before setup, because setup runs the activity's creation.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
		m_main = Robolectric.buildActivity(DalnoDorActivity.class).setup().get();
		return m_main;
	}

	@Test
	public void startShowsTheChromaticTunerThenTheSixFreeTuners()
	{
		// visibleTexts sorts by each view's top, so the expected list reads the screen top to
		// bottom: the header, the chromatic entry, then each free instrument's name followed by
		// its keys.
		List<String> texts = StartApp.visibleTexts(startApp().getWindow().getDecorView());
		assertEquals(Arrays.asList("Instrument Tuner", "Settings", "Chromatic Tuner",
			"Guitar", "(E2, A2, D3, G3, B3, E4)", "Violin", "(G3, D4, A4, E5)", "Viola", "(C3, G3, D4, A4)",
			"Cello", "(C2, G2, D3, A3)", "Bass", "(B0, E1, A1, D2, G2)", "Ukulele", "(G4, C4, E4, A4)"), texts);
	}

	@Test
	public void chromaticTunerEntryOpensThePianoTuner()
	{
		DalnoDorActivity main = startApp();
		main.findViewById(R.id.buttonPianoTuner).performClick();
		assertEquals(PianoTunerActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void storedNotationNamesTheKeysOnTheList()
	{
		// Latin notation numbers octaves one lower than scientific pitch, so the guitar's E2 reads
		// mi1. German notation marks low octaves by letter case and writes B as h, giving E, A, d,
		// g, h, e1 for the same strings.
		Helpers.store("NoteNotation", "DoReMi (Latin)");
		assertEquals("(mi1, la1, re2, so2, si2, mi3)", guitarKeys(startApp()));
		Helpers.store("NoteNotation", "AHC (German)");
		assertEquals("(E, A, d, g, h, e1)", guitarKeys(startApp()));

		// a tuner button inflated from a layout shows its keys as well
		TunerButton inflated = new TunerButton(m_main, Robolectric.buildAttributeSet().build());
		inflated.setKeyCaption("(E, A)");
		assertEquals("(E, A)", inflated.m_keysTextView.getText().toString());
	}

	private static String guitarKeys(DalnoDorActivity main)
	{
		// Child 0 of the tuner list is the chromatic tuner entry, so child 1 is the guitar, the
		// first instrument.
		TunerButton guitar = (TunerButton) ((LinearLayout) main.findViewById(R.id.tunerList)).getChildAt(1);
		return guitar.m_keysTextView.getText().toString();
	}

	@Test
	public void optionsMenuOpensSettingsAboutAndHelp()
	{
		DalnoDorActivity main = startApp();
		// Settings starts SettingsActivity, About shows a dialog rather than a new screen, and
		// Help starts an ACTION_VIEW intent for the documentation page.
		shadowOf(main).clickMenuItem(R.id.settings);
		assertEquals(SettingsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		shadowOf(main).clickMenuItem(R.id.about);
		Dialog about = ShadowDialog.getLatestDialog();
		assertTrue(about.isShowing());
		assertEquals("Instrument Tuner 1.88", shadowOf(about).getTitle());

		shadowOf(main).clickMenuItem(R.id.help);
		Intent help = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, help.getAction());
		assertEquals("http://www.tuner-docs.example/DalnoDor.shtml", help.getDataString());
	}

	@Test
	public void storedStartScreenOpensThatScreen()
	{
		// With no StartScreen stored, the app stays on its list and starts nothing. A stored
		// chromatic tuner opens PianoTunerActivity, and a stored instrument opens
		// UserDefinedInstrument with the name in the instrumentName extra.
		assertNull(shadowOf(startApp()).getNextStartedActivity());

		Helpers.store("StartScreen", "Chromatic Tuner");
		assertEquals(PianoTunerActivity.class.getName(), shadowOf(startApp()).getNextStartedActivity().getComponent().getClassName());

		Helpers.store("StartScreen", "Cello");
		Intent cello = shadowOf(startApp()).getNextStartedActivity();
		assertEquals(UserDefinedInstrument.class.getName(), cello.getComponent().getClassName());
		assertEquals("Cello", cello.getStringExtra("instrumentName"));
	}

	@Test
	public void tunerListDialogSavesTheTickedInstrumentsOnOk()
	{
		DalnoDorActivity main = startApp();
		new TunerListDlg().showDlg(main);
		Dialog dialog = ShadowDialog.getLatestDialog();
		LinearLayout rows = dialog.findViewById(R.id.tunerList);
		// The dialog lists 14 instruments and has no chromatic row. The first six are the free
		// ones, enabled and ticked, and the 8 Pro marks make up the other eight rows, so every
		// locked row is a Pro one.
		assertEquals(14, rows.getChildCount());
		int pro = 0;
		for (int i = 0; i < rows.getChildCount(); i++)
		{
			TunerSettingsButton row = (TunerSettingsButton) rows.getChildAt(i);
			boolean free = i < 6;
			assertEquals(free, row.isEnabled());
			assertEquals(free, row.isChecked());
			if (row.m_textView.getText().toString().endsWith(" [Pro]"))
				pro++;
		}
		assertEquals(8, pro);
		// Row 3 is the cello, so the clicks below untick it.
		assertEquals("(C2, G2, D3, A3)", ((TunerSettingsButton) rows.getChildAt(3)).m_keysTextView.getText().toString());

		// Cancel keeps the list as it was
		rows.getChildAt(3).performClick();
		dialog.findViewById(R.id.cancel).performClick();
		assertFalse(dialog.isShowing());
		// Cancel writes nothing, so the key is absent rather than false.
		assertFalse(settings().contains("CelloTuner_used"));

		new TunerListDlg().showDlg(main);
		dialog = ShadowDialog.getLatestDialog();
		rows = dialog.findViewById(R.id.tunerList);
		rows.getChildAt(3).performClick();
		dialog.findViewById(R.id.ok).performClick();
		// OK stores one flag per instrument, as these three show: false for the unticked cello,
		// true for a ticked free instrument, and false for a locked Pro row.
		assertFalse(settings().getBoolean("CelloTuner_used", true));
		assertTrue(settings().getBoolean("GuitarTuner_used", false));
		assertFalse(settings().getBoolean("MandolinTuner_used", true));

		// A new start builds the list without the cello, while the other instruments remain.
		List<String> texts = StartApp.visibleTexts(startApp().getWindow().getDecorView());
		assertFalse(texts.contains("Cello"));
		assertTrue(texts.contains("Bass"));
	}

	private static SharedPreferences settings()
	{
		return RuntimeEnvironment.getApplication().getSharedPreferences("DalnoDorSettings", 0);
	}

	/**
	 * Writes the launch count, and a first-launch time daysAgo days back, into the preferences the
	 * rating prompt reads. A day is 24*60*60*1000 = 86,400,000 ms, so 15 days is 1,296,000,000 ms.
	 * The preferences are returned so a test can read the flags the prompt sets.
	 */
	private static SharedPreferences rating(long launches, long daysAgo)
	{
		SharedPreferences rating = RuntimeEnvironment.getApplication().getSharedPreferences("Instrument Tuner_RATING", 0);
		rating.edit().putLong("launch_count", launches)
			.putLong("date_first_launch", System.currentTimeMillis() - daysAgo * 24 * 60 * 60 * 1000).commit();
		return rating;
	}

	private AlertDialog ratePromptAtStart()
	{
		// Clearing the shadow's record first keeps an alert from an earlier start from being taken
		// for this one. A dialog that exists but is not showing also counts as no prompt.
		ShadowAlertDialog.reset();
		startApp();
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		return prompt != null && prompt.isShowing() ? prompt : null;
	}

	@Test
	public void ratePromptComesOnTheTwentiethLaunchAfterTwoWeeksAndLaterAsksAgain()
	{
		// 18 launches after 30 days gives no prompt, and neither do 19 launches after 13 days. 19
		// earlier launches with the first one 15 days back do give one, so the twentieth launch
		// shows the prompt once two weeks have passed.
		rating(18, 30);
		assertNull(ratePromptAtStart());
		rating(19, 13);
		assertNull(ratePromptAtStart());

		SharedPreferences rating = rating(19, 15);
		AlertDialog prompt = ratePromptAtStart();
		assertEquals("Rate Instrument Tuner", shadowOf(prompt).getTitle());
		// The neutral button closes the prompt. Idling the main looper lets the click's posted
		// work finish. The very next start then has no prompt, and the one after shows it again.
		prompt.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(prompt.isShowing());
		assertNull(ratePromptAtStart());
		assertTrue(ratePromptAtStart() != null);

		// The last call's prompt was only checked for null, so it is fetched again to press its
		// negative button. That button sets dontshowagain, and later starts show no prompt.
		prompt = ShadowAlertDialog.getLatestAlertDialog();
		prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(rating.getBoolean("dontshowagain", false));
		assertNull(ratePromptAtStart());
	}

	@Test
	public void rateNowOpensTheStorePageAndStopsThePrompt()
	{
		SharedPreferences rating = rating(19, 15);
		AlertDialog prompt = ratePromptAtStart();
		// The positive button starts the store's market link and also sets dontshowagain.
		prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent store = shadowOf(m_main).getNextStartedActivity();
		assertEquals("market://details?id=instrument.tuner", store.getDataString());
		assertTrue(rating.getBoolean("dontshowagain", false));

		// with nothing that handles market links, the store's web page opens
		rating.edit().putBoolean("dontshowagain", false).commit();
		// The flag was cleared above, and the counters are written again, so this start shows the
		// prompt once more.
		rating(19, 15);
		prompt = ratePromptAtStart();
		Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=instrument.tuner"));
		// With activity checks on and only the web intent resolvable, the market link cannot
		// start. The app then falls back to the store's web page, which becomes the next started
		// intent.
		Helpers.browserOnly(m_main, web);
		prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(web.getDataString(), shadowOf(m_main).getNextStartedActivity().getDataString());
	}
}
