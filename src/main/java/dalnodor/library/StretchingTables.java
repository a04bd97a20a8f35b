/*
 * Holds one cent offset per key, loaded from comma-separated raw resource files. Stretching names
 * exist in two parallel arrays, internal and localized display, matched by index, and lookups
 * accept either form. selectStretching picks a table and fills the 96-entry array through
 * readStretching, while getCent reads from it; choosing "off" or an unknown name zeroes the table.
 */
package dalnodor.library;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class StretchingTables 
{	
	/**
	 * One cent value per key number 0..95; getCent does no range check, so any other key number
	 * throws ArrayIndexOutOfBoundsException.
	 */
	double[] m_stretchingTable = new double[96];
	
	/**
	 * Index-aligned with the display names and resource IDs; index 0 is off.
	 */
	String[]	m_availableStretchingsInternal = {"off","soft","mean","strong"};
	String[]	m_availableStretchingsDisplay = new String[4];
	
	int[] m_stretchingResourceIDs = new int[4];
	
	/**
	 * The constructor sets this to the localized off label, while selectStretching sets internal
	 * names, so callers may see either form.
	 */
	String m_currentStretching = "off";
	
	StretchingTables(Context context)
	{
		m_currentStretching = context.getResources().getString(R.string.sOff);
		m_availableStretchingsDisplay[0] = context.getResources().getString(R.string.sOff);
		m_availableStretchingsDisplay[1] = context.getResources().getString(R.string.sSoft);
		m_availableStretchingsDisplay[2] = context.getResources().getString(R.string.sMean);
		m_availableStretchingsDisplay[3] = context.getResources().getString(R.string.sStrong);

		// "off" has no table resource
		m_stretchingResourceIDs[0] = 0;
		m_stretchingResourceIDs[1] = R.raw.soft_stretching;
		m_stretchingResourceIDs[2] = R.raw.mean_stretching;
		m_stretchingResourceIDs[3] = R.raw.strong_stretching;
		
		resetStretchingTable();
	}
	
	public double getCent(int keyNr)
	{		
		return m_stretchingTable[keyNr];
	}
	
	private void resetStretchingTable()
	{
		for(int i=0; i<m_stretchingTable.length; i++)
		{
			m_stretchingTable[i] = 0.0;
		}
	}
	
	public String getSelectedStretching()
	{
		return m_currentStretching;
	}
	
	public String[] getListOfAvailableStretchings()
	{
		return m_availableStretchingsDisplay;
	}
	
	public int getIndexOfStretching(String stretchingString)
	{
		for(int i=0; i<m_availableStretchingsDisplay.length; i++)
		{
			if(stretchingString.equals(m_availableStretchingsDisplay[i]))
			{
				return i;
			}
			
			if(m_availableStretchingsInternal[i].equals(stretchingString))
			{
				return i;
			}
		}
		
		// Unknown text maps to index 0, i.e. off.
		return 0;
	}
	
	public void selectStretching(String stretching, Context context)
	{
		// take Stretching at index 0 ("off")
		if(m_availableStretchingsDisplay[0].equals(stretching))
		{
			m_currentStretching = m_availableStretchingsInternal[0];
			resetStretchingTable();
			return;
		}
		
		if(m_availableStretchingsInternal[0].equals(stretching))
		{
			m_currentStretching = m_availableStretchingsInternal[0];
			resetStretchingTable();
			return;
		}
		
		// take stretching at given index
		for(int i=1; i<m_availableStretchingsDisplay.length; i++)
		{
			// Either name form selects the same index, e.g. "mean" or its localized label both
			// pick index 2 and R.raw.mean_stretching.
			if(stretching.equals(m_availableStretchingsDisplay[i])||m_availableStretchingsInternal[i].equals(stretching))
			{
				int resID = m_stretchingResourceIDs[i];
				if(resID==0)
				{
					resetStretchingTable();
					return;
				}
				
				// Set before loading, so after a failed read the name still reports this
				// stretching.
				m_currentStretching = m_availableStretchingsInternal[i];
				try 
				{
					if(!readStretching(resID, context))
					{
						Log.i("StretchingTables", "Resource File could not be opened!");
						resetStretchingTable();
					}
				}
				catch (IOException e) 
				{
					// An IOException leaves the table holding whatever rows were parsed before the
					// failure.
					e.printStackTrace();
				}
				return;
			}	
		}		
		
		// unknown stretching: fall back to "off"
		m_currentStretching = m_availableStretchingsInternal[0];
		resetStretchingTable();
	}
	
	private boolean readStretching(int resID, Context context) throws IOException
	{
		InputStream inputStream = context.getResources().openRawResource(resID);
		if(inputStream==null)
		{
			return false;
		}	
		
		BufferedReader inputReader = new BufferedReader(new InputStreamReader(inputStream));
		try
		{
			// Reads at most 96 lines; a shorter file leaves the later entries with their previous
			// values.
			for(int i=0; i<m_stretchingTable.length; i++) 
			{
				String read = inputReader.readLine();
				if(read==null)
				{
					break;
				}
			
				String[] splittedLine = read.split(",");
			
				// Only the first comma-separated field is used, e.g. "1.5,x" stores 1.5.
				m_stretchingTable[i]=Double.parseDouble(splittedLine[0]);
			}
		}
		finally
		{
			// Closing the reader also closes the underlying resource stream.
			inputReader.close();
		}
		
		return true;
	}
}
