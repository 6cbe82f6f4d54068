/*
 * Holds the application-wide settings in public static fields and saves them to MIDP record
 * stores. The credentials and preferences go into one store with eleven records. The language,
 * tweet frequency, played-track count and EULA acceptance each get a small store of their own.
 * loadSettings reads all of these at startup, and persist writes the settings back; getLibrary
 * then resolves the user library lazily from the login and password in memory. buildLibrary runs
 * the catalog build and the server sync behind a progress dialog. checkTrialExpired exits the
 * MIDlet once the trial play count passes its limit.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

/**
 * This class stores and provides access to the global application properties,
 * such as the users login credentials.
 */
public final class ApplicationData {
  // Constants
  private final static String recordStoreName = Localizer.localize("prefs");
  /**
   * Both store names pass through Localizer once, when the class initializes, so a language set
   * later by loadLanguage does not change the names of the stores in use.
   */
  private final static String eulaStoreName = Localizer.localize("EULA");

  // Global Variables
  public static String login = "";
  /**
   * Stored in record 2 of the preferences store; loadSettings and persist blank it whenever
   * rememberCredentials is false.
   */
  public static String password = "";
  public static String language = "";
  public static int volume = 5;
  public static int pageSize = 10;
  public static boolean playsVisible = true;
  public static boolean rememberCredentials = true;
  /**
   * Stored in record 6; -1 means no library id has been generated yet, which makes syncLibrary
   * request one instead of clearing the user library.
   */
  public static long lastSyncTime = -1L;
  public static String lastFmUser = "";
  public static String lastFmPassword = "";
  public static String twitterUser = "";
  public static String twitterPassword = "";
 
  
  public static boolean trialExpired = false;

  // Local Variables
  private static User library = null;


  public static boolean trialMode = false;
  
  /**
   * Written as decimal text to its own store; 1 is the fallback whenever that store or its record
   * cannot be read.
   */
  public static int twitterFrequency = 1;
  
  public static boolean trackStarted = false;
  /**
   * Kept in a separate store so it survives restarts; checkTrialExpired compares it against 50
   * while trialMode is set.
   */
  public static int numTracksPlayed = 0;
  private ApplicationData() {
  }

