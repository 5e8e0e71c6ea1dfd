package com.mitario.baseapp.util;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import com.mitario.baseapp.drawer.MainApplication;
import com.mitario.baseapp.drawer.MyActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

public class FileUtil {

  private static final String TAG = "fileUpload";

  private static final int REQUEST_CODE_CAPTURE_IMAGE = 1;
  private static final int REQUEST_CODE_CREATOR = 2;
  private static final int REQUEST_CODE_RESOLUTION = 3;


  // Minimum free space required on the data partition (in bytes)
  public final static long TWENTY_MEG = 20971520L;
  public final static long MEGS = 1048576L;

  /**
   * True only when free space on the data partition is strictly above 20 MiB.
   */
  public static boolean hasSpace() {
    long availableSizeInBytes = Environment.getDataDirectory().getFreeSpace();

    Logs.logMsg("availableSizeInBytes:" + availableSizeInBytes + "  and in Megs:" + availableSizeInBytes / MEGS);
    return availableSizeInBytes > TWENTY_MEG;
  }

  /**
   * Get String value of a file
   *
   * @param fileName of file to open
   * @return String value of file
   */
  public static String getFileValue(String fileName, Context context) {
    // Each line gets a trailing newline, so a non-empty file always ends with one; any IOException
    // returns null.
    try {
      StringBuffer datax = new StringBuffer();
      InputStream fIn = context.openFileInput(fileName);
      InputStreamReader isr = new InputStreamReader(fIn);
      BufferedReader buffreader = new BufferedReader(isr);

      String readString = buffreader.readLine();
      while (readString != null) {
        datax.append(readString);
        datax.append("\n");
        readString = buffreader.readLine();
      }
      buffreader.close();
      return datax.toString();
    } catch (IOException e) {
      return null;
    }
  }

  /**
   * Method to append text to a File
   *
   * @param fileName name of the file
   * @param text     value to write into the file
   * @return true if write was succes, false for fail
   */
  public static boolean appendFileValue(String fileName, String text, Context context) {
    return writeToFile(fileName, text, context, Context.MODE_APPEND);
  }

  /**
   * Method to write text to a File, replacing its content
   *
   * @param fileName name of the file
   * @param text     value to write into the file
   * @return true if write was succes, false for fail
   */
  public static boolean setFileValue(String fileName, String text, Context context) {
    // Replaces content because the mode leaves out MODE_APPEND.
    return writeToFile(fileName, text, context, Context.MODE_PRIVATE);
  }

  /**
   * Method to write a text to a File
   *
   * @param fileName name of the file
   * @param text     value to write into the file
   * @param mode     mode of the file MODE_WORLD_READABLE,MODE_WORLD_WRITEABLE,MODE_APPEND
   * @return true if write was succes, false for fail
   */
  public static boolean writeToFile(String fileName, String text, Context context, int mode) {
    // Only the private, world-readable, world-writeable and append modes pass; any other mode
    // returns false without writing.
    if (mode != Context.MODE_PRIVATE && mode != Context.MODE_WORLD_READABLE && mode != Context.MODE_WORLD_WRITEABLE && mode != Context.MODE_APPEND) {
      Logs.logE("Something is wrong when write file");
      return false;
    }
    try {
      FileOutputStream fos = context.openFileOutput(fileName, mode);
      UtilityFn.logMsg("write to file:" + fos.getFD());

      OutputStreamWriter outputStreamWriter = new OutputStreamWriter(fos);
      outputStreamWriter.write(text);
      outputStreamWriter.flush();
      outputStreamWriter.close();
      return true;
    } catch (IOException e) {
      e.printStackTrace();
      return false;
    }
  }

  /**
   * Writes into a folder named after the app on external storage, deleting any old file first so
   * the text replaces it.
   */
  public static boolean writeToFileExternal(String fileName, String text, Context context, int mode) {
    boolean created = false;
    if (mode != Context.MODE_WORLD_READABLE && mode != Context.MODE_WORLD_WRITEABLE && mode != Context.MODE_APPEND) {
      Logs.logE("Something is wrong when write file");
      return false;
    }
    try {
      String path = Environment.getExternalStorageDirectory() + "/" + MainApplication.getAppName();
      File dir = new File(path);
      // mkdirs returns false when the folder already exists, so this value is only logged.
      created = dir.mkdirs();
      Logs.logMsg("dir created: " + created);

      File file = new File(dir, fileName);
      if (file.exists()) {
        file.delete();
      } else {
        Logs.logMsg("file not exists");
      }

      created = file.createNewFile();

      Logs.logMsg("file created" + created);

      FileOutputStream f = new FileOutputStream(file);

      PrintWriter pw = new PrintWriter(f);
      pw.println(text);
      pw.flush();
      pw.close();
      f.close();

      UtilityFn.logMsg("write to file:" + file.getAbsolutePath());
    } catch (Exception e) {
      e.printStackTrace();
    }
    // The result reflects createNewFile only; a later write failure is printed but still returns
    // that value.
    return created;
  }

