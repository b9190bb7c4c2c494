/*
 * Static helpers copy files and streams, read and write text, resolve media URIs and save bitmaps,
 * alongside a lazily created singleton that owns a picture folder and a log folder under external
 * storage named after appName. The constructor and setAppName both call createDirectory for these
 * two folders, and getDirPath returns their absolute paths. Because createDirectory builds each
 * File only while it is still null, the folder name comes from whatever appName is current at the
 * first successful call, so setAppName has to run before any other getInstance call to take
 * effect. The singleton also stores a database path for callers and lists image paths from the
 * media store.
 */
package com.zalroro.common.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;

public class FileUtil {
    private static final String LOG_TAG = "FileUtil";

    /**
     * Top-level folder name under external storage; it stays "FileUtil" until setAppName replaces
     * it.
     */
    private static String appName = "FileUtil";

    /**
     * The name is assigned first so that, on the first getInstance call, the constructor already
     * builds paths with it; for an existing instance the createDirectory calls only recreate
     * missing folders at the paths built earlier.
     */
    public static void setAppName(String appName) {
        FileUtil.appName = appName;
        FileUtil.getInstance().createDirectory(FileUtil.USER_PIC_DIR);
        FileUtil.getInstance().createDirectory(FileUtil.LOG_DIR);
    }

    /**
     * user picture
     */
    public static final int USER_PIC_DIR = 3;
    /**
     * system log
     */
    public static final int LOG_DIR = 6;

    /**
     * userPicDir and logDir stay null until createDirectory runs with external storage mounted,
     * and from then on they are reused, never rebuilt.
     */
    private File userPicDir;
    private File logDir;
    /**
     * Only stored and returned by its setter and getter; nothing in this class creates the folder.
     */
    private String databaseDir;

    /**
     * Opens src and hands the stream to the stream overload; a missing source or a failed copy is
     * logged and gives false, and the input is closed in finally with close errors ignored.
     */
    public static boolean copyFile(File src, File dest) {
        FileInputStream is = null;
        try {
            is = new FileInputStream(src);
            return copyFile(is, dest);
        }
        catch (FileNotFoundException e) {
            LogUtil.e(LOG_TAG , e.getMessage(), e);
        }
        catch (IOException e) {
            LogUtil.e(LOG_TAG , e.getMessage(), e);
        }
        finally {
            if (null != is) {
                try {
                    is.close();
                }
                catch (Exception e) {
                }
            }
        }
        return false;
    }

    /**
     * Copies src into dest, overwriting dest, and returns true only when every byte reached the
     * file; src is closed on the success path only, so after an exception it is still open for the
     * caller.
     */
    public static boolean copyFile(InputStream src, File dest) {
        byte[] tempbytes = new byte[1024];
        FileOutputStream os = null;
        try {
            os = new FileOutputStream(dest);
            // Whole 1024-byte blocks are copied while available() reports at least a full block;
            // with 2500 bytes available, two reads move 2048 bytes and the remaining 452 fall to
            // the byte loop below.
            while (src.available() >= tempbytes.length) {
                int count = src.read(tempbytes);
                os.write(tempbytes, 0, count);
            }
            // Reads single bytes until read returns -1, catching whatever the block loop left,
            // including streams whose available() reports 0.
            int byteread;
            while ((byteread = src.read()) != -1) {
                os.write(byteread);
            }
            src.close();
            os.close();
            return true;
        }
        catch (FileNotFoundException e) {
            LogUtil.e(LOG_TAG , e.getMessage(), e);
        }
        catch (IOException e) {
            LogUtil.e(LOG_TAG , e.getMessage(), e);
        }
        finally {
            // Runs on every path, so dest is released after a failure too; a close error is
            // swallowed so the boolean already chosen stands.
            if (os != null) {
                try {
                    os.close();
                }
                catch (IOException e) {
                }
            }
        }
        return false;
    }

    /**
     * volatile makes the object built inside the lock visible to threads that take the unlocked
     * first check in getInstance.
     */
    private static volatile FileUtil instance = null;

    private static final Object obj = new Object();

    /**
     * The first call runs the private constructor, which creates both folders; every later call
     * returns that same object.
     */
    public static FileUtil getInstance() {
        if (instance == null) {
            synchronized (obj) {// double lock
                if (instance == null) {
                    instance = new FileUtil();
                }
            }
        }
        return instance;
    }

    /**
     * Only content and file schemes are handled; any other scheme returns null. For content URIs
     * the first row's DATA column is used (null when the query gives no cursor or no row), and
     * managedQuery leaves the cursor to act's lifecycle.
     */
    public static String getRealPathFromURI(Activity act, Uri contentUri) {
        String filePath = null;
        String uriSchema = contentUri.getScheme();
        if ("content".equalsIgnoreCase(uriSchema)) {
            String[] proj = { MediaStore.Images.Media.DATA };
            Cursor cursor = act.managedQuery(contentUri, proj, null, null,
                    null);
            if (cursor != null && cursor.moveToFirst()) {
                int column_index = cursor
                        .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                filePath = cursor.getString(column_index);
            }
        }
        else if ("file".equalsIgnoreCase(uriSchema)) {
            try {
                // The Android Uri is reparsed as java.net.URI because File takes only that type; a
                // string that does not parse goes to the catch and filePath stays null.
                File file = new File(new URI(contentUri.toString()));
                filePath = file.getAbsolutePath();
            }
            catch (URISyntaxException e) {
                LogUtil.e(LOG_TAG , e.getMessage(), e);
            }
        }
        return filePath;
    }

