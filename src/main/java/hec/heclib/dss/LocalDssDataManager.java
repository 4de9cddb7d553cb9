/*
 * Adapts the DSS data-manager interface to one local HecDSSUtilities instance, created in the
 * constructor and reached through dataManager(). Housekeeping calls (catalog, delete, copy, error
 * state) go straight to that instance or to static helpers. Each read or write builds a
 * per-record-type object (time series, paired data, text, array, grid, TIN, file or image store)
 * bound to a pathname and a DSS file name, then maps its result to an int status. Time series and
 * paired-data reads also convert units to the display unit system unless it is 3. getRecordInfo
 * sets the pathname and file name on the shared instance, so later calls see them.
 */
package hec.heclib.dss;

import com.google.common.flogger.FluentLogger;

import hec.heclib.grid.GridData;
import hec.heclib.grid.GridInfo;
import hec.heclib.grid.GriddedData;
import hec.heclib.util.HecTime;
import hec.heclib.util.Heclib;
import hec.heclib.util.stringContainer;
import hec.io.ArrayContainer;
import hec.io.DSSIdentifier;
import hec.io.DataContainer;
import hec.io.DssFileContainer;
import hec.io.GridContainer;
import hec.io.PairedDataContainer;
import hec.io.PhotoViewerInfo;
import hec.io.TextContainer;
import hec.io.TimeSeriesCollectionContainer;
import hec.io.TimeSeriesContainer;
import hec.io.TinContainer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.Vector;

import mil.army.usace.hec.metadata.UnitsConversionException;

public class LocalDssDataManager extends AbstractDssDataManager {

  /**
   * Used only to log unit-conversion failures; such failures are logged and do not change the
   * returned status.
   */
  private static final FluentLogger LOGGER = FluentLogger.forEnclosingClass();

  /**
   * The new HecDSSUtilities handed to the superclass is the object that dataManager() casts back,
   * so every delegating method works on this one instance.
   */
  public LocalDssDataManager() {
    super(new HecDSSUtilities());
  }

  /**
   * Forwards to a static HecDataManager setting, so the level is shared by every manager, not just
   * this one.
   */
  @Override
  public void setMessageLevel(int level) {
    HecDataManager.setMessageLevel(level);

  }

  @Override
  public int getMessageLevel() {
    return HecDataManager.getMessageLevel();
  }

  @Override
  public void setUnit(int which) {
    HecDSSUtilities.setUnit(which);
  }

  @Override
  public int fileAccessInfo(int[] accessCounter, int[] numberReads, int[] numberWrites, int[] listOfHandles,
      int[] listOfProcesses, int[] numberPids) {
    return dataManager().fileAccessInfo(accessCounter, numberReads, numberWrites, listOfHandles, listOfProcesses,
        numberPids);
  }

  @Override
  public List<String> getLastDeletePathnames() {

    return dataManager().getLastDeletePathnames();
  }

  @Override
  public HecDSSUtilities dataManager() {
    return (HecDSSUtilities) super.dataManager();
  }

  @Override
  public List<HecDSSFileData> DssFileManagerStatus() {
    List<HecDSSFileData> output = new ArrayList<>();
    HecDSSFileDataManager.DssFileManagerStatus(output);
    return output;
  }

  @Override
  public int recordsUpdated(long startTime, List<String> pathnameSet, List<Long> lastWriteTime,
      List<Integer> dataTypeSet) {
    return dataManager().recordsUpdated(startTime, pathnameSet, lastWriteTime, dataTypeSet);
  }

  /**
   * Version 7 files report the wrapped manager's own error code. Other versions only report a
   * severe-error flag: 4 if it is set, otherwise 0.
   */
  @Override
  public int checkForError() {
    if (getDssFileVersion() == 7) {
      return dataManager().checkForError();
    } else {
      boolean err = dataManager().checkForSevereDssError();
      if (err) {
        return 4;
      }
    }

    return 0;
  }