  /**
   * Loads the application properties from the Record Store.
   * 
   * @return Whether or not the properties were loaded successfully.
   */
  public static boolean loadSettings() {
    // Becomes false on an empty login or password, a record count other than 11,
    // rememberCredentials being false, or any record store error; fields already read keep their
    // new values.
    boolean didLoaded = true;
    
    // These three single-value stores are read first and on their own, so their values load even
    // when the main store is missing or incomplete.
    loadLanguage();
    loadTwitterFrequency();
    loadNumTracksPlayed();

    RecordStore rs = null;
    try {
      try {
        // Opening with create set to true means a first run gets an empty store, which fails the
        // count check below instead of throwing.
        rs = RecordStore.openRecordStore(recordStoreName, true);
        int numRecords = rs.getNumRecords();

        // Layout by record id: 1 login, 2 password, 3 volume, 4 page size, 5 plays-visible flag, 6
        // last sync time, 7 remember flag, 8 and 9 Last.fm user and password, 10 and 11 Twitter
        // user and password.
        if (numRecords != 11) {
          // The store must hold exactly 11 records
          didLoaded = false;
        } else {
          byte[] bytes = rs.getRecord(1);
          if (bytes != null) {
            login = new String(bytes);
            // persist writes a single zero byte for an empty value; new String turns it into a
            // one-character string of code 0, which trim strips because it is at or below a space,
            // so the login comes out empty and the load counts as failed.
            login = login.trim();
            if (Utils.isEmpty(login)) {
              didLoaded = false;
            }
          }

          bytes = rs.getRecord(2);
          if (bytes != null) {
            password = new String(bytes);
            password = password.trim();
            if (Utils.isEmpty(password)) {
              didLoaded = false;
            }
          }

          bytes = rs.getRecord(3);
          if (bytes != null) {
            String s = new String(bytes);
            // Numbers are stored as decimal text, so a volume of 5 is the single byte '5' and
            // parses back to 5.
            volume = Integer.parseInt(s);
          }

          bytes = rs.getRecord(4);
          if (bytes != null) {
            String s = new String(bytes);
            pageSize = Integer.parseInt(s);
          }

          bytes = rs.getRecord(5);
          if (bytes != null) {
            // Flags are one byte holding 1 for true; any other value reads as false.
            playsVisible = bytes[0] == 1;
          }

          bytes = rs.getRecord(6);
          if (bytes != null) {
            String s = new String(bytes);
            lastSyncTime = Long.parseLong(s);
          }

          bytes = rs.getRecord(7);
          if (bytes != null) {
            rememberCredentials = bytes[0] == 1;
          }

          bytes = rs.getRecord(8);
          if (bytes != null) {
            lastFmUser = new String(bytes);
            lastFmUser = lastFmUser.trim();
          }

          bytes = rs.getRecord(9);
          if (bytes != null) {
            lastFmPassword = new String(bytes);
            lastFmPassword = lastFmPassword.trim();
          }

          bytes = rs.getRecord(10);
          if (bytes != null) {
            twitterUser = new String(bytes);
            twitterUser = twitterUser.trim();
          }

          bytes = rs.getRecord(11);
          if (bytes != null) {
            twitterPassword = new String(bytes);
            twitterPassword = twitterPassword.trim();
          }

          // Runs after all eleven records are read, so a stored flag of 0 wipes all three
          // passwords from memory and, through getLibrary in the finally block, leaves library
          // null.
          if (!rememberCredentials) {
            password = "";
            lastFmPassword = "";
            twitterPassword = "";

            didLoaded = false;
          }
        }
      } finally {
        if (rs != null) {
          rs.closeRecordStore();
        }
        // Runs whether or not the read succeeded, after the store is closed, so the catalog check
        // and the library lookup use whatever credentials are now in memory.
        TrackCatalog.ensureValid();
        getLibrary();
      }
    } catch (final RecordStoreFullException rsfe) {
      Logger.logException("load: RSFE [" + rsfe.getMessage() + "]", rsfe);
      didLoaded = false;
    } catch (final RecordStoreNotFoundException rsnfe) {
      Logger.logException("load: RSNFE [" + rsnfe.getMessage() + "]", rsnfe);
      didLoaded = false;
    } catch (final RecordStoreNotOpenException rsnoe) {
      Logger.logException("load: RSNOE [" + rsnoe.getMessage() + "]", rsnoe);
      didLoaded = false;
    } catch (final RecordStoreException rse) {
      Logger.logException("load: RSE [" + rse.getMessage() + "]", rse);
      didLoaded = false;
    }

    return didLoaded;
  }

  /**
   * Returns null and drops the cached user when either credential is empty. Otherwise it calls
   * LibraryFacade.validateUser only while no user is cached, so later calls reuse the first result
   * until a blank credential or persist replaces it.
   */
  public static User getLibrary() {
    if (Utils.isEmpty(login) || Utils.isEmpty(password)) {
      library = null;
    } else {
      if (library == null) {
        library = LibraryFacade.validateUser(login, password);
      }
    }
    return library;
  }

  /**
   * Reads record 1 of the LANGUAGE store. Opening with create set to false makes a missing store
   * throw RecordStoreNotFoundException, one of the cases that fall back to US English. An empty
   * record leaves language as it was, and the result is then passed to Localizer.
   */
  private static void loadLanguage() {
    Logger.log("loadLanguage START");
    String l = null;
    RecordStore rs = null;
    try {
      rs = RecordStore.openRecordStore("LANGUAGE", false);

      if (rs != null) {
        byte[] bytes = rs.getRecord(1);
        if (bytes != null) {
          Logger.log("loadLanguage, bytes!=null");
          l = new String(bytes);
          l.trim();
          Logger.log("loadLanguage " + l);
          language = l;
        } else {
          
          Logger.log("loadLanguage, bytes==null");
        }
      }else
      {
        language = "US English";
      }
    } catch (final RecordStoreFullException rsfe) {
      language = "US English";
      Logger.log("loadLanguage " + rsfe);
    } catch (final RecordStoreNotFoundException rsnfe) {
      language = "US English";
      Logger.log("loadLanguage " + rsnfe);
    } catch (final RecordStoreException rse) {
      language = "US English";
      Logger.log("loadLanguage " + rse);
    } finally {
      Playlist.close(rs);
    }

    if (language != null) {
      Localizer.setLanguage(language);
    }

  }

