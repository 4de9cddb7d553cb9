/*
 * Holds the parameters of an Albers conic projection on top of the base grid description, and
 * moves them to and from the flat AlbersInfoFlat record. The default constructor marks each float
 * parameter unset with -Float.MAX_VALUE and the datum as 0; setters, setProjectionInfo, set or the
 * copy constructor fill them in. toString and getSpatialReferenceSystem each run the same
 * exact-match test for the Standard Hydrologic Grid (SHG) parameters. The test picks a short label
 * or a full listing, and a fixed WKT string or an empty one. makeGridInfoFlat writes base fields
 * before Albers fields, and the convert methods read them back in the same order.
 */
package hec.heclib.grid;

import com.google.common.flogger.FluentLogger;

import hec.heclib.util.Heclib;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.Serializable;

public class AlbersInfo extends GridInfo implements Serializable {

	private static final FluentLogger LOGGER = FluentLogger.forEnclosingClass();

	/**
	 * Datum code. toString names 1 as NAD 27 and 2 as NAD 83, and only 2 can pass the SHG test.
	 */
	int _projectionDatum;
	/**
	 * Unit name that isMeters matches without regard to case. It must not be null, because
	 * isMeters and equals call methods on it.
	 */
	String _projectionUnits = "";
	/**
	 * The default constructor starts the float parameters below at -Float.MAX_VALUE, which matches
	 * none of the SHG test values.
	 */
	float   _firstStandardParallel;
	float   _secondStandardParallel;
	float   _centralMeridian;
	float	_latitudeOfProjectionOrigin;
	float	_falseEasting;
	float	_falseNorthing;
	float	_xCoordOfGridCellZero;
	float	_yCoordOfGridCellZero;

	
	public AlbersInfo() {
		// Sets grid type code 420 and adds 40 to the base info size. The copy constructor and the
		// convert methods compute the same sum.
		_gridType = 420;
		_infoSize = _gridInfoSize + 40;
		_projectionDatum = 0;
		_firstStandardParallel = -Float.MAX_VALUE;
		_secondStandardParallel = -Float.MAX_VALUE;
		_centralMeridian= -Float.MAX_VALUE;
		_latitudeOfProjectionOrigin = -Float.MAX_VALUE;
		_falseEasting = -Float.MAX_VALUE;
		_falseNorthing = -Float.MAX_VALUE;
		_xCoordOfGridCellZero = -Float.MAX_VALUE;
		_yCoordOfGridCellZero = -Float.MAX_VALUE;
	}

	public AlbersInfo(AlbersInfo ai) {
		// Base fields come from super(ai), and the info size is recomputed rather than copied. The
		// units string is shared by reference; Java strings are immutable, so later changes to ai
		// do not reach this copy.
		super(ai);
		_infoSize = _gridInfoSize + 40;
		_projectionDatum = ai._projectionDatum;
		_projectionUnits = ai._projectionUnits;
		_firstStandardParallel = ai._firstStandardParallel;
		_secondStandardParallel = ai._secondStandardParallel;
		_centralMeridian= ai._centralMeridian;
		_latitudeOfProjectionOrigin = ai._latitudeOfProjectionOrigin ;
		_falseEasting = ai._falseEasting;
		_falseNorthing = ai._falseNorthing;
		_xCoordOfGridCellZero = ai._xCoordOfGridCellZero;
		_yCoordOfGridCellZero = ai._yCoordOfGridCellZero;
	}

	/**
	 * @return the projectionDatum
	 */
	public int getProjectionDatum() {
		return _projectionDatum;
	}
        
    /**
	 * @param projectionDatum integer value of the projection datum
     */
	public void setProjectionDatum(int projectionDatum) {
        _projectionDatum = projectionDatum;
	}

	/**
	 * @return the projectionUnits
	 */
	public String getProjectionUnits() {
		return _projectionUnits;
	}
	
	public void setProjectionUnits(String projectionUnits) {
		_projectionUnits = projectionUnits;
	}