  /**
   * For version 7 files both the ordinary and the severe error are cleared; for other versions
   * only the severe error is cleared.
   */
  @Override
  public void clearSevereError() {
    if (getDssFileVersion() == 7) {
      dataManager().clearError();
    }

    dataManager().clearSevereError();
  }

  @Override
  public DSSErrorMessage lastErrorMessage() {
    // A new DSSErrorMessage is filled in place by Heclib.zerrorGet, so each call returns a
    // separate object.
    DSSErrorMessage myError = new DSSErrorMessage();
    Heclib.zerrorGet(myError);
    return myError;
  }

  @Override
  public void getProcessStatus(int[] numberRecords, int[] currentRecord) {
    dataManager().getProcessStatus(numberRecords, currentRecord);

  }

  @Override
  public boolean cleanDSSFileName(String dssName_in, stringContainer dssName_out) {
    return HecDSSUtilities.cleanDSSFileName(dssName_in, dssName_out);
  }

  @Override
  public int copyFile(DssDataManager fromDataManager, String secondDSSFilename) {
    if (fromDataManager instanceof LocalDssDataManager) {
      final LocalDssDataManager localDataManager = (LocalDssDataManager) fromDataManager;
      return dataManager().copyFile(localDataManager.dataManager());
    }

    // TODO return a constant for failure.
    return -1;
  }

  @Override
  public int copyRecordsFrom(DssDataManager toDataManager, String toDSSFilename, List<String> paths) {
    // Callers must pass a LocalDssDataManager; any other type makes this cast throw
    // ClassCastException.
    LocalDssDataManager localDataManager = (LocalDssDataManager)  toDataManager;
    return dataManager().copyRecordsFrom(localDataManager.dataManager(), paths);
  }

  @Override
  public int copyRecordsInto(DssDataManager fromDataManager, String fromDSSFilename, List<String> paths) {
    // Same precondition as copyRecordsFrom: the other manager must be a LocalDssDataManager.
    LocalDssDataManager localDataManager = (LocalDssDataManager)  fromDataManager;
    return dataManager().copyRecordsInto(localDataManager.dataManager(), paths);
  }

  @Override
  public int delete(List<String> pathnames) {
    return dataManager().delete(pathnames);
  }

  @Override
  public boolean doesDSSFileExist(String fileName) {
    return HecDSSUtilities.doesDSSFileExist(fileName);
  }

  @Override
  public int readData(DataReference hecDataSet, TimeSeriesContainer timeSeriesContainer, boolean retrieveDoubleValues) {

    int status = 0;
    HecTimeSeries requestedData;
    HecTime timeWindowStart = new HecTime();
    HecTime timeWindowEnd = new HecTime();
    TimeZone alternateTimeZone = getTimeZone();
    if (alternateTimeZone != null) {
      timeSeriesContainer.timeZoneID = alternateTimeZone.getID();
      timeSeriesContainer.timeZoneRawOffset = alternateTimeZone.getRawOffset();
    }
    requestedData = dataManager().createTimeSeriesObject(hecDataSet.getPath());

    if (requestedData != null) {
      // The reference computes the window against the new time-series object, and the window is
      // applied before read.
      hecDataSet.getTimeWindow(requestedData, timeWindowStart, timeWindowEnd);
      requestedData.setTimeWindow(timeWindowStart, timeWindowEnd);
      // status is still 0 here, so the pathname is requested with 0.
      timeSeriesContainer.fullName = hecDataSet.pathname(status);
      status = requestedData.read(timeSeriesContainer, retrieveDoubleValues);

      // A blank time zone ID is treated as no time zone
      if (timeSeriesContainer.timeZoneID != null) {
        timeSeriesContainer.timeZoneID = timeSeriesContainer.timeZoneID.trim();
        if (timeSeriesContainer.timeZoneID.isEmpty()) timeSeriesContainer.timeZoneID = null;
      }
    } else {
      status = -2;
    }

    if (status == 0) {
      // With status 0 and numberValues 0, the caller gets -1; units are still converted
      // afterwards, because that block also runs in this case.
      if (timeSeriesContainer.numberValues <= 0) {
        status = -1;
      }

      if (getDisplayUnitSystem() != 3) {
        try {
          ContainerUnitConverter.convertUnits(timeSeriesContainer, getDisplayUnitSystem());
        } catch (UnitsConversionException e) {
          LOGGER.atWarning().withCause(e).log("Unit conversion failed");
        }
      }

    }

    return status;
  }

