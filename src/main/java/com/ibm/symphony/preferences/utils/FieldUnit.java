/*
 * Defines a fixed set of measurement units as shared constants, each with a numeric id and two
 * localized texts looked up at class load. The private constructor means no other instances exist.
 * Equality and hash code use only the id. FieldUnitTable lists a subset of these units for
 * selection. MetricFormatter uses ids 0 to 10 as row and column indices of its conversion factor
 * table, so these ids must not change.
 */
package com.ibm.symphony.preferences.utils;

import com.ibm.symphony.preferences.Messages;

public class FieldUnit {

	/**
	 * FUNIT_NONE and FUNIT_100TH_MM have no texts, so both getters return null for them;
	 * FUNIT_TWIP returns null only from getUnitName.
	 */
	public static final FieldUnit FUNIT_NONE = new FieldUnit(0, null, null);
	/**
	 * The second argument, the FieldUnit.MeasurmentN text, is stored as unitName; the third, the
	 * FieldUnit.UnitN text, is stored as measureName.
	 */
	public static final FieldUnit FUNIT_MM = new FieldUnit(1, Messages.getString("FieldUnit.Measurment0"), Messages.getString("FieldUnit.Unit0")); //$NON-NLS-1$
	public static final FieldUnit FUNIT_CM = new FieldUnit(2, Messages.getString("FieldUnit.Measurment1"), Messages.getString("FieldUnit.Unit1")); //$NON-NLS-1$
	public static final FieldUnit FUNIT_M = new FieldUnit(3, Messages.getString("FieldUnit.Measurment2"), Messages.getString("FieldUnit.Unit2")); //$NON-NLS-1$
	public static final FieldUnit FUNIT_KM = new FieldUnit(4, Messages.getString("FieldUnit.Measurment3"), Messages.getString("FieldUnit.Unit3")); //$NON-NLS-1$
	public static final FieldUnit FUNIT_TWIP = new FieldUnit(5, null, Messages.getString("FieldUnit.Unit4")); //$NON-NLS-1$
	public static final FieldUnit FUNIT_POINT = new FieldUnit(6, Messages.getString("FieldUnit.Measurment5"), Messages.getString("FieldUnit.Unit5")); //$NON-NLS-1$
	public static final FieldUnit FUNIT_PICA = new FieldUnit(7, Messages.getString("FieldUnit.Measurment6"), Messages.getString("FieldUnit.Unit6")); //$NON-NLS-1$
	public static final FieldUnit FUNIT_INCH = new FieldUnit(8, Messages.getString("FieldUnit.Measurment7"), Messages.getString("FieldUnit.Unit7"));  //$NON-NLS-1$
	public static final FieldUnit FUNIT_FOOT = new FieldUnit(9, Messages.getString("FieldUnit.Measurment8"), Messages.getString("FieldUnit.Unit8")); //$NON-NLS-1$
	public static final FieldUnit FUNIT_MILE = new FieldUnit(10, Messages.getString("FieldUnit.Measurment9"), Messages.getString("FieldUnit.Unit9")); //$NON-NLS-1$
	public static final FieldUnit FUNIT_CUSTOM = new FieldUnit(11, Messages.getString("FieldUnit.Measurment10"), Messages.getString("FieldUnit.Unit10")); //$NON-NLS-1$
	public static final FieldUnit FUNIT_PERCENT = new FieldUnit(12, Messages.getString("FieldUnit.Measurment11"), Messages.getString("FieldUnit.Unit11")); //$NON-NLS-1$
	public static final FieldUnit FUNIT_100TH_MM = new FieldUnit(13, null, null);

	private int unitId;
	private String unitName;
	private String measureName;

	private FieldUnit(int unitId, String astrName, String mName) {
		this.unitId = unitId;
		this.unitName = astrName;
		this.measureName = mName;
	}

	public int getId() {
		return unitId;
	}

	public String getUnitName() {
		return unitName;
	}
	
	public String getMeasureName()
	{
		return measureName;
	}
	
	/**
	 * Two units with the same id are equal even if their texts differ, which keeps equals
	 * consistent with hashCode.
	 */
	public boolean equals(Object obj){
		if(obj == null)
			return false;
		if(!(obj instanceof FieldUnit))
			return false;
		if(this.unitId == ((FieldUnit)obj).unitId)
			return true;
		return false;
	}
	
	public int hashCode(){
		return unitId;
	}
}
