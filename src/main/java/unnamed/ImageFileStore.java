/*
 * Fetches images by URL and caches them as files in a folder under the device's music directory.
 * The constructor only works out the folder path. initDownloadManager must then check file access
 * and create the folder, and the storageReady flag it sets governs every later method. When that
 * flag is false, downloads bypass the cache and getAlbumArt falls back to the default cover.
 * downloadImage loads the file named after the URL if present; otherwise it fetches over HTTP and
 * stores the raw bytes once they decode as an image. Access failures show a localized error
 * through AppController instead of propagating.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.lcdui.Image;

/**
 * Downloads images from http://, saves them to the file system and load
 * from the file system.
 */
public final class ImageFileStore
{

    /**
     * Folder URL ending in the separator, or null when the platform has no music directory
     * property; file names are appended to it directly.
     */
    public String rootPath    = "";
    /**
     * False until initDownloadManager confirms the folder exists; every file method checks it
     * first.
     */
    public boolean storageReady   = false;

    public ImageFileStore()
    {
        // fileconn.dir.music is the FileConnection system property that gives the music folder
        // URL; without it caching stays off.
        String dir = System.getProperty("fileconn.dir.music");
        if (dir != null)
        {
            rootPath = dir + "SPJ2MEFiles" + Utils.fileSeparator;
        }
        else
        {
            rootPath = null;
        }
    } //ctor

    /**
     * Init the download manager: checks the access to the file system and
     * creates the storage folder if needed.
     */
    public final void initDownloadManager()
    {
        Logger.logTextLine("InitDownloadManager - Start");
        try  {
            // Fails when the file system may not be read
            FileSystemRegistry.listRoots();
        }
        catch (Exception e)
        {
            // On this failure storageReady is left as it was, so it stays false on a first call.
            AppController.showError(Localizer.localize("Read_user_data_not_allowed"));
            return;
        }

        Logger.logTextLine("InitDownloadManager - 1");
        if (rootPath != null)
        {

            try {

                // Opening read-write lets mkdir create the folder on the first run; an existing
                // folder is reused.
                FileConnection filePath = (FileConnection) Connector.open(rootPath, Connector.READ_WRITE);
                if (filePath.exists() == false)
                {
                    filePath.mkdir();
                }
                filePath.close();
                Logger.logTextLine("InitDownloadManager - 2");
            }
            catch (IOException iox)
            {
                // An I/O failure turns caching off without a message; a SecurityException also
                // tells the user that writing was refused.
                storageReady = false;
                return;
            }
            catch (SecurityException sox)
            {
                AppController.showError(Localizer.localize("Write_user_data_not_allowed"));
                storageReady = false;
                return;
            }

            Logger.logTextLine("InitDownloadManager - 3");
            storageReady  = true;

        }
        else
        {
            storageReady  = false;
        }

        Logger.logTextLine("InitDownloadManager - End");
    }  //initDownloadManager


    /**
     * @param fileName
     * @return true if the file is stored
     */
    private boolean fileExists(String fileName)
    {
        // Returns false for an empty name, for storage that is not ready, for a missing file and
        // for an I/O failure.
        boolean ret = true;
        String auxPath;
        if (Utils.isEmpty(fileName) == false)
        {
            if (storageReady)
            {

                auxPath = rootPath + fileName;

                try
                {
                    FileConnection filePath = (FileConnection) Connector.open(auxPath);
                    if (filePath.exists() == false)
                    {
                        ret  = false;
                    }
                    filePath.close();
                }
                catch (SecurityException sox)
                {
                    AppController.showError(Localizer.localize("Read_user_data_not_allowed"));
                    // After showing the error, it reports the file as present, so downloadImage
                    // takes the stored-file path instead of downloading.
                    return true;
                }
                catch (IOException ex)
                {
                    ex.printStackTrace();
                    ret = false;
                }
            }
            else
            {
                ret = false;
            }
        }
        else
        {
            ret = false;
        }

        return ret;
    }

    /**
     * Writes data under fileName only when no file of that name exists, so an existing file is
     * never overwritten. Errors are logged or shown and swallowed, and the caller gets no result.
     */
    private void storeFile(byte[] datos, String fileName )
    {
        Logger.log("StoreFile - Start");
        if (Utils.isEmpty(fileName) == false)
        {
            if (storageReady)
            {
                if (fileExists(fileName) == false)
                {

                    String auxPath = rootPath + fileName;
                    Logger.log("StoreFile - auxPath= " + auxPath);
                    DataOutputStream dos = null;
                    FileConnection fc = null;
                    try
                    {

                        // Opening and creating are kept apart from writing, so an open failure
                        // returns before any stream exists.
                        fc = (FileConnection) Connector.open(auxPath, Connector.READ_WRITE);
                        if (fc.exists() == false)
                        {
                            fc.create();
                        }

                        Logger.log("StoreFile - Open!!!!");
                    }
                    catch (SecurityException sox)
                    {
                        AppController.showError(Localizer.localize("Write_user_data_not_allowed"));
                        return ;
                    }
                    catch (IOException ex)
                    {
                        Logger.log("StoreFile - IOException - 1" + ex.getMessage());
                        ex.printStackTrace();
                        return ;
                    }

                    try
                    {
                        dos         = fc.openDataOutputStream();
                        dos.write(datos);
                        dos.flush();
                        dos.close();
                        fc.close();
                    }
                    catch (IOException ex)
                    {
                        Logger.log("StoreFile - IOException - 2" + ex.getMessage());
                        ex.printStackTrace();
                        // On a write failure both the stream and the connection are closed, and
                        // close errors are ignored.
                        try {
                            if (dos != null)
                            {
                                dos.close();
                            }
                            fc.close();
                        }
                        catch (IOException cx) {
                        }
                    }

                }
            }
        }
        Logger.log("StoreFile - End");

    } //StoreFile


