/*
 * Holds a fixed set of instrument definitions, each with a display name, internal name, id, icon
 * and key list, and starts the instrument screen for one of them. The constructor fills the list
 * and then lets every definition load its stored settings; readSettings and saveSettings pass the
 * Context on to each definition. Both public startInstrument methods find a definition, one by
 * name and one by id, and hand it to the private one. That method sends the display name and the
 * key list, with repeated keys dropped, to UserDefinedInstrument. The list is owned here and
 * returned by reference, so cleanup also empties what callers of getInstrumentDefinitionList hold.
 */
package dalnodor.library;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

// Klasse, die Liste der Instrumente da, aus der Attribute übernommen werden können,
// und mit denen man ein Instrumente starten kann
public class InstrumentDefinitionList
{
	/**
	 * initInstrumentDefinitionList assigns ids 0 to 13 in list order, so each id equals its index,
	 * and getInstrumentDefinitionByID uses that for a direct lookup.
	 */
	private final ArrayList<InstrumentDefinition>	m_instrumentList	= new ArrayList<InstrumentDefinition>();

	//--- Objekt von außen bei Bedarf explizit erstellen ---  
	public InstrumentDefinitionList(Context p_Context)
	{
		initInstrumentDefinitionList(p_Context);
	}
	//--- Objekt bei Bedarf explizit aufräumen ---
	public void cleanup()
	{
		// Afterwards lookups return null and both startInstrument methods start nothing, until a
		// new list is built.
		m_instrumentList.clear();
	}

	//--- Hole die Liste aller Instrumente ---
	public ArrayList<InstrumentDefinition> getInstrumentDefinitionList()
	{
		return m_instrumentList;
	}

	//--- Hole nur ein einzelnes Instrument mit gegebener ID ---
	public InstrumentDefinition getInstrumentDefinitionByID(int p_instrumentId)
	{
		// Erst einmal versuchen, direkt über Id Index den Eintrag zu finden:
		if ( p_instrumentId >= 0 && p_instrumentId < m_instrumentList.size() )
		{
			// Example: id 3 returns the entry at index 3, whose id is 3; negative ids and ids of
			// 14 or more skip this block and return null.
			if ( m_instrumentList.get(p_instrumentId).m_instrumentId == p_instrumentId )
				return m_instrumentList.get(p_instrumentId);
			// Ansonsten wird jetzt gesucht:
			for ( int i=0; i<m_instrumentList.size(); i++ )
			{
				if ( m_instrumentList.get(p_instrumentId).m_instrumentId == p_instrumentId )
					return m_instrumentList.get(p_instrumentId);
			}
		}
		return null;
	}

	// do the reading and saving of the settings for all instruments
	public void readSettings(Context p_Context)
	{
		// Each definition reads its own stored settings. This runs once at construction and again
		// on every button update in DalnoDorActivity.
		for ( int i=0; i<m_instrumentList.size(); i++ )
		{
			m_instrumentList.get(i).readSettings(p_Context);
		}
	}
	/**
	 * Counterpart of readSettings; each definition stores its own values.
	 */
	public void saveSettings(Context p_Context)
	{
		for ( int i=0; i<m_instrumentList.size(); i++ )
		{
			m_instrumentList.get(i).saveSettings(p_Context);
		}
	}
	

	//--- Make method available to call instrument by its internal or display name ---
	public void startInstrument(String p_sInstrumentDescription, Context p_Context)
	{
		for ( int i=0; i<m_instrumentList.size(); i++ )
		{
			// Matches the internal name, such as "GuitarTuner", or the localized display name, so
			// a stored start screen works with either; the first match wins and no match starts
			// nothing.
			if ( p_sInstrumentDescription.equals(m_instrumentList.get(i).m_instrumentInternalName) ||
				 p_sInstrumentDescription.equals(m_instrumentList.get(i).m_instrumentDisplayName) )
			{
				startInstrument(m_instrumentList.get(i), p_Context);
				return;
			}
		}
	}
	//--- Make method available to call instrument by its ID ---
	public void startInstrument(int p_instrumentId, Context p_Context)
	{
		for ( int i=0; i<m_instrumentList.size(); i++ )
		{				
			// A linear scan over the ids, so it does not depend on ids matching positions.
			if ( p_instrumentId == m_instrumentList.get(i).m_instrumentId )
			{
				startInstrument(m_instrumentList.get(i), p_Context);
				return;
			}
		}
	}

