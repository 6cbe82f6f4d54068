/*
 * Writes log text to log.txt in a LogSP folder under the device music directory, using static
 * state shared by the whole program. setEnabled(true) must come before open. open closes any
 * earlier log, creates or empties the file and sets ready once a writer exists; every write method
 * does nothing until then. The write methods and close are synchronized on the class, and close
 * flushes and releases both the writer and the file connection.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

public final class Logger {
    
    public static FileConnection logFile = null;
    public static OutputStreamWriter logWriter = null;
    /**
     * True only between a successful open and the next close; every write checks it before
     * touching logWriter.
     */
    public static boolean ready = false;
    public static boolean enabled = false;
    
    private Logger() { }
    
    public static final void open() {
        
        if (!enabled) {
            return;
        }
        
        String path = null;
        
        // Closing first releases a log left open by an earlier call before logFile and logWriter
        // are replaced.
        close();
        
        try {
            
            path = buildLogPath();
            
            logFile = (FileConnection) Connector.open(path);
            if (!logFile.exists()) {
                logFile.create();
            } else {
                // An existing file is emptied, so each open starts a new log rather than appending
                // to the last one.
                logFile.truncate(0);
            }
            
            OutputStream os = logFile.openOutputStream();
            
            logWriter = new OutputStreamWriter(os);
            
            // Set last, so a failure in any step above leaves ready false and writes keep being
            // skipped.
            ready = true;
            
        } catch (IOException e) {
            e.printStackTrace();
            try {
                if (logFile != null) {
                    logFile.close();
                }
            } catch (IOException e2) {
            }
        }
    }
    
    private static String buildLogPath() {
        String path = null;
        
        // fileconn.dir.music is the FileConnection system property naming the music folder as a
        // file URL; the LogSP folder and a separator are appended to it.
        String dataDir = System.getProperty("fileconn.dir.music");
        
        if (Utils.fileSeparator != null) {
            dataDir = dataDir + "LogSP" + Utils.fileSeparator;
            path = dataDir;
        }
        
        // The folder is created if missing. A failure here is only printed, and the path is still
        // returned.
        try {
            FileConnection fc = (FileConnection) Connector.open(path);
            
            if (!fc.exists()) {
                fc.mkdir();
            }
            
            fc.close();
            
        } catch(IOException e) {
            e.printStackTrace();
        }
        
        path = path + "log.txt";
        return path;
    }
    
    public static final void setEnabled(boolean state) {
        enabled = state;
    }
    
    /**
     * ready is cleared before the streams close, so a later write skips them. Being synchronized,
     * close also waits for any write in progress.
     */
    public static final synchronized void close() {
        
        if (ready) {
            ready = false;
            try {
                
                logWriter.flush();
                logWriter.close();
                
                logFile.close();
                
            } catch(IOException e) {
                e.printStackTrace();   
            }
        }
    }
    
    public static final void log(String text) {
        write(text, true);
    }
    
    public static final void logLine(String text, boolean newLine) {
        write(text, newLine);
    }
    
    public static final void logError(String text, Throwable t) {
        writeError(text, t);
    }
    
    public static final void logTextLine(String text) {
        writeLine(text, true);
    }
    
    public static final void logException(String text, Throwable t) {
        writeException(text, t);
    }
    
    /**
     * Flushes after every call, so text is pushed to the file without waiting for close.
     */
    private static final synchronized void write(String text, boolean newLine) {
        
        if (ready) {
            try {
                
                if (newLine) {
                    
                    logWriter.write(text);
                    logWriter.write("\n");
                    
                } else {
                    
                    logWriter.write(text);
                }
                
                logWriter.flush();
                
            } catch(IOException e) {   
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Unlike write, this does not flush. Only the text and t.toString() go to the file, while the
     * stack trace goes to the console through printStackTrace.
     */
    private static final synchronized void writeError(String text, Throwable t) {
        
        if (ready) {
            try {
                logWriter.write(text);
                logWriter.write("\n");
                logWriter.write(t.toString());
                logWriter.write("\n");
                
                t.printStackTrace();
                
            } catch(IOException e) {   
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Same output as write but without a flush, so the text may stay buffered until a later
     * flushing call or close.
     */
    private static final synchronized void writeLine(String text, boolean newLine) {
        
        if (ready) {
            try {
                
                if (newLine) {
                    
                    logWriter.write(text);
                    logWriter.write("\n");
                    
                } else {
                
                    logWriter.write(text);
                }
                
            } catch(IOException e) {   
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Same steps as writeError: the text and t.toString() go to the file unflushed, and the stack
     * trace goes to the console.
     */
    private static final synchronized void writeException(String text, Throwable t) {
        
        if (ready) {
            try {
                logWriter.write(text);
                logWriter.write("\n");
                logWriter.write(t.toString());
                logWriter.write("\n");
                
                t.printStackTrace();
                
            } catch(IOException e) {   
                e.printStackTrace();
            }
        }
    }
    
}
