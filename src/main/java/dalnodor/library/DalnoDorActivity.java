/*
 * Shows the start screen: buttons for the instruments on the favorite page, a button that opens
 * the piano tuner, and a settings button that opens the options menu. onCreate builds the keyboard
 * model and the instrument list, and it may jump straight to the stored start screen. onStart
 * rebuilds the list if needed and calls updateButtons, which matches the buttons in m_TunerList
 * and m_vDalnoDor to each definition's m_bFavoritePage and m_bCreated flags. onStop tears the list
 * and the buttons down again, so each start rebuilds the buttons from the stored settings. All
 * preferences come from the private "DalnoDorSettings" store.
 */
package dalnodor.library;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Vector;

public class DalnoDorActivity extends ActivityBase
{
	/**
	 * Set in onCreate, rebuilt in onStart when null and set to null in onStop, so it is null only
	 * between onStop and the next onStart.
	 */
	private InstrumentDefinitionList	m_instrumentDefinitionList	= null;

	/**
	 * Used here only to format key names and octaves for the captions and to supply the tempering
	 * and stretching strings; updateButtons resets its note format on every call.
	 */
	private EqualTemperament			m_keyboard					= null;

	private View                        m_settingsButton			= null;

	/**
	 * Tuner buttons in the same order as they sit in m_TunerList after its first child;
	 * updateButtons finds a button by this position.
	 */
	private Vector<TunerButton>			m_vDalnoDor			= new Vector<TunerButton>();

	//--- container holding the tuner buttons ---
	LinearLayout						m_TunerList					= null;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Must exist before setFreeVersionInfo, which reads its selected tempering and stretching.
		m_keyboard = new EqualTemperament(DalnoDorActivity.this, 440.0, TuningTables.eTempering.EqualTempered);

		setContentView(R.layout.main);

		// In free versions, every create writes the keyboard's current tempering and stretching
		// over the stored values; PianoTunerActivity reads these keys in updateTempering and
		// updateStretching.
		if ( !m_bProVersion )
			setFreeVersionInfo();
		