	private static void startInstrument(InstrumentDefinition p_instrumentDefinition, Context p_Context)
	{
		// Every instrument opens the same UserDefinedInstrument screen; only the bundle contents
		// tell them apart.
		Intent	l_intent = new Intent( p_Context, UserDefinedInstrument.class );
	    	
		//--- Parameters for the instrument are transported using the instrument-bundle structure ---
		Bundle	l_instrumentBundle = new Bundle();
		l_instrumentBundle.putString( "instrumentName", p_instrumentDefinition.m_instrumentDisplayName );
		ArrayList<Integer> l_keyList = new ArrayList<Integer>();
		for ( int i=0; i<p_instrumentDefinition.m_keyList.size(); i++ )
		{
			// Keeps only the first occurrence of each key and their original order; for example,
			// keys 44, 44, 49 become 44, 49 in the bundle.
			boolean	l_bFound = false;
			for ( int i_dest=0; i_dest<l_keyList.size() && !l_bFound; i_dest++ )
			{
				if ( l_keyList.get(i_dest) == p_instrumentDefinition.m_keyList.get(i) )
					l_bFound = true;
			}
			if ( !l_bFound )
				l_keyList.add(p_instrumentDefinition.m_keyList.get(i));
		}
		// The receiver gets the keys in definition order, without repeats, under "keyList" and the
		// display name under "instrumentName".
		l_instrumentBundle.putIntegerArrayList( "keyList", l_keyList );
		l_intent.putExtras(l_instrumentBundle);
		
		p_Context.startActivity( l_intent );
	}

