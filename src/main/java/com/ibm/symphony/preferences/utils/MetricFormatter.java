package com.ibm.symphony.preferences.utils;

import com.ibm.icu.text.NumberFormat;

/**
 * @category miscellaneous
 */
public class MetricFormatter {

	/**
	 * Row = input unit, column = output unit, indexed by FieldUnit id. A value is multiplied by
	 * [out][in] and divided, rounded, by [in][out]. Example CM to INCH: times 100, divided by 254,
	 * so 254 cm gives 100 inches.
	 */
	private NumberFormat formater = NumberFormat.getInstance();

	public static final long K = 1000;
	public static final long M = K*K;
	public static final long X = 5280;
	
	private int decDigits = 2;
	private long baseValue = 0;
	private long minValue = 0;
	private long maxValue = Integer.MAX_VALUE;
	private FieldUnit currUnit = FieldUnit.FUNIT_NONE;
	/**
	 * The KM/TWIP pair holds 0 both ways; setFieldUnit never leaves KM as the current unit.
	 */
	private static final long aImplFactor[][] =
    {
       //   FUNIT_NONE FUNIT_MM   FUNIT_CM   FUNIT_M   FUNIT_KM FUNIT_TWIP FUNIT_POINT  FUNIT_PCA FUNIT_INCH  FUNIT_FOOT  FUNIT_MILE
/*NONE */{ 1,		100,	 1000,	 100000,	100000000,	2540,	2540,	 2540,	 2540,	 30480,	160934400},
/*MM   */{ 1,		1,	 10,	 1000,		1000000,	2540,	2540,	 2540,	 2540,	 30480,	160934400},
/*CM   */{ 1,		1,	 1,	 100,		100000,		254,	254,	 254,	 254,	 3048,	16093440},
/*M    */{ 1,		1,	 1,	 1,		1000,		254,	254,	 254,	 254,	 3048,	16093440},
/*KM   */{ 1,		1,	 1,	 1,		1,		0,	254,	 254,	 254,	 3048,	16093440},
/*TWIP */{ 1440,	144000,	 144000, 14400000,	0,		1,	20,	 240,	 1440,	 17280,	91238400},
/*POINT*/{ 72,		7200,	 7200,	 720000,	720000000,	1,	1,	 12,	 72,	 864,	4561920},
/*PICA */{ 6,		600,	 600,	 60000,		60000000,	1,	1,	 1,	 6,	 72,	380160},
/*INCH */{ 1,		100,	 100,	 10000,		10000000,	1,	1,	 1,	 1,	 12,	63360},
/*FEET */{ 1,		100,	 100,	 10000,		10000000,	1,	1,	 1,	 1,	 1,	5280},
/*MILE */{ 1,		100,	 100,	 10000,		10000000,	1,	1,	 1,	 1,	 1,	1}
    };

	public MetricFormatter()
	{
		this.setFieldUnit( FieldUnit.FUNIT_MM );
	}
	
	/**
	 * @param newUnit Unit.
	 * @category miscellaneous
	 */
	public MetricFormatter( FieldUnit newUnit )
	{
		decDigits = 2;
		baseValue = 0;
		minValue = 0;
		maxValue = Integer.MAX_VALUE;
		currUnit = newUnit;
		
		formater.setGroupingUsed(true);
		formater.setMinimumFractionDigits(decDigits);
	}
    
	/**
	 * @param iValue Value.
	 * @param outUnit Out unit.
	 * @category miscellaneous
	 */
	public String FormatUnit_ForStatusBar( long iValue, FieldUnit outUnit, boolean bTwip )
    {
		// The loop runs once and breaks.
		String strOut = null;
		for (;;)
		{
			long tempValue = iValue;
			setFieldUnit( outUnit );
			FieldUnit inUnit = bTwip ? FieldUnit.FUNIT_TWIP : FieldUnit.FUNIT_100TH_MM;
			
			double dtemp = convertDoubleValue(normalize( tempValue ), inUnit, currUnit );
			// normalize scales by 10^decDigits before conversion; dropping the fraction then
			// dividing undoes it and truncates to decDigits places, toward zero for negative values.
			dtemp = (long) dtemp / (double) getPower10(decDigits);
			strOut = formater.format( dtemp );
			break;
		}
		return strOut;
      }