  /**
   * Ignores empty input. Otherwise it sets the field before any I/O, so memory holds the new
   * language even if the write fails. The store is kept at one record: added on first use, then
   * overwritten at record 1.
   */
  public static void storeLanguage(String aLanguage) {
    Logger.log("storeLanguage START, aLanguage = " + aLanguage);

    if (Utils.isEmpty(aLanguage) == false) {
      RecordStore rs = null;

      try {
        language = aLanguage;

        byte[] bytes = aLanguage.getBytes();
        rs = RecordStore.openRecordStore("LANGUAGE", true);

        int numRecords = rs.getNumRecords();
        if (numRecords < 1) {
          rs.addRecord(bytes, 0, bytes.length);
        } else {
          rs.setRecord(1, bytes, 0, bytes.length);
        }
      } catch (final RecordStoreFullException rsfe) {
       Logger.log("storeLanguage " + rsfe);
      } catch (final RecordStoreNotFoundException rsnfe) {
        Logger.log("storeLanguage " + rsnfe);
      } catch (final RecordStoreException rse) {
        Logger.log("storeLanguage " + rse);
      } finally {
        Playlist.close(rs);
      }
    }
  }
  /**
   * Negative values are ignored. Others are kept as decimal text in a one-record store, so 3
   * becomes the single byte '3', added on the first call and overwritten at record 1 later.
   */
  public static void storeTwitterFrequency(int aFrequency) {

    if (aFrequency >= 0) {
      RecordStore rs = null;

      try {
        twitterFrequency = aFrequency;

        byte[] bytes = Integer.toString(aFrequency).getBytes();
        rs = RecordStore.openRecordStore("TWITTERFRECUENCY", true);

        int numRecords = rs.getNumRecords();
        if (numRecords < 1) {
          rs.addRecord(bytes, 0, bytes.length);
        } else {
          rs.setRecord(1, bytes, 0, bytes.length);
        }
      } catch (final RecordStoreFullException rsfe) {
       Logger.log("storeLanguage " + rsfe);
      } catch (final RecordStoreNotFoundException rsnfe) {
        Logger.log("storeLanguage " + rsnfe);
      } catch (final RecordStoreException rse) {
        Logger.log("storeLanguage " + rse);
      } finally {
        Playlist.close(rs);
      }
    }
  }
  /**
   * Counterpart of storeTwitterFrequency: a missing store, an empty record or any store error all
   * give the default of 1.
   */
  private static void loadTwitterFrequency() {
    RecordStore rs = null;
    try {
      rs = RecordStore.openRecordStore("TWITTERFRECUENCY", false);

      if (rs != null) {
        byte[] bytes = rs.getRecord(1);
        if (bytes != null) {
         twitterFrequency = Integer.parseInt(new String(bytes));
        }else
        {
          twitterFrequency = 1;
        }
      } else
      {
        twitterFrequency = 1;
      }
      
    } catch (final RecordStoreFullException rsfe) {
      twitterFrequency = 1;
    } catch (final RecordStoreNotFoundException rsnfe) {
      twitterFrequency = 1;
    } catch (final RecordStoreException rse) {
     twitterFrequency = 1;
    } finally {
      Playlist.close(rs);
    }
  }
  
  /**
   * Same single-record scheme as storeTwitterFrequency under its own store name; negative counts
   * are not written.
   */
  public static void storeNumTracksPlayed(int aTFrecuency) {

    if (aTFrecuency >= 0) {
      RecordStore rs = null;

      try {
        numTracksPlayed = aTFrecuency;

        byte[] bytes = Integer.toString(aTFrecuency).getBytes();
        rs = RecordStore.openRecordStore("NUMBERTRACKSPLAYED", true);

        int numRecords = rs.getNumRecords();
        if (numRecords < 1) {
          rs.addRecord(bytes, 0, bytes.length);
        } else {
          rs.setRecord(1, bytes, 0, bytes.length);
        }

        rs.closeRecordStore();
      } catch (final RecordStoreFullException rsfe) {
       Logger.log("storeLanguage " + rsfe);
      } catch (final RecordStoreNotFoundException rsnfe) {
        Logger.log("storeLanguage " + rsnfe);
      } catch (final RecordStoreException rse) {
        Logger.log("storeLanguage " + rse);
      }      
    }
  }
  
  
  