	private void initInstrumentDefinitionList(Context p_Context)
	{
		// All known instruments are defined here, afterwards their settings are read
		//---------------------------------------------------
	    //--- Prepare informations about user defined guitar: ---
		ArrayList<Integer>	l_keyList = new ArrayList<Integer>(6);
		// Keys are stored in the order given, and both the caption and the bundle keep that order.
		l_keyList.add( 20 );
	    l_keyList.add( 25 );
	    l_keyList.add( 30 );
	    l_keyList.add( 35 );
	    l_keyList.add( 39 );
	    l_keyList.add( 44 );
	    // The third argument is the instrument id and equals the entry's list position; it is also
	    // the view id of its button on the start screen.
	    m_instrumentList.add( new InstrumentDefinition( p_Context.getResources().getString(R.string.sGuitarTuner),
	    										        "GuitarTuner", 
	    										        0,
	    										        R.drawable.guitar_button,
	    										        l_keyList, true));

	    //---------------------------------------------------
	    //--- And so on: DEFINITION of most common instruments: ---
	    //---------------------------------------------------
	    l_keyList = new ArrayList<Integer>(4);
	    // Each key is 7 higher than the one before, as in the viola and cello lists that follow.
	    l_keyList.add( 35 );
	    l_keyList.add( 42 );
	    l_keyList.add( 49 );
	    l_keyList.add( 56 );
	    m_instrumentList.add( new InstrumentDefinition( p_Context.getResources().getString(R.string.sViolinTuner),
	    											    "ViolinTuner", 
	    											    1,
	    											    R.drawable.violine_button,
	    											    l_keyList, true));

	    //---------------------------------------------------
	    l_keyList = new ArrayList<Integer>(4);
	    // Shares three of its four values with the violin list, shifted down by one position.
	    l_keyList.add( 28 );
	    l_keyList.add( 35 );
	    l_keyList.add( 42 );
	    l_keyList.add( 49 );
	    m_instrumentList.add( new InstrumentDefinition( p_Context.getResources().getString(R.string.sViolaTuner),
	    											    "ViolaTuner",
	    											    2,
	    											    R.drawable.viola_button,
	    											    l_keyList, true));

	    //---------------------------------------------------
	    l_keyList = new ArrayList<Integer>(4);
	    // Same 7-step spacing, starting at 16.
	    l_keyList.add( 16 );
	    l_keyList.add( 23 );
	    l_keyList.add( 30 );
	    l_keyList.add( 37 );
	    m_instrumentList.add( new InstrumentDefinition( p_Context.getResources().getString(R.string.sCelloTuner),
	    											    "CelloTuner", 
	    											    3,
	    											    R.drawable.cello_button,
	    											    l_keyList, true));
	    //---------------------------------------------------
	    l_keyList = new ArrayList<Integer>(5);
	    // Steps of 5, unlike the guitar list, which has one step of 4 between 35 and 39.
	    l_keyList.add( 3 );
	    l_keyList.add( 8 );
	    l_keyList.add( 13 );
	    l_keyList.add( 18 );
	    l_keyList.add( 23 );
	    m_instrumentList.add( new InstrumentDefinition( p_Context.getResources().getString(R.string.sBassTuner),
	    											    "BassTuner",
	    											    4,
	    											    R.drawable.bass_button,
	    											    l_keyList, true));
	    //---------------------------------------------------
	    l_keyList = new ArrayList<Integer>(4);
	    // Not ascending: 47 comes first, so the caption and the bundle both begin with it.
	    l_keyList.add( 47 );
	    l_keyList.add( 40 );
	    l_keyList.add( 44 );
	    l_keyList.add( 49 );
	    m_instrumentList.add( new InstrumentDefinition( p_Context.getResources().getString(R.string.sUkuleleTuner),
	    											    "UkuleleTuner",
	    											    5,
	    											    R.drawable.ukulele_button,
	    											    l_keyList, true));
	    //---------------------------------------------------
	    l_keyList = new ArrayList<Integer>(8);
	    // Keys 37 and 42 occur twice: the start screen caption lists all eight entries, while the
	    // bundle sent by startInstrument holds six keys.
	    l_keyList.add( 28 );
	    l_keyList.add( 40 );
	    l_keyList.add( 33 );
	    l_keyList.add( 45 );
	    l_keyList.add( 37 );
	    l_keyList.add( 37 );
	    l_keyList.add( 42 );
	    l_keyList.add( 42 );
	    // The last argument is false for this entry and every later one, and true for the six
	    // entries before it.
	    m_instrumentList.add( new InstrumentDefinition( p_Context.getResources().getString(R.string.sBouzouki),
	    											    "BouzoukiTuner",
	    											    6,
	    											    R.drawable.bouzouki_button,
	    											    l_keyList, false));
	    //---------------------------------------------------
	    l_keyList = new ArrayList<Integer>(3);
	    // The caption lists three keys; the bundle holds only 44 and 49.
	    l_keyList.add( 44 );
	    l_keyList.add( 44 );
	    l_keyList.add( 49 );
	    m_instrumentList.add( new InstrumentDefinition( p_Context.getResources().getString(R.string.sBalalaikaPrima),
	    											    "BalalaikaPrimaTuner",
	    											    7,
	    											    R.drawable.balalaika_prima_button,
	    											    l_keyList, false));
	    //---------------------------------------------------
	    l_keyList = new ArrayList<Integer>(3);
	    // Same pattern as the entry before, 12 lower: the bundle holds 32 and 37.
	    l_keyList.add( 32 );
	    l_keyList.add( 32 );
	    l_keyList.add( 37 );
	    m_instrumentList.add( new InstrumentDefinition( p_Context.getResources().getString(R.string.sBalalaikaAlto),
	    											    "BalalaikaAltoTuner",
	    											    8,
	    											    R.drawable.balalaika_alt_button,
	    				 							    l_keyList, false));
	    //---------------------------------------------------
	    l_keyList = new ArrayList<Integer>(3);
	    // Same three values as the first three guitar keys, with no repeats.
	    l_keyList.add( 20 );
	    l_keyList.add( 25 );
	    l_keyList.add( 30 );
	    m_instrumentList.add( new InstrumentDefinition( p_Context.getResources().getString(R.string.sBalalaikaBass),
	    											    "BalalaikaBassTuner",
	    											    9,
	    											    R.drawable.balalaika_bass_button,
	    				 							    l_keyList, false));
	    //---------------------------------------------------
	    l_keyList = new ArrayList<Integer>(3);
	    // Steps of 5; the values equal the second to fourth bass keys.
	    l_keyList.add( 8 );
	    l_keyList.add( 13 );
	    l_keyList.add( 18 );
	    m_instrumentList.add( new InstrumentDefinition( p_Context.getResources().getString(R.string.sBalalaikaContrabass),
	    											    "BalalaikaContraBassTuner",
	    											    10,
	    											    R.drawable.balalaika_contrabass_button,
	    				 							    l_keyList, false));
	    //---------------------------------------------------
	    l_keyList = new ArrayList<Integer>(8);
	    // Every key is doubled, so the bundle gets 40, 47, 54, 61 while the caption lists eight
	    // entries.
	    l_keyList.add( 40 );
	    l_keyList.add( 40 );
	    l_keyList.add( 47 );
	    l_keyList.add( 47 );
	    l_keyList.add( 54 );
	    l_keyList.add( 54 );
	    l_keyList.add( 61 );
	    l_keyList.add( 61 );
	    m_instrumentList.add( new InstrumentDefinition( p_Context.getResources().getString(R.string.sMandolinPiccolo),
	    											    "MandolinPiccoloTuner",
	    											    11,
	    											    R.drawable.mandolin_piccolo_button,
	    				 							    l_keyList, false));
	    //---------------------------------------------------
	    l_keyList = new ArrayList<Integer>(8);
	    // After duplicates are dropped, the bundle matches the violin keys 35, 42, 49, 56.
	    l_keyList.add( 35 );
	    l_keyList.add( 35 );
	    l_keyList.add( 42 );
	    l_keyList.add( 42 );
	    l_keyList.add( 49 );
	    l_keyList.add( 49 );
	    l_keyList.add( 56 );
	    l_keyList.add( 56 );
	    m_instrumentList.add( new InstrumentDefinition( p_Context.getResources().getString(R.string.sMandolin),
	    											    "MandolinTuner",
	    											    12,
	    											    R.drawable.mandolin_button,
	    				 							    l_keyList, false));
	    //---------------------------------------------------
	    l_keyList = new ArrayList<Integer>(8);
	    // Pairs again, 12 below the mandolin list; the bundle gets 23, 30, 37, 44.
	    l_keyList.add( 23 );
	    l_keyList.add( 23 );
	    l_keyList.add( 30 );
	    l_keyList.add( 30 );
	    l_keyList.add( 37 );
	    l_keyList.add( 37 );
	    l_keyList.add( 44 );
	    l_keyList.add( 44 );
	    m_instrumentList.add( new InstrumentDefinition( p_Context.getResources().getString(R.string.sMandolinOctave),
	    											    "MandolinOctaveTuner",
	    											    13,
	    											    R.drawable.mandolin_octave_button,
	    				 							    l_keyList, false));
	    // To get all actual settings, call for all instruments in the list:
	    readSettings(p_Context);
	}
}
