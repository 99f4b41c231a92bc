/*
 * Lists the nine units offered for selection and finds them by list position, name or id,
 * returning FUNIT_NONE when a name or id is not listed.
 */
package com.ibm.symphony.preferences.utils;

public class FieldUnitTable {

	public static final int UNIT_NUM = 9;
	
	/**
	 * The order differs from id order; for example, index 4 is FUNIT_INCH, whose id is 8.
	 */
	public static final FieldUnit [] FIELD_UNIT_TABLE =
    {
		FieldUnit.FUNIT_MM,
		FieldUnit.FUNIT_CM,
		FieldUnit.FUNIT_M,
		FieldUnit.FUNIT_KM,
		FieldUnit.FUNIT_INCH,
		FieldUnit.FUNIT_FOOT,
		FieldUnit.FUNIT_MILE,
		FieldUnit.FUNIT_PICA,
		FieldUnit.FUNIT_POINT
    };

	public static int getCount()
	{
		return FIELD_UNIT_TABLE.length;
	}
	
	public static FieldUnit getValue(int index)
	{
		// An index of -1 returns null; any other index outside 0 to 8 throws
		// ArrayIndexOutOfBoundsException.
		if ( index == -1 )
			return null;
		return FIELD_UNIT_TABLE[index];
	}
	
	public static FieldUnit getValueByName(String unitName)
	{
		FieldUnit unit = FieldUnit.FUNIT_NONE;
		for (int i=0; i<FIELD_UNIT_TABLE.length; i++)
		{
			// unitName must not be null; it is compared without regard to case against each unit's
			// getUnitName.
			if ( unitName.equalsIgnoreCase( FIELD_UNIT_TABLE[i].getUnitName() ) )
			{
				unit = FIELD_UNIT_TABLE[i];
				break;
			}
		}
		return unit;
	}
	
	public static FieldUnit getValueById(int id)
	{
		for (int i=0; i<FIELD_UNIT_TABLE.length; i++)
		{
			if ( id == FIELD_UNIT_TABLE[i].getId() )
			{
				return FIELD_UNIT_TABLE[i];
			}
		}
		// Ids of units that are not listed, for example 5 for twip, also give FUNIT_NONE.
		return FieldUnit.FUNIT_NONE;
	}
}
