/*
 * Holds fifteen fixed 12-entry tables of cent deviations, one per temperament, together with their
 * display names, and lets callers select one table and read from it. The constructor fills the
 * name list and the tables, then selects the requested temperament. getCent reads whichever array
 * selectTable last pointed m_selectedTable at. Enum values, name indices and tables are matched by
 * hand in getEnumValue, getName and selectTable, so a new temperament needs the enum,
 * initTuningList, all three mappings and initTables extended together.
 */
package dalnodor.library;

import android.content.Context;

public class TuningTables {

	/**
	 * The order here matches name indices 0 to 14, but getEnumValue, getName and selectTable spell
	 * out every case instead of using ordinal().
	 */
	public enum eTempering {
		EqualTempered,
		Kirnberger3,
		Werckmeister3,
		Meantone,
		Pythagorean,
		Neidhard1724,
		Neidhard1729,
		Valotti,
		Silbermann,
		Bach_Barnes,
		Bach_Kellner,
		Rameau,
		Lambert,
		Bach_Lehmann_1722,
		Young_1800
	}
	
	/**
	 * Holds a reference to one of the arrays below, not a copy; it is null until selectTable runs
	 * and then reflects that array's contents.
	 */
	double[] m_selectedTable = null;
	
	/**
	 * Every table has 12 slots, indexed 0 to 11, and initTables writes every slot of every table.
	 */
	double[] m_equalTemperament = new double[12];
	double[] m_kirnberger3 = new double[12];
	double[] m_werckmeister3 = new double[12];
	double[] m_meantone = new double[12];
	double[] m_pythagorean = new double[12];
	double[] m_neidhard1724 = new double[12];
	double[] m_neidhard1729 = new double[12];
	double[] m_valotti = new double[12];
	double[] m_silbermann = new double[12];
	double[] m_bach_Barnes = new double[12];
	double[] m_bach_Kellner = new double[12];
	double[] m_rameau = new double[12];
	double[] m_lambert = new double[12];
	double[] m_bach_Lehmann_1722 = new double[12];
	double[] m_young_1800 = new double[12];

	eTempering m_selectedTempering;
	String[] m_availableTunings = null;
	
	/**
	 * getName and getEnumValue need m_availableTunings filled first. selectTable only stores a
	 * reference, so getCent sees the values initTables wrote into the same arrays.
	 */
	public TuningTables(Context context, eTempering selectedTable){
		initTuningList(context);
		initTables();
		selectTable(selectedTable);
	}

	/**
	 * The index must be 0 to 11, or ArrayIndexOutOfBoundsException is thrown. With Meantone
	 * selected, getCent(1) gives 17.5; after selectTable(Valotti) the same call gives 6.0.
	 */
	public double getCent(int index) {
		return m_selectedTable[index];
	}
	
	public eTempering getSelectedTempering(){
		return m_selectedTempering;
	}	
	
	/**
	 * Returns the internal array itself, so a caller writing into it changes the names getName and
	 * getEnumValue work with.
	 */
	public String[] getAvailableTunings(){
		return m_availableTunings;
	}

	/**
	 * Compares exactly and case-sensitively, in index order. A name that matches none of the 15
	 * entries falls back to EqualTempered: "Valotti" matches index 7 and returns Valotti, while
	 * "valotti" returns EqualTempered. A null name throws NullPointerException.
	 */
	public eTempering getEnumValue(String name) {
		
		// Index 0 comes from a string resource rather than a literal, so the matching name is
		// whatever that resource resolves to.
		if (name.equals(m_availableTunings[0]))
			return eTempering.EqualTempered;
		else if (name.equals(m_availableTunings[1]))
			return eTempering.Kirnberger3;
		else if (name.equals(m_availableTunings[2]))
			return eTempering.Werckmeister3;
		else if (name.equals(m_availableTunings[3]))
			return eTempering.Meantone;
		else if (name.equals(m_availableTunings[4]))
			return eTempering.Pythagorean;
		else if (name.equals(m_availableTunings[5]))
			return eTempering.Neidhard1724;
		else if (name.equals(m_availableTunings[6]))
			return eTempering.Neidhard1729;
		else if (name.equals(m_availableTunings[7]))
			return eTempering.Valotti;
		else if (name.equals(m_availableTunings[8]))
			return eTempering.Silbermann;
		else if (name.equals(m_availableTunings[9]))
			return eTempering.Bach_Barnes;
		else if (name.equals(m_availableTunings[10]))
			return eTempering.Bach_Kellner;
		else if (name.equals(m_availableTunings[11]))
			return eTempering.Rameau;
		else if (name.equals(m_availableTunings[12]))
			return eTempering.Lambert;
		else if (name.equals(m_availableTunings[13]))
			return eTempering.Bach_Lehmann_1722;
		else if (name.equals(m_availableTunings[14]))
			return eTempering.Young_1800;
		
		return eTempering.EqualTempered;
	}
	