    /**
     * Returns the decoded image, or null for an empty name, storage that is not ready, an open
     * failure or any read or decode error.
     */
    private Image loadStoredImage(String fileName)
    {
        Image image = null;
        String auxPath;
        if (Utils.isEmpty(fileName) == false)
        {
            if (storageReady)
            {

                auxPath = rootPath + fileName;

                FileConnection fileConn = null;
                DataInputStream dis = null;

                try {
                    fileConn =  (FileConnection)Connector.open(auxPath);
                }
                catch (SecurityException sox)
                {
                    AppController.showError(Localizer.localize("Read_user_data_not_allowed"));
                    return null;
                }
                catch (IOException ex) {
                    ex.printStackTrace();
                    return null;
                }

                try {
                    dis = fileConn.openDataInputStream();
                    // The buffer is sized from fileSize, so one readFully call reads the whole
                    // file.
                    byte[] data = new byte[(int)fileConn.fileSize()];
                    dis.readFully(data);
                    image = Image.createImage(data, 0, data.length);
                    dis.close();
                    fileConn.close();
                }
                catch (Exception ioe) {
                    // Catching Exception also covers data that Image.createImage cannot decode.
                    ioe.printStackTrace();
                    try {
                        if (dis != null)
                        {
                            dis.close();
                        }
                        fileConn.close();
                    }
                    catch (IOException cx) {
                    }
                }
            }
        }
        return image;
    } //loadStoredImage

    /**
     * Deletes every entry in the cache folder but keeps the folder itself. Returns true when the
     * folder is absent or every entry was deleted. Returns false when storage is not ready or any
     * open or delete fails; a failure stops at that entry.
     */
    public final boolean clearStoredFiles()
    {
        boolean ret = false;
        if (storageReady)
        {
            Enumeration enumeration = null;
            FileConnection fcX = null;
            String path = null;
            try {

                fcX = (FileConnection)Connector.open(rootPath);
                if (fcX.exists()) {
                    // If the folder exists then list its contents and delete them.
                    enumeration = fcX.list();
                    String currFile = null;
                    while (enumeration.hasMoreElements())
                    {
                        currFile = (String) enumeration.nextElement();
                        // getPath gives the parent path and getName gives the folder name with its
                        // trailing slash, so appending the entry name yields the entry's full URL.
                        path = "file://" + fcX.getPath() + fcX.getName() + currFile;
                        FileConnection fileConn = (FileConnection) Connector.open(path);
                        fileConn.delete();
                        fileConn.close();
                    }
                }

                fcX.close();
                ret = true;
            }
            catch (IOException ex)
            {

                ex.printStackTrace();
                return false;
            }
            catch (SecurityException sox)
            {
                AppController.showError(Localizer.localize("Write_user_data_not_allowed"));
                return false;
            }
        }

        return ret;

    } //clearStoredFiles


    /**
     * Retrieves an image, from the server or return a stored image if
     * available. If the remote image can not be retrieved null will be
     * returned
     *
     * @param url
     *            The URL of the image
     * @param square
     *            True if the image is to be converted to a square shape, false
     *            otherwise.
     * @return the stored image of the given URL o null.
     */
    public final Image downloadImage(String url, boolean square)
    {

        Logger.logTextLine("DownloadImage - Start");
        Image img = null;
        // An empty URL yields null.
        if (Utils.isEmpty(url) == false)
        {
            if (storageReady)
            {
                Logger.logTextLine("DownloadImage - 1");
                // Si ya está el archivo guardado, nos vamos directamente a
                // obtenerlo de local.
                String fileName = Utils.getUrlFileName(url);
                // The file name derived from the URL is the cache key: a hit is loaded from the
                // folder, and a miss is downloaded and saved.
                if (fileExists(fileName))
                {
                    img = loadStoredImage(fileName);
                }
                else
                {

                    Logger.logTextLine("DownloadImage - 2");
                    // Download the image from web and try to save it.
                    img = downloadImageHttp(url, true);

                }
            }
            else
            {
                // We don't have access to the filesystem, download from the
                // internet but do not try to store it.
                Logger.logTextLine("DownloadImage - 3");
                img = downloadImageHttp(url, false);

            }

        }

        // Squaring happens after loading or downloading, so the stored file keeps the original
        // bytes and a cached image is squared again on every call.
        if (square && img != null)
        {
            img = ImageUtil.toSquare(img);
        }
        Logger.logTextLine("DownloadImage - End");

        return img;
    } //downloadImage

