/*
 * Opens SettingsActivity under Robolectric with preferences written beforehand. Tests check that
 * spinners show and store settings and that Pro-only rows stay locked and open the about dialog.
 * They also check that the concert pitch dialog steps, cancels, reads the microphone and stores
 * only on OK. Spinner selections and dialog clicks post work to the main looper, so the helpers
 * idle it before anything is read back.
 */
package dalnodor.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest
{
	private SettingsActivity open()
	{
		return Robolectric.buildActivity(SettingsActivity.class).setup().get();
	}

	@After
	public void tearDown()
	{
		// Stops the tone source that the microphone test starts, so it cannot carry over into
		// later tests.
		ToneSource.stop();
	}

	private static SharedPreferences settings()
	{
		return RuntimeEnvironment.getApplication().getSharedPreferences("DalnoDorSettings", 0);
	}

	private static String text(Object view)
	{
		return ((TextView) view).getText().toString();
	}

	private static String selected(SettingsActivity activity, int spinnerId)
	{
		// The selected item is the spinner's entry text, which can differ in case from the stored
		// value: the stored "strong" shows as Strong.
		return ((Spinner) activity.findViewById(spinnerId)).getSelectedItem().toString();
	}

	@Test
	public void spinnersShowTheStoredSettingsAndStoreTheChoice()
	{
		Helpers.store("NoteNotation", "DoReMi (Latin)");
		Helpers.store("ScaleRange", "150");
		Helpers.store("StartScreen", "Violin");
		Helpers.store("Tempering", "Meantone");
		Helpers.store("Stretching", "strong");
		Helpers.store("ConcertPitchFrequency_mHz", 441500);
		SettingsActivity activity = open();
		assertEquals("DoReMi (Latin)", selected(activity, R.id.note_spinner));
		assertEquals("150", selected(activity, R.id.scale_spinner));
		assertEquals("Violin", selected(activity, R.id.start_page_spinner));
		assertEquals("Meantone", selected(activity, R.id.temperingSpinner));
		assertEquals("Strong", selected(activity, R.id.stretchingSpinner));
		// The stored 441500 mHz shows as 441.5 Hz.
		assertEquals("441.5 Hz", text(activity.findViewById(R.id.concerPitchValue)));
		// tuner list, chromatic tuner and the six free instruments
		assertEquals(8, ((Spinner) activity.findViewById(R.id.start_page_spinner)).getCount());

		((Spinner) activity.findViewById(R.id.note_spinner)).setSelection(0);
		((Spinner) activity.findViewById(R.id.start_page_spinner)).setSelection(1);
		// Idling runs the selection listeners so both choices are written: notation item 0 is AHC
		// (German) and start page item 1 is Chromatic Tuner.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("AHC (German)", settings().getString("NoteNotation", null));
		assertEquals("Chromatic Tuner", settings().getString("StartScreen", null));
	}

	@Test
	public void proOnlySettingsAreLockedAndOpenTheAboutDialog()
	{
		SettingsActivity activity = open();
		assertEquals("[Pro] Scale range", text(activity.findViewById(R.id.scale_edit1)));
		assertEquals("[Pro] Tempering", text(activity.findViewById(R.id.temperingEdit)));
		assertEquals("[Pro] Stretching", text(activity.findViewById(R.id.stretchingEdit)));
		assertEquals("[Pro] Add or remove tuners", text(activity.findViewById(R.id.AddRemoveTunersEdit)));
		// Of the four spinners checked here, only note notation stays enabled without Pro.
		assertFalse(activity.findViewById(R.id.scale_spinner).isEnabled());
		assertFalse(activity.findViewById(R.id.temperingSpinner).isEnabled());
		assertFalse(activity.findViewById(R.id.stretchingSpinner).isEnabled());
		assertTrue(activity.findViewById(R.id.note_spinner).isEnabled());

		for (int row : new int[] {R.id.scale_button, R.id.temperingButton, R.id.stretchingButton, R.id.ConfigureTunerListButton})
		{
			// The record is reset before each click so the dialog read belongs to this row.
			ShadowDialog.reset();
			activity.findViewById(row).performClick();
			assertEquals("Instrument Tuner 1.88", shadowOf(ShadowDialog.getLatestDialog()).getTitle());
		}

		RoboMenu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		// In the options menu, the first item is disabled and the second enabled.
		assertFalse(menu.getItem(0).isEnabled());
		assertTrue(menu.getItem(1).isEnabled());
	}

	private static Dialog openConcertPitchDialog(SettingsActivity activity)
	{
		activity.findViewById(R.id.concertPitchFrequButton).performClick();
		return ShadowDialog.getLatestDialog();
	}

	private static void click(Dialog dialog, int id, int times)
	{
		for (int i = 0; i < times; i++)
			dialog.findViewById(id).performClick();
		// Idling after the clicks lets the posted text updates finish before the caller reads
		// them.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void concertPitchDialogStepsAndStoresOnOkOnly()
	{
		SettingsActivity activity = open();
		Dialog dialog = openConcertPitchDialog(activity);
		assertEquals("440.0", text(dialog.findViewById(R.id.DefaultValueText)));
		// rightButton2 and leftButton2 step by 1 Hz, and rightButton1 and leftButton1 by 0.1 Hz.
		// So 440 + 3 - 1 + 0.2 - 0.1 = 442.1, which is 1200*log2(442.1/440), about 8.2 cent.
		click(dialog, R.id.rightButton2, 3);
		click(dialog, R.id.leftButton2, 1);
		click(dialog, R.id.rightButton1, 2);
		click(dialog, R.id.leftButton1, 1);
		assertEquals("442.1", text(dialog.findViewById(R.id.AdjustedValueText)));
		assertEquals("8.2", text(dialog.findViewById(R.id.CentText)));
		click(dialog, R.id.cancel, 1);
		assertFalse(dialog.isShowing());
		// Cancel stores nothing, and the row still shows 440.0 Hz.
		assertFalse(settings().contains("ConcertPitchFrequency_mHz"));
		assertEquals("440.0 Hz", text(activity.findViewById(R.id.concerPitchValue)));

		// The reopened dialog starts again from 440.0. Two 1 Hz steps give 442.0, about 7.9 cent,
		// and OK stores it in mHz as 442000.
		dialog = openConcertPitchDialog(activity);
		click(dialog, R.id.rightButton2, 2);
		assertEquals("7.9", text(dialog.findViewById(R.id.CentText)));
		click(dialog, R.id.ok, 1);
		assertFalse(dialog.isShowing());
		assertEquals(442000, settings().getInt("ConcertPitchFrequency_mHz", 0));
		assertEquals("442.0 Hz", text(activity.findViewById(R.id.concerPitchValue)));
	}

	@Test
	public void concertPitchDialogTakesThePitchFromTheMicrophone()
	{
		// The tone plays at 443.05 Hz; the dialog is expected to show 443.0, and the stored value
		// must lie within 100 mHz of 443000.
		ToneSource.play(443.05);
		SettingsActivity activity = open();
		Dialog dialog = openConcertPitchDialog(activity);
		click(dialog, R.id.microButton, 1);
		Helpers.waitFor("443 Hz from the microphone", () -> text(dialog.findViewById(R.id.AdjustedValueText)).equals("443.0"));
		// A second press turns the microphone off before OK.
		click(dialog, R.id.microButton, 1);
		click(dialog, R.id.ok, 1);
		assertEquals(443000, settings().getInt("ConcertPitchFrequency_mHz", 0), 100);
	}

	@Test
	public void aboutDialogOffersTheProAppFromTheStoreOrTheWeb()
	{
		SettingsActivity activity = open();
		// A locked row opens the about dialog, whose Pro button starts the store's market link for
		// the Pro app.
		activity.findViewById(R.id.ConfigureTunerListButton).performClick();
		Dialog about = ShadowDialog.getLatestDialog();
		about.findViewById(R.id.proVersion).performClick();
		assertEquals("market://details?id=instrument.tuner.pro", shadowOf(activity).getNextStartedActivity().getDataString());

		// with nothing that handles market links, the store's web page opens
		Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=instrument.tuner.pro"));
		// Once only the web intent resolves, the Pro button falls back to the store's web page.
		Helpers.browserOnly(activity, web);
		about.findViewById(R.id.proVersion).performClick();
		assertEquals(web.getDataString(), shadowOf(activity).getNextStartedActivity().getDataString());

		about.findViewById(R.id.ok).performClick();
		assertFalse(about.isShowing());
	}
}