  /**
   * Any record store error, including a store that has never been written, resets the count to 0.
   */
  private static void loadNumTracksPlayed() {
    RecordStore rs = null;
    try {
      rs = RecordStore.openRecordStore("NUMBERTRACKSPLAYED", false);

      if (rs != null) {
        byte[] bytes = rs.getRecord(1);
        if (bytes != null) {
         numTracksPlayed = Integer.parseInt(new String(bytes));
        }else
        {
          numTracksPlayed = 0;
        }

        rs.closeRecordStore();
      } else
      {
        numTracksPlayed = 0;
      }
      
    } catch (final RecordStoreFullException rsfe) {
      numTracksPlayed = 0;
    } catch (final RecordStoreNotFoundException rsnfe) {
      numTracksPlayed = 0;
    } catch (final RecordStoreException rse) {
     numTracksPlayed = 0;
    }
  }

  /**
   * Copies every argument into the static fields first, so memory holds the new settings even when
   * the store cannot be written. It then writes them in the eleven-record layout that loadSettings
   * reads, and saves the language separately through storeLanguage.
   */
  public static void persist(String aLogin, String aPassword,
      int aVolume, int aPageSize, User aLibrary,
      long aLastSyncTime, boolean aPlaysVisible, boolean aRememberCredentials,
      String aLastFmUser, String aLastFmPassword, String aLanguage,
      String aTwitterUser, String aTwitterPassword) {
    Logger.log("ApplicationData.persist: Entry");

    storeLanguage(aLanguage);

    login = aLogin;
    volume = aVolume;
    pageSize = aPageSize;
    library = aLibrary;
    lastSyncTime = aLastSyncTime;
    playsVisible = aPlaysVisible;
    rememberCredentials = aRememberCredentials;
    lastFmUser = aLastFmUser;
    twitterUser = aTwitterUser;
    lastFmPassword = aLastFmPassword;
    password = aPassword;
    twitterPassword = aTwitterPassword;

    RecordStore rs = null;

    try {
      try {
        // Opened without create, so if the preferences store does not exist yet this throws
        // RecordStoreNotFoundException, which the handler below logs and shows.
        rs = RecordStore.openRecordStore(recordStoreName, false);

        int numRecords = rs.getNumRecords();
        // Any count other than 11 is treated as a first write. The eleven values are appended in
        // layout order, so in a new, empty store they get ids 1 to 11 to match loadSettings.
        if (numRecords != 11) {
          Logger
              .log("ApplicationData.persist: Creating record store for first time");

          byte[] bytes = null;

          if (!Utils.isEmpty(login)) {
            bytes = login.getBytes();
            rs.addRecord(bytes, 0, bytes.length);
          } else {
            bytes = new byte[1];
            rs.addRecord(bytes, 0, bytes.length);
          }

          // A password is written only when rememberCredentials is true; otherwise its slot gets a
          // zero byte, so the record count and ids stay fixed.
          if (rememberCredentials) {
            if (!Utils.isEmpty(password)) {
              bytes = password.getBytes();
              rs.addRecord(bytes, 0, bytes.length);
            } else {
              bytes = new byte[1];
              rs.addRecord(bytes, 0, bytes.length);
            }
          } else {
            bytes = new byte[1];
            rs.addRecord(bytes, 0, bytes.length);
          }

          bytes = Integer.toString(volume).getBytes();
          rs.addRecord(bytes, 0, bytes.length);

          bytes = Integer.toString(pageSize).getBytes();
          rs.addRecord(bytes, 0, bytes.length);

          bytes = new byte[1];
          bytes[0] = (byte) (playsVisible ? 1 : 0);
          rs.addRecord(bytes, 0, bytes.length);

          bytes = Long.toString(lastSyncTime).getBytes();
          rs.addRecord(bytes, 0, bytes.length);

          bytes = new byte[1];
          bytes[0] = (byte) (rememberCredentials ? 1 : 0);
          rs.addRecord(bytes, 0, bytes.length);

          if (!Utils.isEmpty(lastFmUser)) {
            bytes = lastFmUser.getBytes();
            rs.addRecord(bytes, 0, bytes.length);
          } else {
            bytes = new byte[1];
            rs.addRecord(bytes, 0, bytes.length);
          }

          if (rememberCredentials) {
            if (!Utils.isEmpty(lastFmPassword)) {
              bytes = lastFmPassword.getBytes();
              rs.addRecord(bytes, 0, bytes.length);
            } else {
              bytes = new byte[1];
              rs.addRecord(bytes, 0, bytes.length);
            }
          } else {
            bytes = new byte[1];
            rs.addRecord(bytes, 0, bytes.length);
          }

          if (!Utils.isEmpty(twitterUser)) {
            bytes = twitterUser.getBytes();
            rs.addRecord(bytes, 0, bytes.length);
          } else {
            bytes = new byte[1];
            rs.addRecord(bytes, 0, bytes.length);
          }

          if (rememberCredentials) {
            if (!Utils.isEmpty(twitterPassword)) {
              bytes = twitterPassword.getBytes();
              rs.addRecord(bytes, 0, bytes.length);
            } else {
              bytes = new byte[1];
              rs.addRecord(bytes, 0, bytes.length);
            }
          } else {
            bytes = new byte[1];
            rs.addRecord(bytes, 0, bytes.length);
          }
        } else {
          // With the layout already present, each value overwrites its fixed record id, following
          // the same empty-value and remember rules as the first write.
          Logger.log("ApplicationData.persist: Updating record store");

          byte[] bytes = null;

          if (!Utils.isEmpty(login)) {
            bytes = login.getBytes();
            rs.setRecord(1, bytes, 0, bytes.length);
          } else {
            bytes = new byte[1];
            rs.setRecord(1, bytes, 0, bytes.length);
          }

          if (rememberCredentials) {
            if (!Utils.isEmpty(password)) {
              bytes = password.getBytes();
              rs.setRecord(2, bytes, 0, bytes.length);
            } else {
              bytes = new byte[1];
              rs.setRecord(2, bytes, 0, bytes.length);
            }
          } else {
            bytes = new byte[1];
            rs.setRecord(2, bytes, 0, bytes.length);
          }

          bytes = Integer.toString(volume).getBytes();
          rs.setRecord(3, bytes, 0, bytes.length);

          bytes = Integer.toString(pageSize).getBytes();
          rs.setRecord(4, bytes, 0, bytes.length);

          bytes = new byte[1];
          bytes[0] = (byte) (playsVisible ? 1 : 0);
          rs.setRecord(5, bytes, 0, bytes.length);

          bytes = Long.toString(lastSyncTime).getBytes();
          rs.setRecord(6, bytes, 0, bytes.length);

          bytes = new byte[1];
          bytes[0] = (byte) (rememberCredentials ? 1 : 0);
          rs.setRecord(7, bytes, 0, bytes.length);

          if (!Utils.isEmpty(lastFmUser)) {
            bytes = lastFmUser.getBytes();
            rs.setRecord(8, bytes, 0, bytes.length);
          } else {
            bytes = new byte[1];
            rs.setRecord(8, bytes, 0, bytes.length);
          }

          if (rememberCredentials) {
            if (!Utils.isEmpty(lastFmPassword)) {
              bytes = lastFmPassword.getBytes();
              rs.setRecord(9, bytes, 0, bytes.length);
            } else {
              bytes = new byte[1];
              rs.setRecord(9, bytes, 0, bytes.length);
            }
          } else {
            bytes = new byte[1];
            rs.setRecord(9, bytes, 0, bytes.length);
          }

          if (!Utils.isEmpty(twitterUser)) {
            bytes = twitterUser.getBytes();
            rs.setRecord(10, bytes, 0, bytes.length);
          } else {
            bytes = new byte[1];
            rs.setRecord(10, bytes, 0, bytes.length);
          }

          if (rememberCredentials) {
            if (!Utils.isEmpty(twitterPassword)) {
              bytes = twitterPassword.getBytes();
              rs.setRecord(11, bytes, 0, bytes.length);
            } else {
              bytes = new byte[1];
              rs.setRecord(11, bytes, 0, bytes.length);
            }
          } else {
            bytes = new byte[1];
            rs.setRecord(11, bytes, 0, bytes.length);
          }
        }
      } finally {
        if (rs != null) {
          rs.closeRecordStore();
        }
      }
    } catch (final RecordStoreFullException rsfe) {
      // Each store failure is both logged and shown to the user, while the fields set above keep
      // their new values.
      String errorMessage = "[ " + rsfe.toString() + " ]";
      Logger.logException(errorMessage, rsfe);
      AppController.showError(errorMessage);
    } catch (final RecordStoreNotFoundException rsnfe) {
      String errorMessage = "[ " + rsnfe.toString() + " ]";
      Logger.logException(errorMessage, rsnfe);
      AppController.showError(errorMessage);
    } catch (final RecordStoreNotOpenException rsnoe) {
      String errorMessage = "[ " + rsnoe.toString() + " ]";
      Logger.logException(errorMessage, rsnoe);
      AppController.showError(errorMessage);
    } catch (final RecordStoreException rse) {
      String errorMessage = "[ " + rse.toString() + " ]";
      Logger.logException(errorMessage, rse);
      AppController.showError(errorMessage);
    }
    Logger.log("ApplicationData.persist: Exit");
  }