  @Override
  public int readData(DataReference hecDataSet, TimeSeriesCollectionContainer timeSeriesCollectionContainer,
      boolean retrieveDoubleValues) {
    int status = 0;
    HecTimeSeries requestedData;
    HecTime timeWindowStart = new HecTime();
    HecTime timeWindowEnd = new HecTime();

    requestedData = dataManager().createTimeSeriesObject(hecDataSet.getPath());

    if (requestedData != null) {
      hecDataSet.getTimeWindow(requestedData, timeWindowStart, timeWindowEnd);
      timeSeriesCollectionContainer.fileName = hecDataSet.getFilename();
      requestedData.setTimeWindow(timeWindowStart, timeWindowEnd);
      timeSeriesCollectionContainer.fullName = hecDataSet.pathname(status);
      status = requestedData.read(timeSeriesCollectionContainer, retrieveDoubleValues);
    } else {
      status = -2;
    }

    if (status == 0) {
      if (getDisplayUnitSystem() != 3) {
        for (TimeSeriesContainer tsCont : timeSeriesCollectionContainer.get()) {
          try {
            ContainerUnitConverter.convertUnits(tsCont, getDisplayUnitSystem());
          } catch (UnitsConversionException e) {
            LOGGER.atWarning().withCause(e).log("Unit conversion failed");
          }
        }
      }
    }

    return status;
  }

  @Override
  public int readData(DataReference hecDataSet, PairedDataContainer pairedDataContainer) {
    int status = 0;
    HecPairedData requestedData = dataManager().createPairedDataObject(hecDataSet.getPath());

    if (requestedData != null) {
      status = requestedData.read(pairedDataContainer);
    } else {
      status = -2;
    }

    if (status == 0) {
      if (pairedDataContainer.numberOrdinates <= 0) {
        status = -1;
      }

      if (getDisplayUnitSystem() != 3) {
        try {
          ContainerUnitConverter.convertUnits(pairedDataContainer, getDisplayUnitSystem());
        } catch (UnitsConversionException e) {
          LOGGER.atWarning().withCause(e).log("Unit conversion failed");
        }
      }
    }

    return status;
  }

  @Override
  public int readData(DataReference hecDataSet, TextContainer dssTextContainer) {
    HecDssText requestedData = dataManager().createTextObject(hecDataSet.getPath());

    if (requestedData != null) {
      return requestedData.read(dssTextContainer);
    } else {
      return -1;
    }
  }

  @Override
  public int readData(DataReference hecDataSet, ArrayContainer dssArrayContainer) {
    HecDssArray requestedData = dataManager().createArrayObject(hecDataSet.getPath());

    if (requestedData != null) {
      int status = requestedData.read(dssArrayContainer);
      if (status == 0) {
        return 1;
      } else {
        return status;
      }
    } else {
      return -1;
    }
  }

  @Override
  public int readData(DataReference hecDataSet, DssFileContainer dssFileContainer) {
    int istat;
    try (HecDssFileStore fileStore = new HecDssFileStore()) {
      // An empty file name in the reference falls back to the file the wrapped manager currently
      // has open.
      if (hecDataSet.getFilename().length() == 0) {
        fileStore.setDSSFileName(dataManager().DSSFileName());
      } else {
        fileStore.setDSSFileName(hecDataSet.getFilename());
      }
      fileStore.setPathname(hecDataSet.getPathname());
      istat = fileStore.read(dssFileContainer);
    }

    return istat;
  }