	/**
	 * @return the _firstStandardParallel
	 */
	public float getFirstStandardParallel() {
		return _firstStandardParallel;
	}

	/**
	 * @return the _secondStandardParallel
	 */
	public float getSecondStandardParallel() {
		return _secondStandardParallel;
	}
        
    /**
     * Sets both parallels in one call; neither one has a setter of its own.
     */
    public void setStandardParallels(float firstStandardParallel, float secondStandardParallel) {
        this._firstStandardParallel = firstStandardParallel;
        this._secondStandardParallel = secondStandardParallel;
    }

	/**
	 * @return the _centralMeridian
	 */
	public float getCentralMeridian() {
		return _centralMeridian;
	}

	public void setCentralMeridian(float centralMeridian) {
		_centralMeridian = centralMeridian;
	}

	/**
	 * @return the _latitudeOfProjectionOrigin
	 */
	public float getLatitudeOfProjectionOrigin() {
		return _latitudeOfProjectionOrigin;
	}

        public void setLatitudeOfProjectionOrigin(float latitudeOfProjectionOrigin) {
            _latitudeOfProjectionOrigin = latitudeOfProjectionOrigin;
        }
        
    /**
	 * @return the _falseEasting
	 */
	public float getFalseEasting() {
		return _falseEasting;
	}

	/**
	 * @return the _falseNorthing
	 */
	public float getFalseNorthing() {
		return _falseNorthing;
	}
        
    public void setFalseEastingAndNorthing(float falseEasting, float falseNorthing) {
        this._falseEasting = falseEasting;
        this._falseNorthing = falseNorthing;
    }
    
	/**
	 * @return the _xCoordOfGridCellZero
	 */
	public float getXCoordOfGridCellZero() {
		return _xCoordOfGridCellZero;
	}

	/**
	 * @return the _yCoordOfGridCellZero
	 */
	public float getYCoordOfGridCellZero() {
		return _yCoordOfGridCellZero;
	}

	/**
	 * @param xCoordOfGridCellZero x coordinate of grid cell zero
	 * @param yCoordOfGridCellZero y coordinate of grid cell zero
	 */
	public void setCoordOfGridCellZero(float xCoordOfGridCellZero, float yCoordOfGridCellZero) {
		_xCoordOfGridCellZero = xCoordOfGridCellZero;
		_yCoordOfGridCellZero = yCoordOfGridCellZero;
	}