	/**
	 * Inverse of getEnumValue: getEnumValue(getName(t)) returns t for every value as long as the
	 * 15 names stay distinct.
	 */
	public String getName(eTempering _tempering) {
		
		switch (_tempering)
		{
			case EqualTempered :
				return m_availableTunings[0];
				
			case Kirnberger3 :
				return m_availableTunings[1];
				
			case Werckmeister3 :
				return m_availableTunings[2];
				
			case Meantone :
				return m_availableTunings[3];
				
			case Pythagorean :
				return m_availableTunings[4];
				
			case Neidhard1724 :
				return m_availableTunings[5];
				
			case Neidhard1729 :
				return m_availableTunings[6];
				
			case Valotti :
				return m_availableTunings[7];
				
			case Silbermann :
				return m_availableTunings[8];
				
			case Bach_Barnes :
				return m_availableTunings[9];
				
			case Bach_Kellner :
				return m_availableTunings[10];
				
			case Rameau :
				return m_availableTunings[11];
				
			case Lambert :
				return m_availableTunings[12];
				
			case Bach_Lehmann_1722 :
				return m_availableTunings[13];
				
			case Young_1800 :
				return m_availableTunings[14];
		}
		
		// No enum value reaches this line, because each one returns above; a null argument throws
		// at the switch instead.
		return m_availableTunings[0];
	}

	/**
	 * Only index 0 is read from resources, and the other 14 names are fixed strings. Their
	 * positions must line up with the mappings in getEnumValue and getName.
	 */
	private void initTuningList(Context context){
		m_availableTunings = new String [15];
		
		m_availableTunings[0] = context.getResources().getString(R.string.sEqualTemp);
		m_availableTunings[1] = "Kirnberger 3";
		m_availableTunings[2] = "Werckmeister 3";
		m_availableTunings[3] = "Meantone";
		m_availableTunings[4] = "Pythagorean";
		m_availableTunings[5] = "Neidhard 1724";
		m_availableTunings[6] = "Neidhard 1729";
		m_availableTunings[7] = "Valotti";
		m_availableTunings[8] = "Silbermann";
		m_availableTunings[9] = "Bach Barnes";
		m_availableTunings[10] = "Bach Kellner";
		m_availableTunings[11] = "Rameau";
		m_availableTunings[12] = "Lambert";
		m_availableTunings[13] = "Bach Lehmann 1722";
		m_availableTunings[14] = "Young 1800";
	}
	
	/**
	 * Switching copies no data, so later getCent calls read the new table at once.
	 */
	public void selectTable(eTempering _selectedTable) {
		
		m_selectedTempering = _selectedTable;
		
		switch (_selectedTable) 
		{
		case EqualTempered :
			m_selectedTable = m_equalTemperament;
			break;
			
		case Kirnberger3 :
			m_selectedTable = m_kirnberger3;
			break;
			
		case Werckmeister3 :
			m_selectedTable = m_werckmeister3;
			break;
			
		case Meantone :
			m_selectedTable = m_meantone;
			break;
			
		case Pythagorean :
			m_selectedTable = m_pythagorean;
			break;
			
		case Neidhard1724 :
			m_selectedTable = m_neidhard1724;
			break;
			
		case Neidhard1729 :
			m_selectedTable = m_neidhard1729;
			break;
			
		case Valotti :
			m_selectedTable = m_valotti;
			break;
			
		case Silbermann :
			m_selectedTable = m_silbermann;
			break;
			
		case Bach_Barnes :
			m_selectedTable = m_bach_Barnes;
			break;
			
		case Bach_Kellner :
			m_selectedTable = m_bach_Kellner;
			break;
			
		case Rameau :
			m_selectedTable = m_rameau;
			break;
			
		case Lambert :
			m_selectedTable = m_lambert;
			break;
			
		case Bach_Lehmann_1722 :
			m_selectedTable = m_bach_Lehmann_1722;
			break;
			
		case Young_1800 :
			m_selectedTable = m_young_1800;
			break;
			
		default :
			m_selectedTable = m_equalTemperament;
			break;
		}
	}
	