    /**
     * Retrieves an image using HTTP
     *
     * @param imageUrl
     *            The URL of the image
     * @param saveImage
     *            Whether the image should be saved to the file system or not.
     * @return The retrieved image or null
     */
    private Image downloadImageHttp(String imageUrl, boolean saveImage)
    {
        Logger.log("DownloadImageHttp - start - " + imageUrl);
        Image image = null;
        if (Utils.isEmpty(imageUrl) == false)
        {
            HttpConnection connection = null;
            InputStream inputStream = null;

            try
            {

                // Bytes pass through a StringBuffer and back with ISO-8859-1, which maps each
                // value from 0 to 255 to one char and back again, so the image data survives the
                // round trip.
                int read, count;
                byte buf[];
                int length = 0;
                connection = (HttpConnection) Connector.open(imageUrl,Connector.READ);
                int response = connection.getResponseCode();
                StringBuffer sb = new StringBuffer();
                if (response == HttpConnection.HTTP_OK) {

                    inputStream = connection.openInputStream();

                    length = (int)connection.getLength();
                    Logger.log("DownloadImageHttp - 1.1 - length1111 = " + length);
                    // With a positive Content-Length, exactly that many bytes are read into one
                    // buffer. When the length is unknown (-1) or 0, the stream is read one byte at
                    // a time until -1, and each byte is cast to the matching char.
                    if (length > 0) {
                        Logger.log("DownloadImageHttp - 1");
                        buf = new byte[length];
                        count = 0;
                        read = 0;

                        while (count != length && read != -1) {
                            read = inputStream.read(buf, count, length - count);
                            count += read;
                        }
                        sb.append(new String(buf, "ISO-8859-1"));
                    } else {
                        int ch;
                        while ((ch = inputStream.read()) != -1){
                            sb.append((char)ch);
                        }
                        Logger.log("DownloadImageHttp - 1.1 - length = " + length);
                    }
                    Logger.log("DownloadImageHttp - 2");

                }

                // For a response other than HTTP_OK the buffer is empty, so createImage fails on
                // zero-length data and the catch below leaves the image null.
                byte[] data = sb.toString().getBytes("ISO-8859-1");
                Logger.log("DownloadImageHttp - 2.1");

                image = Image.createImage(data, 0, data.length);

                // Saving happens only after createImage succeeds, so data that does not decode is
                // never cached.
                if (saveImage)
                {
                    Logger.log("DownloadImageHttp - 3");
                    String fileName = Utils.getUrlFileName(imageUrl);
                    Logger.log("DownloadImageHttp - 4 filename = " + fileName);
                    storeFile(data, fileName);
                    Logger.log("DownloadImageHttp - 5");
                }

            }
            catch (Exception e)
            {

                e.printStackTrace();
                Logger.log("Error downloading image - " + e.getMessage());
            }
            finally
            {
                // These closes run on every path, including failures; close errors are only
                // logged.
                try {
                        if (inputStream != null)
                        {
                            inputStream.close();
                        }
                        if (connection != null)
                        {
                            connection.close();
                        }
                    }
                    catch (Exception ex) {
                        Logger.log("Error downloading image");
                    }
            }
        }
        Logger.log("DownloadImageHttp - end");
        return image;
    } //downloadImageHttp


    /**
     * Never goes to the network. Returns the stored file scaled to the screen when it exists, and
     * otherwise the default album cover: for an empty URL, storage that is not ready, an empty
     * file name or no stored file.
     */
    public final Image getAlbumArt(String url)
    {
        Image img = null;
        Logger.log("getStoredFileForAlbumList - begin");
        if (Utils.isEmpty(url) == false)
        {
            if (storageReady)
            {
                // Si ya está el archivo guardado, nos vamos directamente a
                // obtenerlo de local.
                String fileName = Utils.getUrlFileName(url);
                if (Utils.isEmpty(fileName) == false)
                {
                    if (fileExists(fileName))
                    {
                        Logger.log("getStoredFileForAlbumList - existe");
                        img = ImageUtil.scaleToScreen(loadStoredImage(fileName));
                    }
                    else
                    {
                        img = Icons.getAlbumCoverAlt();
                    }
                }
                else
                {
                    img = Icons.getAlbumCoverAlt();
                }

            }
            else
            {
                // We don't have access to the filesystem, use the default cover.
                img = Icons.getAlbumCoverAlt();
            }
            Logger.log("getStoredFileForAlbumList - end");

        }
        else
        {
            img = Icons.getAlbumCoverAlt();
        }
        return img;
    }
}