	/**
	 * Appends the Albers block after super.toString(). Example: datum 2, units "Meters", parallels
	 * 29.5 and 45.5, meridian -96, origin 23 and all four offsets 0 make isSHG true, so unless
	 * _verbose is set only the SHG label and the separator appear. Changing the false easting to
	 * 0.5 makes isSHG false and prints every parameter.
	 */
	public String toString() {
		String theString = "\n = = = AlbersInfo = = =\n";
		String datumName;
		boolean isSHG = false;
		// Standard Hydrologic Grid: NAD 83 Albers in meters with the fixed SHG parameters
		if (_projectionDatum == 2) {
			if (isMeters(_projectionUnits)) {
				if (_firstStandardParallel == 29.5f) {
					if (_secondStandardParallel == 45.5f) {
						if (_centralMeridian == -96.0f) {
							if (_latitudeOfProjectionOrigin == 23.0f) {
								if (_falseEasting == 0f) {
									if (_falseNorthing == 0f) {
										if (_xCoordOfGridCellZero == 0f) {
											if (_yCoordOfGridCellZero == 0f) {
												isSHG = true;
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}
		if (isSHG) {
			theString += "Standard Hydrologic Grid Spatial Reference\n";
		}
		// Verbose mode prints the full listing even for SHG grids, and adds the raw datum code
		// after its name.
		if (!isSHG || _verbose) {
			switch (_projectionDatum) {
				case 1:
					datumName = "NAD 27";
					break;
				case 2:
					datumName = "NAD 83";
					break;
				// Any code other than 1 or 2, including the default 0, prints as undefined.
				default:
					datumName = "UNDEFINED DATUM";
					break;
			}
			theString += "Projection Datum: " + datumName;
			if(_verbose) theString += " ("+_projectionDatum+")";
			theString += "\n";
			theString += "Projection Units: " + _projectionUnits + "\n";
			theString += "First Standard Parallel: " + _firstStandardParallel + "\n";
			theString += "Second Standard Parallel: " + _secondStandardParallel + "\n";
			theString += "Central Meridian: " + _centralMeridian + "\n";
			theString += "Latitude Of ProjectionOrigin: " + _latitudeOfProjectionOrigin + "\n";
			theString += "False Easting: " + _falseEasting + "\n";
			theString += "False Northing: " + _falseNorthing + "\n";
			theString += "XCoord Of Grid Cell Zero: " + _xCoordOfGridCellZero + "\n";
			theString += "YCoord Of Grid Cell Zero: " + _yCoordOfGridCellZero + "\n";
		}
		theString += "=========================================================";
        
		return super.toString() + theString;
	}

	/**
	 * Unlike toString, this writes the Albers block before the base block. It prints the datum as
	 * its raw code, with no name and no SHG check.
	 */
	public void show(BufferedWriter out) {
		try {
			out.write(" = = = AlbersInfo = = =");
			out.newLine();
			out.write("Projection Datum: " + _projectionDatum);
			out.newLine();
			out.write("Projection Units: " + _projectionUnits);
			out.newLine();		
			out.write("First Standard Parallel: " + _firstStandardParallel);
			out.newLine();
			out.write("Second Standard Parallel: " + _secondStandardParallel);
			out.newLine();
			out.write("Central Meridian: " + _centralMeridian);
			out.newLine();			
			out.write("Latitude Of ProjectionOrigin: " + _latitudeOfProjectionOrigin);
			out.newLine();			
			out.write("False Easting: " + _falseEasting);
			out.newLine();
			out.write("False Northing: " + _falseNorthing);
			out.newLine();
			out.write("XCoord Of Grid Cell Zero: " + _xCoordOfGridCellZero);
			out.newLine();			
			out.write("YCoord Of Grid Cell Zero: " + _yCoordOfGridCellZero);
			out.newLine();			
			out.write("=========================================================");
			out.newLine();
		} catch (Exception e) {
			// Write failures are logged rather than thrown, and super.show below still runs after
			// one.
			LOGGER.atSevere().withCause(e).log("Exception in AlbersInfo.show");
		}
		super.show(out);
	}	
	
	/**
	 * Returns a fixed WKT string for NAD 83 Albers in meters only when every parameter matches the
	 * same SHG values that toString tests. Any other combination, including the unset defaults,
	 * yields an empty string.
	 */
	@Override
	public String getSpatialReferenceSystem() {
		boolean isSHG = false;
		boolean isMeters = isMeters(_projectionUnits);
		if (_projectionDatum == 2) {
			if (isMeters) {
				if (_firstStandardParallel == 29.5f) {
					if (_secondStandardParallel == 45.5f) {
						if (_centralMeridian == -96.0f) {
							if (_latitudeOfProjectionOrigin == 23.0f) {
								if (_falseEasting == 0f) {
									if (_falseNorthing == 0f) {
										if (_xCoordOfGridCellZero == 0f) {
											if (_yCoordOfGridCellZero == 0f) {
												isSHG = true;
											}
										}
									}
								}
							}
						}
					}
				}
				}
		}
		if(isSHG)
			return "PROJCS[\"USA_Contiguous_Albers_Equal_Area_Conic_USGS_version\",GEOGCS[\"GCS_North_American_1983\",DATUM[\"D_North_American_1983\",SPHEROID[\"GRS_1980\",6378137.0,298.257222101]],PRIMEM[\"Greenwich\",0.0],UNIT[\"Degree\",0.0174532925199433]],PROJECTION[\"Albers\"],PARAMETER[\"False_Easting\",0.0],PARAMETER[\"False_Northing\",0.0],PARAMETER[\"Central_Meridian\",-96.0],PARAMETER[\"Standard_Parallel_1\",29.5],PARAMETER[\"Standard_Parallel_2\",45.5],PARAMETER[\"Latitude_Of_Origin\",23.0],UNIT[\"Meter\",1.0]]"; 
		return "";
	}
	
	/**
	 * @param units projection units name
	 * @return true if the units name denotes meters
	 */
	private static boolean isMeters(String units) {
		// Converts the name to lower case before comparing, so "METERS" and "Metre" both match. A
		// null name throws NullPointerException here.
		String projectionUnits = units.toLowerCase();
		return projectionUnits.equals("meters") || projectionUnits.equals("meter") || projectionUnits.equals("m") ||
				projectionUnits.equals("metres") || projectionUnits.equals("metre");
	}

	/**
	 * Assigns all ten projection fields in one call and always returns 0; it checks no argument.
	 */
	public int setProjectionInfo(
	int projectionDatum,
	String projectionUnits,
	float firstStandardParallel,
	float secondStandardParallel,
	float centralMeridian,
	float latitudeOfProjectionOrigin,
	float falseEasting,
	float falseNorthing,
	float xCoordOfGridCellZero,
	float yCoordOfGridCellZero)
	{
	_projectionDatum = projectionDatum;
	_projectionUnits = projectionUnits;
	_firstStandardParallel = firstStandardParallel;
	_secondStandardParallel = secondStandardParallel;
	_centralMeridian = centralMeridian;
	_latitudeOfProjectionOrigin = latitudeOfProjectionOrigin;
	_falseEasting = falseEasting;
	_falseNorthing = falseNorthing;
	_xCoordOfGridCellZero = xCoordOfGridCellZero;
	_yCoordOfGridCellZero = yCoordOfGridCellZero;

		return 0;
	}

	/**
	 * The GridInfo version of loadFlatData writes the base fields first, then this class's
	 * overload adds the Albers fields to the same record.
	 */
	public void makeGridInfoFlat(AlbersInfoFlat gridInfo)
	{
		super.loadFlatData(gridInfo);
		loadFlatData(gridInfo);
	}

	public int loadFlatData(AlbersInfoFlat gridInfo)
	{
	gridInfo._projectionDatum = _projectionDatum;
	// Passes the units, with their own length, to Heclib.StringHol, which fills the flat record's
	// _projectionUnits holder.
	Heclib.StringHol(_projectionUnits,_projectionUnits.length(),gridInfo._projectionUnits);
	gridInfo._firstStandardParallel = _firstStandardParallel;
	gridInfo._secondStandardParallel = _secondStandardParallel;
	gridInfo._centralMeridian = _centralMeridian;
	gridInfo._latitudeOfProjectionOrigin = _latitudeOfProjectionOrigin;
	gridInfo._falseEasting = _falseEasting;
	gridInfo._falseNorthing = _falseNorthing;
	gridInfo._xCoordOfGridCellZero = _xCoordOfGridCellZero;
	gridInfo._yCoordOfGridCellZero = _yCoordOfGridCellZero;

		return 0;
	}

	/**
	 * Dispatches on the exact runtime class. Only an AlbersInfoFlat itself takes the Albers path;
	 * any other flat type, including a subclass of AlbersInfoFlat, gets only the base conversion.
	 */
	public int convertToGridInfo(GridInfoFlat gridInfo)
	{
	if(gridInfo.getClass() == AlbersInfoFlat.class)
		return convertToGridInfo((AlbersInfoFlat) gridInfo);
	else 
		return super.convertToGridInfo(gridInfo);
	}


	public int convertToGridInfo(AlbersInfoFlat gridInfo)
	{
		// Reads the base fields first, then recomputes _infoSize, so the value set on the next
		// line is the one that stays.
		super.convertToGridInfo(gridInfo);

	_infoSize = _gridInfoSize + 40;
	_projectionDatum = gridInfo._projectionDatum;
	// Reads the units back from the holder through Heclib.holString with a length of 12.
	_projectionUnits = Heclib.holString(gridInfo._projectionUnits,12);
	_firstStandardParallel = gridInfo._firstStandardParallel;
	_secondStandardParallel = gridInfo._secondStandardParallel;
	_centralMeridian = gridInfo._centralMeridian;
	_latitudeOfProjectionOrigin = gridInfo._latitudeOfProjectionOrigin;
	_falseEasting = gridInfo._falseEasting;
	_falseNorthing = gridInfo._falseNorthing;
	_xCoordOfGridCellZero = gridInfo._xCoordOfGridCellZero;
	_yCoordOfGridCellZero = gridInfo._yCoordOfGridCellZero;

		return 0;
	}

	/**
	 * Runs the same steps as convertToGridInfo(AlbersInfoFlat); either one fills this object from
	 * a flat record.
	 */
	public int convertToAlbersInfo(AlbersInfoFlat gridInfo)
	{
		super.convertToGridInfo(gridInfo);

	_infoSize = _gridInfoSize + 40;
	_projectionDatum = gridInfo._projectionDatum;
	_projectionUnits = Heclib.holString(gridInfo._projectionUnits,12);
	_firstStandardParallel = gridInfo._firstStandardParallel;
	_secondStandardParallel = gridInfo._secondStandardParallel;
	_centralMeridian = gridInfo._centralMeridian;
	_latitudeOfProjectionOrigin = gridInfo._latitudeOfProjectionOrigin;
	_falseEasting = gridInfo._falseEasting;
	_falseNorthing = gridInfo._falseNorthing;
	_xCoordOfGridCellZero = gridInfo._xCoordOfGridCellZero;
	_yCoordOfGridCellZero = gridInfo._yCoordOfGridCellZero;

		return 0;
	}
	
	public boolean equals(Object obj) {
		// Compares base fields first, then the type. The floats use ==, so an unset
		// -Float.MAX_VALUE equals itself, NaN never equals anything, and 0.0f equals -0.0f.
		if(!super.equals(obj)) return false;
		if (!(obj instanceof AlbersInfo)) return false;
		AlbersInfo ai = (AlbersInfo) obj;
		
		if((_projectionDatum == ai._projectionDatum) &&
		(_projectionUnits.equals(ai._projectionUnits)) &&
		(_firstStandardParallel == ai._firstStandardParallel) &&
		(_secondStandardParallel == ai._secondStandardParallel) &&
		(_centralMeridian == ai._centralMeridian) &&
		(_latitudeOfProjectionOrigin == ai._latitudeOfProjectionOrigin) &&
		(_falseEasting == ai._falseEasting) &&
		(_falseNorthing == ai._falseNorthing) &&
		(_xCoordOfGridCellZero == ai._xCoordOfGridCellZero) &&
		(_yCoordOfGridCellZero == ai._yCoordOfGridCellZero) )
		 return true;
				
		return false;
	}


  /**
   * Copies the base fields through super.set, then every Albers field. Unlike the copy
   * constructor, it does not recompute _infoSize itself.
   */
  public void set(AlbersInfo gi)
  {
    super.set(gi);
    _projectionDatum = gi._projectionDatum;
    _projectionUnits = gi._projectionUnits;
    _firstStandardParallel = gi._firstStandardParallel;
    _secondStandardParallel = gi._secondStandardParallel;
    _centralMeridian = gi._centralMeridian;
    _latitudeOfProjectionOrigin = gi._latitudeOfProjectionOrigin;
    _falseEasting = gi._falseEasting;
    _falseNorthing = gi._falseNorthing;
    _xCoordOfGridCellZero = gi._xCoordOfGridCellZero;
    _yCoordOfGridCellZero = gi._yCoordOfGridCellZero;
  }


}