	/**
	 * Every table holds 0.0 at index 0, so that note has no deviation under any temperament. The
	 * equal-temperament table is 0.0 throughout, so with it selected getCent returns 0.0 for every
	 * index.
	 */
	private void initTables() {

		// cent deviation of each of the 12 notes per temperament
		// (all zero for equal temperament)

		m_equalTemperament[0] = 0.0;
		m_kirnberger3[0] = 0.0;
		m_werckmeister3[0] = 0.0;
		m_meantone[0] = 0.0;
		m_pythagorean[0] = 0.0;
		m_neidhard1724[0] = 0.0;
		m_neidhard1729[0] = 0.0;
		m_valotti[0] = 0.0;
		m_silbermann[0] = 0.0;
		m_bach_Barnes[0] = 0.0;
		m_bach_Kellner[0] = 0.0;
		m_rameau[0] = 0.0;
		m_lambert[0] = 0.0;
		m_bach_Lehmann_1722[0] = 0.0;
		m_young_1800[0] = 0.0;
		
		m_equalTemperament[1] = 0.0;
		m_kirnberger3[1] = 6.5;
		m_werckmeister3[1] = 7.5;
		m_meantone[1] = 17.5;
		m_pythagorean[1] = 10.0;
		m_neidhard1724[1] = 4.0;
		m_neidhard1729[1] = 6.0;
		m_valotti[1] = 6.0;
		m_silbermann[1] = 10.0;
		m_bach_Barnes[1] = 6.0;
		m_bach_Kellner[1] = 4.0;
		m_rameau[1] = 8.0;
		m_lambert[1] = 3.5;
		m_bach_Lehmann_1722[1] = 3.9;
		m_young_1800[1] = 2.0;
		
		m_equalTemperament[2] = 0.0;
		m_kirnberger3[2] = -1.5;
		m_werckmeister3[2] = 4.0;
		m_meantone[2] = -7.0;
		m_pythagorean[2] = 4.0;
		m_neidhard1724[2] = 2.0;
		m_neidhard1729[2] = 2.0;
		m_valotti[2] = -4.0;
		m_silbermann[2] = -4.0;
		m_bach_Barnes[2] = 0.0;
		m_bach_Kellner[2] = -1.0;
		m_rameau[2] = -8.0;
		m_lambert[2] = -3.0;
		m_bach_Lehmann_1722[2] = 0.0;
		m_young_1800[2] = -3.9;
		
		m_equalTemperament[3] = 0.0;
		m_kirnberger3[3] = 10.5;
		m_werckmeister3[3] = 12.0;
		m_meantone[3] = 10.5;
		m_pythagorean[3] = -6.0;
		m_neidhard1724[3] = 6.0;
		m_neidhard1729[3] = 6.0;
		m_valotti[3] = 6.0;
		m_silbermann[3] = 6.0;
		m_bach_Barnes[3] = 6.0;
		m_bach_Kellner[3] = 8.0;
		m_rameau[3] = 11.5;
		m_lambert[3] = 4.0;
		m_bach_Lehmann_1722[3] = 5.9;
		m_young_1800[3] = 5.9;
		
		m_equalTemperament[4] = 0.0;
		m_kirnberger3[4] = 0.5;
		m_werckmeister3[4] = 2.0;
		m_meantone[4] = -13.0;
		m_pythagorean[4] = 8.0;
		m_neidhard1724[4] = 2.0;
		m_neidhard1729[4] = 2.0;
		m_valotti[4] = 0.0;
		m_silbermann[4] = -8.0;
		m_bach_Barnes[4] = 0.0;
		m_bach_Kellner[4] = -1.5;
		m_rameau[4] = -4.0;
		m_lambert[4] = -2.0;
		m_bach_Lehmann_1722[4] = 3.9;
		m_young_1800[4] = -3.9;
		
		m_equalTemperament[5] = 0.0;
		m_kirnberger3[5] = 3.5;
		m_werckmeister3[5] = 4.0;
		m_meantone[5] = 2.5;
		m_pythagorean[5] = -2.0;
		m_neidhard1724[5] = 2.0;
		m_neidhard1729[5] = 2.0;
		m_valotti[5] = 2.0;
		m_silbermann[5] = 2.0;
		m_bach_Barnes[5] = 2.0;
		m_bach_Kellner[5] = 2.5;
		m_rameau[5] = 4.0;
		m_lambert[5] = 1.5;
		m_bach_Lehmann_1722[5] = 2.0;
		m_young_1800[5] = 2.0;
		
		m_equalTemperament[6] = 0.0;
		m_kirnberger3[6] = 5.5;
		m_werckmeister3[6] = 6.0;
		// 20.5 is the largest value in any table and meantone's -17.0 at index 11 is the smallest,
		// so every entry lies between -17.0 and 20.5.
		m_meantone[6] = 20.5;
		m_pythagorean[6] = -12.0;
		m_neidhard1724[6] = 4.0;
		m_neidhard1729[6] = 4.0;
		m_valotti[6] = 4.0;
		m_silbermann[6] = 12.0;
		m_bach_Barnes[6] = 4.0;
		m_bach_Kellner[6] = 2.5;
		m_rameau[6] = 0.0;
		m_lambert[6] = 2.0;
		m_bach_Lehmann_1722[6] = 3.9;
		m_young_1800[6] = 0.0;
		
		m_equalTemperament[7] = 0.0;
		m_kirnberger3[7] = -3.5;
		m_werckmeister3[7] = 2.0;
		m_meantone[7] = -3.5;
		m_pythagorean[7] = 2.0;
		m_neidhard1724[7] = 0.0;
		m_neidhard1729[7] = 0.0;
		m_valotti[7] = -2.0;
		m_silbermann[7] = -2.0;
		m_bach_Barnes[7] = -2.0;
		m_bach_Kellner[7] = -2.5;
		m_rameau[7] = -4.0;
		m_lambert[7] = -1.5;
		m_bach_Lehmann_1722[7] = -2.0;
		m_young_1800[7] = -1.9;
		
		m_equalTemperament[8] = 0.0;
		m_kirnberger3[8] = 8.5;
		m_werckmeister3[8] = 9.5;			
		m_meantone[8] = 13.5;
		m_pythagorean[8] = -8.0;
		m_neidhard1724[8] = 4.0;
		m_neidhard1729[8] = 6.0;
		m_valotti[8] = 8.0;
		m_silbermann[8] = 8.0;
		m_bach_Barnes[8] = 8.0;
		m_bach_Kellner[8] = 6.0;
		m_rameau[8] = 15.5;
		m_lambert[8] = 6.0;
		m_bach_Lehmann_1722[8] = 7.8;
		m_young_1800[8] = 3.9;
		
		m_equalTemperament[9] = 0.0;
		m_kirnberger3[9] = 0.5;
		m_werckmeister3[9] = 0.0;
		m_meantone[9] = -10.0;
		m_pythagorean[9] = 6.0;
		m_neidhard1724[9] = 2.0;
		m_neidhard1729[9] = 2.0;
		m_valotti[9] = -2.0;
		m_silbermann[9] = -6.0;
		m_bach_Barnes[9] = -2.0;
		m_bach_Kellner[9] = -3.5;
		m_rameau[9] = -6.0;
		m_lambert[9] = -4.0;
		m_bach_Lehmann_1722[9] = 2.0;
		m_young_1800[9] = -5.8;
		
		m_equalTemperament[10] = 0.0;
		m_kirnberger3[10] = 7.0;
		m_werckmeister3[10] = 8.0;
		m_meantone[10] = 7.0;
		m_pythagorean[10] = -4.0;
		m_neidhard1724[10] = 2.0;
		m_neidhard1729[10] = 4.0;
		m_valotti[10] = 4.0;
		m_silbermann[10] = 4.0;
		m_bach_Barnes[10] = 4.0;
		m_bach_Kellner[10] = 5.5;
		m_rameau[10] = 8.0;
		m_lambert[10] = 3.0;
		m_bach_Lehmann_1722[10] = 3.9;
		m_young_1800[10] = 3.9;
		
		// Index 11 is the last slot, since each array was created with 12 entries; writing index
		// 12 would throw.
		m_equalTemperament[11] = 0.0;
		m_kirnberger3[11] = 2.5;
		m_werckmeister3[11] = 4.0;
		m_meantone[11] = -17.0;
		m_pythagorean[11] = 9.5;
		m_neidhard1724[11] = 2.0;
		m_neidhard1729[11] = 2.0;
		m_valotti[11] = 2.0;
		m_silbermann[11] = -9.5;
		m_bach_Barnes[11] = 2.0;
		m_bach_Kellner[11] = 0.5;
		m_rameau[11] = -2.0;
		m_lambert[11] = -0.5;
		m_bach_Lehmann_1722[11] = 3.9;
		m_young_1800[11] = -1.9;
	}
}
