/*
 * Builds a tuner screen for a custom instrument from intent extras, which give an instrument name
 * and one key number per string. onCreate sorts the keys ascending if needed, derives each
 * string's frequency as a ratio to 440 Hz, and sets the note notation before the parent activity's
 * onCreate runs.
 */
package dalnodor.library;

import android.os.Bundle;

import java.util.ArrayList;

public class UserDefinedInstrument extends StringTunerActivity {
    EqualTemperament m_keyboard = null;
    int [] m_keyNumbers = null;

    @Override
    protected void updateNoteFormat() {
        super.updateNoteFormat();
        // Both German spellings share one format, and any unrecognised notation falls back to
        // English.
        if (m_noteNotation.equals("German") || 
        	m_noteNotation.equals("AHC (German)")) {
            m_keyboard.setNoteFormat(EqualTemperament.noteFormat.German);
        } else if (m_noteNotation.equals("DoReMi (Latin)")) {
            m_keyboard.setNoteFormat(EqualTemperament.noteFormat.DoReMi);
        } else {
            m_keyboard.setNoteFormat(EqualTemperament.noteFormat.English);
        }
        updateStringNames();
    }

    @Override
    protected void updateStringNames() {
        // The buttons can still be null here, because onCreate reaches this method before
        // super.onCreate.
        if (m_StringButtons == null) return;
        for (int i = 0; i < m_stringNames.length; ++i) {
        	if (m_StringButtons[i] == null) continue;
	        m_StringButtons[i].m_bSelected = (i == m_selectedString);
	        m_StringButtons[i].setTone(m_keyboard.getKeyString(m_keyNumbers[i]));
	        m_StringButtons[i].setOctave(m_keyboard.getOctaveString(m_keyNumbers[i]));
	        m_StringButtons[i].postInvalidate();
        }    	
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	m_keyboard = new EqualTemperament(this, 440.0, TuningTables.eTempering.EqualTempered);
        m_instrumentName = getIntent().getStringExtra("instrumentName");
        ArrayList<Integer> keyList = (ArrayList<Integer>) 
        			(getIntent().getIntegerArrayListExtra("keyList")).clone();
        int numStrings = keyList.size();
        m_keyNumbers = new int[numStrings];

        boolean bAscendingOrder = true;
        // Keys are copied only up to the first descending key, but the unsorted branch rewrites
        // every entry anyway.
        for(int i = 0, k = 0; i < numStrings && bAscendingOrder; ++i) {
        	m_keyNumbers[i] = keyList.get(i);
		    if(keyList.get(i) < k) bAscendingOrder = false;
        	k = keyList.get(i); 
        }        
        if(!bAscendingOrder) {
        	// The keyboard is NOT entered in ascending order, just reorder it so it is.
        	m_stringOrder = new int[numStrings];
	        // This is a selection sort: 1000 sits above any expected key, and each picked key is
	        // overwritten with 1001 so it is skipped later. For keys [5,3], m_keyNumbers becomes
	        // [3,5] and m_stringOrder becomes [1,0].
	        for (int i = 0; i < numStrings; ++i)
	        {
	            int min = 1000;
	            int minindex = -1;
	            for (int j = 0; j < numStrings; ++j)
	            {
	                if (keyList.get(j) < min) {
	                    min = keyList.get(j);
	                    minindex = j;
	                }
	            }
	            m_stringOrder[minindex] = i;
	            m_keyNumbers[i] = keyList.get(minindex);
	            keyList.set(minindex, 1001);
	        }        	
        }

        m_stringFrequencyFactor = new double[m_keyNumbers.length];
        m_stringNames = new String[m_keyNumbers.length];
        for(int i = 0; i < m_keyNumbers.length; ++i) {
        	// A key that sounds at 440 Hz gets a factor of 1.0.
        	m_stringFrequencyFactor[i] = m_keyboard.getFrequency(m_keyNumbers[i]) / 440.0;
        }
        
        updateNoteFormat();
        super.onCreate(savedInstanceState);
    }
}