  /**
   * Method to delete a file
   *
   * @param fileName name of the file
   */
  public static void deleteFile(String fileName, Context context) {
    context.deleteFile(fileName);
  }

  /**
   * Method that logs all the files in the main directory
   */
  public static void displayFile() {
    File dirCash = MainApplication.getAppContext().getFilesDir();
    if (dirCash.exists()) {
      File[] files = dirCash.listFiles();
      UtilityFn.logMsg("folderName:" + dirCash);

      // listFiles returns null if the folder cannot be listed, which would throw here.
      for (File file : files) {
        if (!file.getName().contains(".dex")) {
          UtilityFn.logMsg("fileName:" + file.getName() + " \tsize:" + file.length());
        }
      }
    } else {
      Logs.logMsg("dirCash does not exist");
    }
  }

  /**
   * moves file from external folder to app's cache dir
   */
  public static String moveFileToCache(String tempFile) {
    // Both paths are taken as URI strings with the "file:" scheme prefix removed so they compare
    // with plain paths.
    String folder = Environment.getExternalStoragePublicDirectory("." + MainApplication.getAppName()).toURI().toString();
    folder = folder.replace("file:", "");

    String cacheFolder = MainApplication.getAppContext().getCacheDir().toURI().toString();
    cacheFolder = cacheFolder.replace("file:", "");

    UtilityFn.logMsg("folder:" + folder + "\nnewFileName:" + cacheFolder + "\ntempFile" + tempFile);
    // Only paths under the hidden app folder are moved; other paths come back unchanged.
    if (tempFile.contains(folder)) {
      // The file name is what remains after removing the folder prefix; the cache path plus that
      // name is returned.
      String filename = tempFile.replace(folder, "");
      String fromFolder = tempFile.replace(filename, "");

      moveFile(fromFolder, filename, cacheFolder);
      tempFile = cacheFolder + filename;
    }
    return tempFile;
  }

  /**
   * Both paths must end with a separator, since file names are joined by plain concatenation.
   */
  public static void moveFile(String inputPath, String inputFile, String outputPath) {
    UtilityFn.logMsg("move file" + inputFile + " from folder:" + inputPath + " to folder:" + outputPath);

    try {
      //create output directory if it doesn't exist
      File dir = new File(outputPath);
      if (!dir.exists()) {
        dir.mkdirs();
      }

      // Copies in 1 KiB chunks, then deletes the source, so the move costs a full copy.
      InputStream in = new FileInputStream(inputPath + inputFile);
      OutputStream out = new FileOutputStream(outputPath + inputFile);

      byte[] buffer = new byte[1024];
      int read;
      while ((read = in.read(buffer)) != -1) {
        out.write(buffer, 0, read);
      }
      in.close();

      // write the output file
      out.flush();
      out.close();

      // delete the original file
      new File(inputPath + inputFile).delete();
    } catch (FileNotFoundException e) {
      Log.e("tag", e.getMessage());
    } catch (Exception e) {
      Log.e("tag", e.getMessage());
    }
  }

  public static String totalExtMemory() {
    StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());
    // Block count times block size in bytes, divided by 1048576 to give whole MiB.
    return Long.toString((((long) stat.getBlockCount() * (long) stat.getBlockSize()) / 1048576));
  }

  public static String freeExtMemory() {
    StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());
    return Long.toString((((long) stat.getAvailableBlocks() * (long) stat.getBlockSize()) / 1048576));
  }

  public static String busyExtMemory() {
    StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());
    long total = (((long) stat.getBlockCount() * (long) stat.getBlockSize()));
    long free = (((long) stat.getAvailableBlocks() * (long) stat.getBlockSize()));
    // Each total is truncated to MiB before subtracting, so the result can differ by one from
    // truncating the byte difference.
    long busy = total / 1048576 - free / 1048576;
    return Long.toString(busy);
  }

  public static void saveFileToDrive(final MyActivity activity, String filepath) {
  }
}