    /**
     * read stream content as string
     * @param is input stream of readable data
     * @return String object
     */
    public static String ReadStreamContent(InputStream is) throws FileNotFoundException,
            IOException, IllegalArgumentException {
        String sResponse;

        // Read to the end of the stream, decoded with the platform default charset.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] byteArray = new byte[1024];
        int count;
        // Reads until read returns -1 but never closes is; the caller owns the stream.
        while ((count = is.read(byteArray)) != -1) {
            bytes.write(byteArray, 0, count);
        }

        sResponse = bytes.toString();

        return sResponse;
    }

    public static String ReadFileContent(String filepath)
            throws FileNotFoundException, IOException,
            IllegalArgumentException {

        // An empty file gives "" rather than null.
        String sResponse = "";
        String line = null;
        BufferedReader in = null;
        try {
            in = new BufferedReader(new FileReader(filepath));
            // readLine strips line terminators and nothing puts them back, so the lines are
            // joined: a file holding "a\nb\n" yields "ab".
            while ((line = in.readLine()) != null) {
                sResponse += line;
            }
        }
        finally {
            if (in != null) {
                in.close();
            }
        }
        return sResponse;
    }

    // 第二个参数为文件的绝对路径，如/mnt/sdcard/app/test/a.xml
    public static void WriteStringToFile(String value, String filename)
            throws IOException {
        BufferedWriter out = null;
        try {
            File path = new File(filename);
            // filename needs a directory part, because getParentFile returns null for a bare name
            // and the exists check below needs a parent.
            File parent = path.getParentFile();
            if (!parent.exists()) {
                parent.mkdirs();
            }

            // FileWriter truncates any existing file and encodes with the platform default
            // charset.
            out = new BufferedWriter(new FileWriter(filename));
            out.write(value);
        }
        finally {
            if (out != null) {
                out.close();
            }
        }
    }

    /**
     * Byte version of the method above: the same rule that filename include a directory, missing
     * parents created first, and an existing file overwritten.
     */
    public static void WriteStringToFile(byte[] bytes, String filename)
            throws IOException {
        FileOutputStream fos = null;
        try {
            File path = new File(filename);
            File parent = path.getParentFile();
            if (!parent.exists()) {
                parent.mkdirs();
            }
            fos = new FileOutputStream(filename);
            fos.write(bytes);
        }
        finally {
            if (fos != null) {
                fos.close();
            }
        }
    }

    /**
     * Private so that instances come only from getInstance; both folders are attempted as soon as
     * the singleton is built.
     */
    private FileUtil() {
        this.createDirectory(FileUtil.USER_PIC_DIR);
        this.createDirectory(FileUtil.LOG_DIR);
    }

    /**
     * Does nothing unless external storage is mounted; with appName "Demo" the picture folder is
     * Demo/file/pic under the external storage directory and the log folder is Demo/file/log.
     */
    private void createDirectory(int dir) {
        String state = Environment.getExternalStorageState();
        if (android.os.Environment.MEDIA_MOUNTED.equals(state)) {
            switch (dir) {
            case FileUtil.USER_PIC_DIR:
                // An existing path is reused, so changing appName later does not move this folder.
                if (userPicDir == null) {
                    userPicDir = new File(Environment.getExternalStorageDirectory(),
                            File.separator + appName + File.separator + "file"
                            + File.separator + "pic");
                }
                // mkdirs creates any missing parents; its result is not checked, and an existing
                // folder is left as it is.
                if (!userPicDir.exists()) {
                    userPicDir.mkdirs();
                }
                break;
            case FileUtil.LOG_DIR:
                if (logDir == null) {
                    logDir = new File(Environment.getExternalStorageDirectory(),
                            File.separator + appName + File.separator + "file"
                            + File.separator + "log");
                }

                if (!logDir.exists()) {
                    logDir.mkdirs();
                }
                break;
            // Codes other than USER_PIC_DIR and LOG_DIR are ignored.
            default:
                break;
            }
        }
    }