  @Override
  public boolean getRecordInfo(DataReference hecDataSet, HecDSSRecordInfo recordInfo) {
    String pathname = hecDataSet.pathname(0);
    String dssFilename = hecDataSet.getFilename();
    dataManager().setPathname(pathname);
    dataManager().setDSSFileName(dssFilename);
    return dataManager().getRecordInfo(recordInfo);
  }

  @Override
  public int writeData(TextContainer dssTextContainer) {
    HecDssText requestedData = dataManager().createTextObject(dssTextContainer.fullName);
    int status;

    if (requestedData != null) {
      status = requestedData.write(dssTextContainer);
    } else {
      status = -1;
    }

    // The modified flag is cleared only on a non-negative status, so a failed write leaves the
    // container marked as modified.
    if (status >= 0)
      dssTextContainer.modified = false;
    return status;
  }

  @Override
  public List readGriddedData(DSSIdentifier dssId) {
    if (dssId == null) {
      return null;
    }
    DSSPathname pathName = new DSSPathname(dssId.getDSSPath());

    // The D and E parts are parsed as the start and end times and stored on dssId before the grid
    // is read.
    HecTime time = new HecTime(pathName.dPart());
    dssId.setStartTime(time);
    time = new HecTime(pathName.ePart());
    dssId.setEndTime(time);
    List gridVector = getGriddedDataLocal(dssId);

    if (gridVector == null) {
      return null;
    }
    gridVector.add(pathName);

    return gridVector;
  }

  @Override
  protected List readTinData(DSSIdentifier dssId, TinContainer returnTin) {
    if (dssId == null) {
      return null;
    }
    DSSPathname pathName = new DSSPathname(dssId.getDSSPath());
    Vector<Object> tinVector = null;

    HecDssTin tinMgr = new HecDssTin();
    tinMgr.setDSSFileName(dssId.getFileName());
    tinMgr.setPathname(pathName.pathname());
    if (tinMgr.read(returnTin, true) == 0) {
      tinVector = new Vector<>();
      tinVector.addElement(returnTin);
    }

    if (tinVector == null) {
      return null;
    }
    tinVector.addElement(pathName);

    return tinVector;
  }

  /**
   * Returns a Vector holding the GridInfo at index 0 and the GridData at index 1, or null.
   * readGriddedData depends on this order when it appends the pathname.
   */
  protected List getGriddedDataLocal(DSSIdentifier dssId) {
    if (dssId == null) {
      return null;
    }
    String gridFile = dssId.getFileName();

    GriddedData gd = new GriddedData();
    gd.setDSSFileName(gridFile);
    String pathName = dssId.getDSSPath();
    // A full pathname contains slashes; otherwise only its parts are given
    if (pathName.contains("/")) {
      gd.setPathname(dssId.getDSSPath());
    } else {
      gd.setPathnameParts(dssId.getDSSPath());
    }
    GridData gridData = new GridData();
    int[] stat = new int[1];
    GridInfo gridInfo = gd.retrieveGriddedData(true, gridData, stat);
    // done() is called right after retrieval and before the status is checked, so it runs on both
    // success and failure.
    gd.done();

    // A negative status or a null GridInfo counts as failure; the details go to standard output
    // and null is returned.
    if (stat[0] < 0 || gridInfo == null) {
      System.out.println("Error in Retrieving Gridded Data");
      System.out.println("Trying to read file: " + dssId.getFileName());
      System.out.println("Trying to read Pathname: " + dssId.getDSSPath());
      return null;
    } else {
      Vector<Object> results = new Vector<>(2);
      results.addElement(gridInfo);
      results.addElement(gridData);
      return results;
    }
  }

