/*
 * Maps piano key numbers to target frequencies and note names. The equal-tempered pitch from A4
 * (key 49) is shifted by a cent offset per pitch class from the tuning table and per key from the
 * stretching table. updateFrequencies caches each key's frequency and its upper boundary, which
 * getKeyNumber searches from a starting index. The setters for concert pitch, temperament and
 * stretching recompute the caches; transposition and note format only change the strings.
 */
package dalnodor.library;

import android.content.Context;

public class EqualTemperament
{
	static final double base=1.0/Math.log10(2.0);
	
	
	String [] key_big = new String[12];
	String [] key_do_re_mi = new String[12];
	String [] key_small = new String[12];
	String [] key_eng = new String[12];

	private int m_transpose = 0;
	/**
	 * Index i holds getFrequency(i) and the boundary between key i and key i+1.
	 */
	private double[] m_keyFrequency = new double[88];
	private double[] m_keyFinder = new double[88];
	private double m_frequA4 = 440.0;
	private noteFormat m_noteFormat = noteFormat.DoReMi;
	private AudioAlgorithm m_AudioAlgorithm = new AudioAlgorithm();
	
	
	private TuningTables m_tuningTable = null;
	private StretchingTables m_stretchingTable = null;
	
	public EqualTemperament(Context context,double A4Frequency,TuningTables.eTempering tempering)
	{
		m_stretchingTable = new StretchingTables(context);
		m_tuningTable = new TuningTables(context,tempering);
		m_frequA4 = A4Frequency;
		
		key_big[0] = "C";key_big[1] = "C#";key_big[2] = "D";key_big[3] = "D#";key_big[4] = "E";key_big[5] = "F";
		key_big[6] = "F#";key_big[7] = "G";key_big[8] = "G#";key_big[9] = "A";key_big[10] = "A#";key_big[11] = "H";
		for(int i = 0; i < 11; i++)
			key_eng[i] = key_big[i];
		key_eng[11] = "B";
		key_small[0] = "c";key_small[1] = "c#";key_small[2] = "d";key_small[3] = "d#";key_small[4] = "e";key_small[5] = "f";
		key_small[6] = "f#";key_small[7] = "g";key_small[8] = "g#";key_small[9] = "a";key_small[10] = "a#";key_small[11] = "h";
		
		key_do_re_mi[0] = "do";key_do_re_mi[1] = "do#";key_do_re_mi[2] = "re";key_do_re_mi[3] = "re#";key_do_re_mi[4] = "mi";key_do_re_mi[5] = "fa";
		key_do_re_mi[6] = "fa#";key_do_re_mi[7] = "so";key_do_re_mi[8] = "so#";key_do_re_mi[9] = "la";key_do_re_mi[10] = "la#";key_do_re_mi[11] = "si";

		//first key "A" is at position 1!, the last key "C" is at position 88!
		updateFrequencies();
	}
	
	public void setNoteFormat(noteFormat new_format)
	{
		m_noteFormat = new_format;
	}
	
	/**
	 * Both arrays are cached, so this must rerun after any change to concert pitch, temperament or
	 * stretching.
	 */
	private void updateFrequencies()
	{
		for(int i=0; i<m_keyFrequency.length;i++)
		{
			m_keyFrequency[i]=getFrequency(i);
			// the finder boundary lies halfway (in cents) between this key and the next one;
			// their tuning indices are the ones getFrequency uses, (key + 11) % 12
			int prev = (i + 11) % 12;
			int next = i % 12;
			// A semitone of 100 cents plus the difference of both keys' offsets, halved; with all
			// offsets zero it is 50, so key 49 at 440 Hz gets a boundary near 452.9 Hz.
			double linterpolcents= (100.0-(m_tuningTable.getCent(prev)+m_stretchingTable.getCent(i))+(m_tuningTable.getCent(next)+m_stretchingTable.getCent(i+1)))/2.0;
			m_keyFinder[i]=m_AudioAlgorithm.calcFrequency(m_keyFrequency[i], linterpolcents); 			
		}
		
	}
	
	private double calcCent(double frequA,double frequB)
	{
		return Math.log10(frequA / frequB) * 1200.0 * base;
	}

    public double getFrequency(int keyNumber)
	{
			// Key 49 gives the concert pitch, key 61 twice it.
			double rtn = m_frequA4 * Math.pow(2.0,(keyNumber-49) / 12.0);
			// Key 49 reads tuning index 0, key 40 reads index 3.
			double cent = m_tuningTable.getCent((keyNumber + 11) % 12) + m_stretchingTable.getCent(keyNumber);
			return m_AudioAlgorithm.calcFrequency(rtn, cent);
	}
	