		View buttonPiano = findViewById(R.id.buttonPianoTuner);
		buttonPiano.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				v.getContext().startActivity(new Intent(v.getContext(), PianoTunerActivity.class));
			}
		});

		// Liste mit allen Instrumenten initialisieren
		m_instrumentDefinitionList = new InstrumentDefinitionList(this);

		m_TunerList = (LinearLayout) findViewById(R.id.tunerList);

		m_settingsButton = findViewById(R.id.settingsButton);
		if ( m_settingsButton!=null )
		{
			m_settingsButton.setOnClickListener( new View.OnClickListener()
			{
				public void onClick(View p_Param)
				{
					openOptionsMenu();
				}
			});
		}
		// The stored start screen is opened only when AppRater.app_launched returns false.
		if ( AppRater.app_launched(this) == false ) 
			startSelectedScreen();
	}

	private void setFreeVersionInfo()
	{
		// For free versions the current tempering and stretching are stored in the settings:
		SharedPreferences.Editor editValues = getSharedPreferences("DalnoDorSettings", Context.MODE_PRIVATE).edit();
	    editValues.putString("Tempering", m_keyboard.getSelectedTempering_String());
	    editValues.putString("Stretching", m_keyboard.getSelectedStretching_String());
	    // commit writes synchronously, so the values are stored before the next activity reads
	    // them.
	    editValues.commit();
	}

	@Override
	public void onStart()
	{
		super.onStart();

		//--- Recreate the instrument list if it was released in onStop ---
		if ( m_instrumentDefinitionList==null )
			m_instrumentDefinitionList = new InstrumentDefinitionList( this );

		//--- Update all Buttons in the list ---
		updateButtons();
	}
	
	@Override
	public void onStop()
	{
		super.onStop();

		// Cleanup released instruments list here...
		m_instrumentDefinitionList.cleanup();
		m_instrumentDefinitionList = null;
		
		// Icons are released and views removed; m_vDalnoDor is then empty.
		for ( int i=0; i<m_vDalnoDor.size(); i++ )
		{
			TunerButton	l_Button = m_vDalnoDor.get(i);
			// Drops the button's drawable before its view leaves the layout.
			l_Button.setIcon(null);
			m_TunerList.removeView(l_Button);
		}
		// Clearing after the loop keeps the indices stable while the loop walks the vector.
		m_vDalnoDor.clear();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu p_Menu)
	{
	    MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.context_menu, p_Menu);
	    return true;
	}
	
	private void updateButtons()
	{
		SharedPreferences settings		= getSharedPreferences("DalnoDorSettings", Context.MODE_PRIVATE);
		String			  sNoteNotation	= settings.getString("NoteNotation", "ABC (English)");

		// "German" or "AHC (German)" selects German, "DoReMi (Latin)" selects DoReMi, and any
		// other value, including the default, selects English.
		if ( sNoteNotation.equals("German") || sNoteNotation.equals("AHC (German)") )
			m_keyboard.setNoteFormat( EqualTemperament.noteFormat.German );
		else if ( sNoteNotation.equals("DoReMi (Latin)") )
			m_keyboard.setNoteFormat( EqualTemperament.noteFormat.DoReMi );
		else
			m_keyboard.setNoteFormat( EqualTemperament.noteFormat.English );

		// Rereads every definition's settings, so favorite flags and keys changed on other screens
		// take effect at each start.
		m_instrumentDefinitionList.readSettings(this);
		ArrayList<InstrumentDefinition>	l_instrumentList = m_instrumentDefinitionList.getInstrumentDefinitionList();

		// i_view counts favorite buttons so far. It is the index in m_vDalnoDor and, plus
		// one, the index in m_TunerList, whose first child stays in front of the tuner buttons.
		int	i_view=0;
		for ( int i_instrument=0; i_instrument<l_instrumentList.size(); i_instrument++ )
		{
			InstrumentDefinition	l_instrumentDefinition = l_instrumentList.get(i_instrument);
			if ( l_instrumentDefinition.m_bFavoritePage )
			{
				if ( !l_instrumentDefinition.m_bCreated )
				{
					TunerButton	l_Button = new TunerButton(this);
					l_Button.setCaption(l_instrumentDefinition.m_instrumentDisplayName);
					l_Button.setIcon(getResources().getDrawable(l_instrumentDefinition.m_instrumentIcon));
					l_Button.setId(l_instrumentDefinition.m_instrumentId);
					l_Button.setOnClickListener(new View.OnClickListener()
					{
						public void onClick(View v)
						{
							// Builds its own list rather than using m_instrumentDefinitionList,
							// which is null between onStop and onStart; the button id is the
							// instrument id, so startInstrument(int) finds the entry.
							InstrumentDefinitionList	instrumentList = new InstrumentDefinitionList(v.getContext());
							instrumentList.startInstrument(v.getId(), v.getContext());
						}
					});
					// Example: with instruments 0 and 2 on the favorite page, their buttons land
					// at layout indices 1 and 2 and at vector indices 0 and 1.
					m_TunerList.addView(l_Button, i_view+1);
					// Keep the vector in the same order as the views
					if ( i_view >= m_vDalnoDor.size() )
						m_vDalnoDor.add(l_Button);
					else
						m_vDalnoDor.insertElementAt(l_Button, i_view);
					l_instrumentDefinition.m_bCreated = true;
				}
				// Runs for new and existing buttons alike, so the key captions follow changes to
				// note format and keys.
				m_vDalnoDor.get(i_view).setKeyCaption(createDetailsForInstrument(l_instrumentDefinition));
				// Don't forget to increase count...
				i_view++;
			}
			else if ( l_instrumentDefinition.m_bCreated )
			{
				// A button that has left the favorite page sits at position i_view, because every
				// earlier created button has been counted; i_view is not increased, so the next
				// favorite takes this slot.
				TunerButton	l_Button = m_vDalnoDor.get(i_view);
				l_Button.setIcon(null);
				m_TunerList.removeView(l_Button);
				m_vDalnoDor.remove(i_view);
				l_instrumentDefinition.m_bCreated = false;
			}
		}
	}

	private void startSelectedScreen()
	{
		SharedPreferences settings		= getSharedPreferences("DalnoDorSettings", Context.MODE_PRIVATE);
		String			  sWhatScreen	= settings.getString("StartScreen", "TunerList");

		// Accepts both the fixed value and the localized chromatic tuner name; any other value
		// goes to startInstrument, which matches internal or display names and starts nothing when
		// none match.
		if ( sWhatScreen.equals("ChromaticTuner") ||
  		     sWhatScreen.equals(getResources().getString(R.string.sChromaticTuner)) )
		{
			startActivity( new Intent( this, PianoTunerActivity.class ) );
		}
		else
		{
			m_instrumentDefinitionList.startInstrument(sWhatScreen, this);
		}
	}

	/**
	 * For two keys the result is "(" plus the first key's name and octave, ", ", the second's name
	 * and octave, then ")"; an empty key list gives "()".
	 */
	private String createDetailsForInstrument(InstrumentDefinition p_instrument)
	{
		boolean	bFirst = true;
		String	l_Val = "(";
		for ( int i=0; i<p_instrument.m_keyList.size(); i++ )
		{
			if ( !bFirst )
				l_Val += ", ";
			l_Val += m_keyboard.getKeyString( p_instrument.m_keyList.get(i) );
			l_Val += m_keyboard.getOctaveString( p_instrument.m_keyList.get(i) );
			bFirst = false;
		}
		l_Val += ")";
		return l_Val;
	}
}