	/**
	 * @param eUnit Unit.
	 * @category miscellaneous
	 */
	public void setFieldUnit( FieldUnit eUnit )
	{
		// Limits are moved through twips so they keep their physical size across the unit change;
		// this uses the old unit and old decDigits, so it must run before they change.
		long nMin = denormalize( convertValue( minValue, currUnit, FieldUnit.FUNIT_TWIP ) );
		long nMax = denormalize( convertValue( maxValue, currUnit, FieldUnit.FUNIT_TWIP ) );

		// M and KM are shown as CM, FOOT and MILE as INCH.
		if ( eUnit == FieldUnit.FUNIT_M || eUnit == FieldUnit.FUNIT_KM )
			eUnit = FieldUnit.FUNIT_CM;
		if ( eUnit == FieldUnit.FUNIT_FOOT || eUnit == FieldUnit.FUNIT_MILE )
			eUnit = FieldUnit.FUNIT_INCH;

		if ( eUnit == FieldUnit.FUNIT_100TH_MM )
		{
			// The added digits are overwritten just below, leaving 2 or 1.
			decDigits += 2;
			currUnit = FieldUnit.FUNIT_MM;
		}
		else
		{
			currUnit = eUnit;
		}

		// Points keep one decimal place when more were asked, also on the next call; every other
		// unit gets two.
		if ( FieldUnit.FUNIT_POINT == currUnit && decDigits > 1 ) 
		{
			decDigits = 1;
		}
		else if ( FieldUnit.FUNIT_POINT != currUnit )
		{
			decDigits = 2;
		}

		formater.setGroupingUsed(true);
		formater.setMinimumFractionDigits(decDigits);
		minValue = convertValue( normalize( nMin ), FieldUnit.FUNIT_TWIP, currUnit );
		maxValue = convertValue( normalize( nMax ), FieldUnit.FUNIT_TWIP, currUnit );
	}
	
	private double convertDoubleValue( double iValue, FieldUnit eInUnit, FieldUnit eOutUnit )
	{
		if ( eInUnit == eOutUnit )
			return iValue;

		long nDiv;
		long nMult;

		if ( eInUnit == FieldUnit.FUNIT_PERCENT )
		{
			// Zero or negative base or value is returned unchanged.
			if ( baseValue <= 0 || iValue <= 0 )
				return iValue;

			nDiv = 100;
			for ( int i = 0; i < decDigits; ++i )
				nDiv *= 10;
			nMult = baseValue;
		}
		else if( eOutUnit == FieldUnit.FUNIT_PERCENT
              || eOutUnit == FieldUnit.FUNIT_CUSTOM
              || eOutUnit == FieldUnit.FUNIT_NONE
              || eInUnit == FieldUnit.FUNIT_CUSTOM
              || eInUnit == FieldUnit.FUNIT_NONE  )
		{
			return iValue;
		}
		else
		{
			// 100TH_MM uses the NONE row and column; its id 13 lies outside the table.
			if ( eOutUnit == FieldUnit.FUNIT_100TH_MM )
				eOutUnit = FieldUnit.FUNIT_NONE;
			if ( eInUnit == FieldUnit.FUNIT_100TH_MM )
				eInUnit = FieldUnit.FUNIT_NONE;
			nDiv = aImplFactor[eInUnit.getId()][eOutUnit.getId()];
			nMult = aImplFactor[eOutUnit.getId()][eInUnit.getId()];
		}

		if ( nMult != 1 )
			iValue *= nMult;
		if ( nDiv != 1 )
		{
			// Adds half the divisor away from zero so the division rounds to nearest. Example: 250
			// / 100 becomes 350 / 100 = 3.5; the double is not truncated here.
			iValue += iValue < 0 ? -nDiv/2 : nDiv/2;
			iValue /= nDiv;
		}
		return iValue;
	}

	/**
	 * @param iValue Value.
	 * @param eInUnit In unit.
	 * @param eOutUnit Out unit.
	 * @category miscellaneous
	 */
	private long convertValue(long iValue, FieldUnit eInUnit, FieldUnit eOutUnit)
	{
		// The cast truncates toward zero any fraction left by the double division.
		return (long) convertDoubleValue(iValue, eInUnit, eOutUnit);
	}

	/**
	 * @param iValue value.
	 * @category miscellaneous
	 */
	private long denormalize(long iValue)
	{
		// Divides by 10^decDigits, rounding half away from zero: with 2 digits, 150 gives 2 and
		// -150 gives -2.
		long nFactor = getPower10(decDigits);
		if (iValue < 0)
			iValue = (iValue - nFactor / 2) / nFactor;
		else
			iValue = (iValue + nFactor / 2) / nFactor;
		return iValue;
	}

	/**
	 * @param iValue value.
	 * @category miscellaneous
	 */
	private long normalize( long iValue )
	{
		// May overflow long for very large values; callers pass limits at most Integer.MAX_VALUE.
		return iValue*getPower10( decDigits );
	}

	/**
	 * @param n Number.
	 * @category miscellaneous
	 */
	private long getPower10( int n )
	{
		long nValue = 1;
		for ( int i = 0; i < n; ++i )
			nValue *= 10;
		return nValue;
	}
}
