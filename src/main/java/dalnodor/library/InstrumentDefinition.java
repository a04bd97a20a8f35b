/*
 * Keeps one instrument's names, id, icon, key list and flags. readSettings and saveSettings
 * persist whether the instrument is shown on the favorite page. They use the private
 * "DalnoDorSettings" preferences under the key internal name + "_used".
 */
package dalnodor.library;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;

//Holds one instrument definition
public class InstrumentDefinition
{
	public String m_instrumentDisplayName;
	public String m_instrumentInternalName;
	public Integer m_instrumentId;
	public int m_instrumentIcon;
	public ArrayList<Integer> m_keyList;
	public boolean m_bFavoritePage;
	public boolean m_bCreated;
	public boolean m_bFreeVersionIncluded;
	public int m_transpose;

	public InstrumentDefinition(
			String instrumentDisplayName,
			String instrumentInternalName,
			Integer instrumentId,
			int instrumentIcon,
			ArrayList<Integer> keyList,
			boolean bFreeVersionIncluded)
	{
		m_instrumentDisplayName = instrumentDisplayName;
		m_instrumentInternalName = instrumentInternalName;
		m_instrumentId = instrumentId;
		m_instrumentIcon = instrumentIcon;
		// The list is kept by reference, so changes made by the caller are visible here.
		m_keyList = keyList;
		// Stays true until readSettings replaces it with the stored value.
		m_bFavoritePage = true;
		m_bCreated = false;
		m_bFreeVersionIncluded = bFreeVersionIncluded;
		m_transpose = 0;
	}
	
	public void readSettings(Context context)
	{
		SharedPreferences settings = context.getSharedPreferences("DalnoDorSettings", Context.MODE_PRIVATE);
	    // With no saved value, the instrument is shown exactly when it is included in the free
	    // version.
	    m_bFavoritePage = settings.getBoolean(m_instrumentInternalName + "_used", m_bFreeVersionIncluded);
	}
	
	public void saveSettings(Context context)
	{
	 	SharedPreferences settings = context.getSharedPreferences("DalnoDorSettings", Context.MODE_PRIVATE);
		String sSettingInstrumentCurrentlyUsedInList = m_instrumentInternalName + "_used";
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(sSettingInstrumentCurrentlyUsedInList, m_bFavoritePage);
		// commit writes synchronously; its boolean success result is ignored.
		editor.commit();
	}
}