	/**
	 * Walks from start index a (which must not be negative) until m_keyFinder[a-1] <= frequency <=
	 * m_keyFinder[a], clamped to 0..87. For example, 445 Hz from a=49 stays at 49, because 445 is
	 * below 452.9 and above the boundary of about 427.5 Hz below it.
	 */
	public int getKeyNumber(double frequency, int a)
	{
		if(a >= m_keyFinder.length)
			a = m_keyFinder.length - 1;
		
		if(frequency > m_keyFinder[a])
		{
			while(a < (m_keyFinder.length - 1))
			{
				if(frequency > m_keyFinder[a])
					a++;
				else
					return a;
			}
			return a;
		}
		else
		{
			while(a > 0)
			{
				if(frequency < m_keyFinder[a - 1])
					a--;
				else
					return a;
			}
			return a;
		}
	}
	
	public String getKeyString(int keyNumber)
		{
			keyNumber += m_transpose;
			// A transposed key outside 1..88 yields an empty name.
			if ((keyNumber > 88) || (keyNumber<=0))
				return "";
			String key;
			// Key 49 gives 57 % 12 = 9, which is A; key 40 gives 0, which is C.
			final int pos = (keyNumber + 8) % 12;
			if(m_noteFormat == noteFormat.German)
			{
				// Octave numbers 0..2 use uppercase names and 3 or more use lowercase; the octave
				// number changes at each C.
				switch(getOctaveNumber(keyNumber))
				{
				case 0:
					key = key_big[pos];break;
				case 1:
					key = key_big[pos];break;
				case 2:
					key = key_big[pos];break;
				case 3:
					key = key_small[pos];break;
				case 4:
					key = key_small[pos];break;
				default:
					key = key_small[pos];break;
				}
			}
			else if(m_noteFormat == noteFormat.DoReMi)
			{
				
				key = key_do_re_mi[pos];
			}
			else
			{
				key = key_eng[pos];
			}
			return key;
		}
	
		private int getOctaveNumber(int keyNumber)
		{
			// Key 1 gives 0, key 4 gives 1, key 40 gives 4.
			return (keyNumber + 8) / 12;
		}
		
		public String getOctaveString(int keyNumber)
		{
			keyNumber += m_transpose;
			String octave = "";
			if(m_noteFormat == noteFormat.German)
			{
				// Octave 0 shows "2", octave 1 shows "1", octaves 2 and 3 show no number, and
				// higher ones subtract 3, so key 40 shows "1".
				switch(getOctaveNumber(keyNumber))
				{
				case 1:
					octave = "1";break;
				case 2:
				case 3:
					break;
				case 0:
					octave = "2";break;
				default:
					octave = "" + (getOctaveNumber(keyNumber) - 3);break;	
				}
			}
			else if(m_noteFormat == noteFormat.DoReMi)
			{
				octave = "" + (getOctaveNumber(keyNumber) - 1);
			}
			else
			{
				// English uses the raw octave number, so key 49 shows "4".
				octave = "" + (getOctaveNumber(keyNumber));
			}
			return octave;
		}
	
	public void setTransposing(int transpose)
	{
		m_transpose =transpose;
	}
	
	//The concert-pitch frequency, default is 440.
	public void setConcertPitchFrequency(double frequA4)
	{
		m_frequA4=frequA4;
		updateFrequencies();
	}

	public void selectTempering(TuningTables.eTempering which)
	{
		m_tuningTable.selectTable(which);
		updateFrequencies();
	}
	
	public void selectTempering(String which)
	{
		// The name is resolved to an enum value by the tuning table before it is selected.
		TuningTables.eTempering temper = m_tuningTable.getEnumValue(which);
		m_tuningTable.selectTable(temper);
		updateFrequencies();
	}
	
	public String getSelectedTempering_String()
	{
		return m_tuningTable.getName(m_tuningTable.getSelectedTempering());
	}
	
	public String [] getAvailableTunings ()
	{
		return m_tuningTable.getAvailableTunings();
	}
	
	public String [] getListOfAvailableStretchings ()
	{
		return m_stretchingTable.getListOfAvailableStretchings();
	}
	
	public int getIndexOfStretching (String name)
	{
		return m_stretchingTable.getIndexOfStretching(name);
	}
	
	public String getSelectedStretching_String(){
		
		return m_stretchingTable.getSelectedStretching();
	}

	public void selectStretching(String name, Context context){
		m_stretchingTable.selectStretching(name, context);
		updateFrequencies();
	}
	
	public enum noteFormat {
		German, English, DoReMi
	}
}