  /**
   * Runs the whole build behind a progress dialog. Each failure returns early with its own error
   * message, after first leaving the dialog. Only a successful build syncs with the server,
   * rebuilds the views and shows the updated-library notice.
   */
  public static void buildLibrary() {
    ProgressDialog progressAlert = new ProgressDialog(Localizer
        .localize("Building_library..."), 0);
    progressAlert.waitForScreen();

    try {
      // Checks file system access first; any exception here, such as a refused permission, is
      // reported as user data not being readable before any catalog work starts.
      FileSystemRegistry.listRoots();
    } catch (Exception e) {
      progressAlert.returnToPrevious();
      AppController
          .showError(Localizer.localize("Read_user_data_not_allowed"));
      return;
    }

    boolean built;
    try {
      built = TrackCatalog.buildCatalog();
    } catch (Exception e) {
      // When the build throws, the catalog is erased and the views are rebuilt before the message
      // is chosen.
      TrackCatalog.erase();
      AppController.createViews(false);
      progressAlert.returnToPrevious();

      String errorMessage = null;
      // MIDlet.checkPermission returns 1 only when the permission is granted, so denied (0) or
      // unknown (-1) HTTPS access picks the connection-not-allowed message.
      if ((AppController.midlet).checkPermission(
          "javax.microedition.io.Connector.https") != 1) {
        errorMessage = Localizer
            .localize("Error_building_library._Connection_is_not_allowed");

      } else {
        errorMessage = Localizer.localize("Error_building_library");
      }

      AppController.showError(errorMessage);
      return;
    }

    // A false result without an exception means the catalog could not be built; the message points
    // the user to the rebuild command.
    if (built == false) {
      progressAlert.returnToPrevious();
      AppController
          .showError(Localizer
              .localize("Unable_to_build_library._You_may_need_to_select_Rebuild_Library."));
      return;
    }

    syncLibrary();
    Logger.log("antes de createviews");
    AppController.createViews(false);
    progressAlert.returnToPrevious();
    Logger.log("Despues de createviews");
    AppController.scheduleInfo(Localizer.localize("Updated_Library"), 1000L);
  }