  @Override
  public String[] getCatalog(boolean sorted, String pathWithWildChars) {
    return dataManager().getCatalog(sorted, pathWithWildChars);
  }

  @Override
  public CondensedReference[] getCondensedCatalog(String pathWithWildChars) {
    return dataManager().getCondensedCatalog(pathWithWildChars);
  }

  @Override
  public int undelete(List<String> pathnames) {
    return dataManager().undelete(pathnames);
  }

  @Override
  public int undoLastDelete() {
    return dataManager().undoLastDelete();
  }

  @Override
  public int writeData(PairedDataContainer pairedDataContainer) {
    int status;
    // Data types 90 to 92 are stored as array records
    if (pairedDataContainer.dataType >= 90 && pairedDataContainer.dataType <= 92) {
      HecDssArray arrayData = new HecDssArray();
      arrayData.setDSSFileName(dataManager().DSSFileName());
      status = arrayData.write(pairedDataContainer);
    } else {
      HecPairedData pairedData = new HecPairedData();
      pairedData.setDSSFileName(dataManager().DSSFileName());
      status = pairedData.write(pairedDataContainer);
    }

    if (status >= 0)
      pairedDataContainer.modified = false;
    return status;
  }

  @Override
  public int writeData(GridContainer gridContainer) {
    GridData gridData = gridContainer.getGridData();
    GridInfo gridInfo = gridData.getGridInfo();
    HecTime startTime = new HecTime();
    HecTime endTime = new HecTime();
    startTime.set(gridInfo.getStartTime());
    endTime.set(gridInfo.getEndTime());

    GriddedData griddedData = new GriddedData();
    griddedData.setDSSFileName(dataManager().DSSFileName());
    griddedData.setPathname(gridContainer.fullName);
    griddedData.setTimeWindow(startTime, endTime);
    return griddedData.storeGriddedData(gridInfo, gridData);
  }

  @Override
  public int writeLocation(DataContainer dataContainer) {
    return dataManager().zlocationStore(dataContainer);
  }

  @Override
  public int writeData(TimeSeriesContainer dssTimeSeriesContainer, int compress, int saveAsFloat) {
    HecTimeSeries timeSeries = new HecTimeSeries();
    timeSeries.setDSSFileName(dataManager().DSSFileName());

    timeSeries.setRegularIntervalStorePlan(compress);
    timeSeries.setIrregularIntervalInFlag(saveAsFloat);

    int status = timeSeries.write(dssTimeSeriesContainer);
    timeSeries.done();

    if (status >= 0)
      dssTimeSeriesContainer.modified = false;

    return status;
  }

  @Override
  public int writeFile(File file, DSSPathname pathname, boolean isImage) throws Exception {
    HecDssFileStore fileStore;

    if (isImage) {
      fileStore = new HecDssImage();
    } else {
      fileStore = new HecDssFileStore();
    }
    try (fileStore) {
      fileStore.setDSSFileName(dataManager().DSSFileName());
      return fileStore.write(file, pathname);
    }
  }

  @Override
  public int exportFile(String pathname, File fileToWrite, String fileDirectory) throws Exception {
    try (HecDssFileStore fileStore = new HecDssFileStore()) {
      fileStore.setDSSFileName(dataManager().DSSFileName());
      fileStore.setPathname(pathname);
      return fileStore.export(fileToWrite, fileDirectory);
    }
  }

  @Override
  public int readImage(DataReference dataSet, PhotoViewerInfo viewerInfo) throws Exception {
    try (HecDssImage dssImage = new HecDssImage()) {
      dssImage.setDSSFileName(dataManager().DSSFileName());
      dssImage.setPathname(dataSet.getPathname());

      return dssImage.read(viewerInfo);
    }
  }

  @Override
  public int readLocation(DataContainer dataContainer) throws Exception {
    return dataManager().zlocationRetrieve(dataContainer);
  }
}