    /**
     * 获取本机存储的图片,和其它文件 缩略图存储文件夹需要单独处理.
     *
     * @param context
     *            Activity
     * @return {@link java.util.ArrayList}
     */
    public ArrayList<String> getBrowsedFiles(Context context) {
        // The list is created at the first row, so the result is null when neither query returns
        // rows or when an error comes before any row.
        ArrayList<String> list = null;
        Cursor curSD = null;
        Cursor curSYS = null;
        try {
            Cursor cur;
            LogUtil.i(LOG_TAG , "start collect local files");
            ContentResolver cr = context.getContentResolver();
            String[] projection = { MediaStore.Images.ImageColumns._ID,
                    MediaStore.Images.ImageColumns.DATA,
                    MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME,
                    MediaStore.Images.ImageColumns.DATE_TAKEN };
            Uri uriSD = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            Uri uriSYS = MediaStore.Images.Media.INTERNAL_CONTENT_URI;
            // Empty selection and sort strings ask for all rows in the provider's default order.
            curSD = cr.query(uriSD, projection, "", null, "");
            curSYS = cr.query(uriSYS, projection, "", null, "");
            if (curSD != null) {
                LogUtil.i(LOG_TAG , "start collect SD files");
                if (curSD.moveToFirst()) {
                    int pathColumn = curSD
                            .getColumnIndex(MediaStore.Images.Media.DATA);
                    do {
                        cur = curSD;
                        String path = cur.getString(pathColumn);
                        if (list == null) {
                            list = new ArrayList<String>();
                        }
                        // Rows from the external volume are skipped when their parent folder
                        // equals the thumbnail folder built here; a row at
                        // .../fireweed/thumpnail/x.png has folder .../fireweed/thumpnail and is
                        // left out.
                        ArrayList<String> filterPath = new ArrayList<String>();
                        filterPath.add(Environment.getExternalStorageDirectory()
                                + File.separator + "fireweed" + File.separator
                                + "thumpnail");
                        // A path with no separator makes lastIndexOf return -1 and substring
                        // throw; the catch below then ends collection and the rows gathered so far
                        // are returned.
                        String folder = path.substring(0,
                                path.lastIndexOf(File.separator));
                        if (!filterPath.contains(folder)) {
                            list.add(path);
                        }
                    }
                    while (curSD.moveToNext());
                }
            }
            // Rows from internal storage are added without the thumbnail filter.
            if (curSYS != null) {
                LogUtil.i(LOG_TAG , "start collect System files");
                if (curSYS.moveToFirst()) {
                    int pathColumn = curSYS
                            .getColumnIndex(MediaStore.Images.Media.DATA);
                    do {
                        cur = curSYS;
                        String path = cur.getString(pathColumn);
                        if (list == null) {
                            list = new ArrayList<String>();
                        }
                        list.add(path);
                    }
                    while (curSYS.moveToNext());
                }
            }
            LogUtil.i(LOG_TAG , "end collect files");
        }
        catch (Exception e) {
            LogUtil.e(LOG_TAG , e.getMessage(), e);
        }
        finally {
            if (curSD != null) {
                curSD.close();
            }
            if (curSYS != null) {
                curSYS.close();
            }
        }
        return list;
    }

    /**
     * Returns null for an unknown code; for a known code the field is non-null here only after
     * createDirectory has found external storage mounted.
     */
    public String getDirPath(int dir) {
        String dirPath = null;
        switch (dir) {
        case FileUtil.USER_PIC_DIR:
            if (this.userPicDir == null) {
                this.createDirectory(FileUtil.USER_PIC_DIR);
            }
            dirPath = this.userPicDir.getAbsolutePath();
            break;
        case FileUtil.LOG_DIR:
            if (this.logDir == null) {
                this.createDirectory(FileUtil.LOG_DIR);
            }
            dirPath = this.logDir.getAbsolutePath();
            break;
        }
        return dirPath;
    }

    public void setDatabaseDir(String dir) {
        this.databaseDir = dir;
    }

    public String getDatabaseDir() {
        return this.databaseDir;
    }

    /**
     * True only when a dot appears after the first character: "a.txt" gives true, while ".hidden"
     * (dot at index 0) and "name" give false.
     */
    private boolean hasExtension(String filename) {
        return (!TextUtils.isEmpty(filename)) && filename.indexOf('.') > 0;
    }

    /**
     * Creates any missing folders, then writes the bitmap as PNG; PNG is lossless, so the quality
     * value of 100 has no effect.
     */
    public static void saveBitmapToFile(Bitmap bitmap, String strFilePath)
            throws IOException {
        BufferedOutputStream os = null;
        try {
            File file = new File(strFilePath);
            // 1.先按传入的文件路径字符串处理,可能要创建多级目录
            String strPath = strFilePath.substring(0,
                    strFilePath.lastIndexOf(File.separator));
            // strPath is everything before the last separator, so strFilePath needs at least one
            // separator or substring throws before anything is written.
            File paths = new File(strPath);
            if (!paths.exists()) {
                paths.mkdirs();
            }

            // 2.文件夹已创建,现在创建文件
            file.createNewFile();
            // createNewFile returns false for an existing file, and FileOutputStream then
            // overwrites it anyway.
            os = new BufferedOutputStream(new FileOutputStream(file));
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        finally {
            // Close errors are logged rather than thrown, so a caller sees only exceptions raised
            // before this point.
            if (os != null) {
                try {
                    os.close();
                }
                catch (IOException e) {
                    Log.d("TAG_ERROR", e.getMessage());
                }
            }
        }
    }
}