  /**
   * With lastSyncTime at -1, no library id exists yet: one is generated, written into record 6 and
   * kept in lastSyncTime, and a -1 from the generator ends the method at once. Otherwise the
   * server-side user library is cleared. Both paths then pause for two seconds.
   */
  private static void syncLibrary() {
    if (lastSyncTime == -1L) {
      long l = LibraryFacade.generateLibraryId();
      if (l == -1L) {
        return;
      }

      try {
        // Record 6 is the lastSyncTime slot, so the generated id replaces it directly. This needs
        // the eleven-record layout created by persist, and any failure here is only logged.
        RecordStore rs = RecordStore.openRecordStore(recordStoreName, false);
        if (rs == null) {
          return;
        }
        try {
          byte[] bytes = Long.toString(l).getBytes();
          rs.setRecord(6, bytes, 0, bytes.length);
        } finally {
          rs.closeRecordStore();
        }
      } catch (Throwable e) {
        String errorMessage = "Whoa! got an error [" + e.toString() + "]";
        Logger.logException(errorMessage, e);
      }
     
      // Set even when the write above failed, so the id is held in memory for this session.
      lastSyncTime = l;
    } else
    {
    
      Logger.log("syncUserLibraryWithServer(): Begin clearUserLibrary");
      LibraryFacade.clearUserLibrary();
      Logger.log("syncUserLibraryWithServer(): Success clearUserLibrary");
  
    }
    try {
      Thread.sleep(2000L);
    } catch (InterruptedException e2) {
    }

  }

  /**
   * Wraps the track in a one-element Vector for the batch calls: it is resolved through the facade
   * instance, added to the user library, then saved to the local catalog.
   */
  public static void addTrack(StoredTrack aTrack) {
    Vector vector = new Vector();
    vector.addElement(aTrack);
    AppController.libraryFacade.resolveTracks(vector);
    LibraryFacade.addTracksToUserLibrary(vector);
    TrackCatalog.saveTrack(aTrack);
  }

  /**
   * Appends a record holding 1 on every call. isEulaAccepted reads only record 1, so the first
   * call decides the result. Store errors are ignored.
   */
  public static void markEulaAccepted() {
    RecordStore rs = null;

    try {
      rs = RecordStore.openRecordStore(eulaStoreName, true);

      byte[] bytes = new byte[1];
      bytes[0] = 1;
      rs.addRecord(bytes, 0, bytes.length);

    } catch (RecordStoreException rse) {
    } finally {
      try {
        if (rs != null) {
          rs.closeRecordStore();
        }
      } catch (RecordStoreNotOpenException e) {
      } catch (RecordStoreException e) {
      }
    }
  }

  /**
   * Returns false unless record 1 exists and its first byte is 1. Opening with create set to true
   * turns a missing store into an empty one. Reading record 1 of an empty store throws a
   * RecordStoreException subclass, which is swallowed.
   */
  public static boolean isEulaAccepted() {
    boolean accepted = false;
    RecordStore rs = null;

    try {
      rs = RecordStore.openRecordStore(eulaStoreName, true);
      byte[] bytes = rs.getRecord(1);
      if (bytes != null) {
        accepted = bytes[0] == 1;
      }
    } catch (RecordStoreException rse) {
    } finally {
      try {
        if (rs != null) {
          rs.closeRecordStore();
        }
      } catch (RecordStoreNotOpenException e) {
      } catch (RecordStoreException e) {
      }
    }

    return accepted;

  }
  
  /**
   * Once trialMode is set and more than 50 tracks have been played, from the 51st on, shows the
   * end-of-trial confirmation, waits for it to leave the screen and exits the MIDlet. The calling
   * thread blocks throughout.
   */
  public static void checkTrialExpired()
  {
    if (trialMode && numTracksPlayed > 50)
    {
      AppController.showConfirmation(Localizer.localize("End_Trial_Text"));
      
      try {
        // Without this pause, the poll below could see the previous screen and exit at once,
        // before the confirmation is current.
        Thread.sleep(1000);
      } catch (InterruptedException e) {
      }
      
      Display display = Display.getDisplay(AppController.midlet);
      Displayable displayable = display.getCurrent();
      
      // Polls every 500 ms while any Alert is current, so the exit waits until that alert is
      // dismissed.
      while(displayable instanceof Alert)
      {
        try {
          Thread.sleep(500);
        } catch (InterruptedException e) {
        }
        displayable = display.getCurrent();
      }
      
      AppController.midlet.exitMIDlet();
    }
  }    
}
