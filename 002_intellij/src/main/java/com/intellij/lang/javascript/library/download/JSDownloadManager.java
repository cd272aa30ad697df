package com.intellij.lang.javascript.library.download;

import com.intellij.lang.javascript.library.JSLibraryUtil;
import com.intellij.openapi.application.PathManager;
import com.intellij.openapi.progress.ProgressIndicator;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Downloads a library or its documentation into the IDE's system folder (jsLibraries), naming the
 * file after its URL. With a test root, the file is copied from there instead (by its name).
 */
public class JSDownloadManager {
  private final String myTestRoot;
  private ProgressIndicator myProgressIndicator;
  private String myLastError;
  private String myActualSource;
  private String myTargetFilePath;

  public JSDownloadManager(String testRoot) {
    myTestRoot = testRoot;
  }

  public void setProgressIndicator(ProgressIndicator indicator) {
    myProgressIndicator = indicator;
  }

  /** Downloads the library at the location; its local path, or null (getLastError says why). */
  public String download(String location) {
    return download(location, null, true);
  }

  /** Downloads the file at the URL; with an extension, the file gets it; with asLibrary, the library's file name. */
  public String download(String url, String extension, boolean asLibrary) {
    // Cleared first, so a success never reports the error of an earlier call.
    myLastError = null;
    String name = JSLibraryUtil.makeUniqueFileName(url);
    // A library keeps its name as made from the URL. Other files get the extension unless the name
    // already ends with it: "//host/api" with "html" gives "host_api.html".
    if (!asLibrary && extension != null && !name.endsWith("." + extension)) name += "." + extension;
    File target = new File(new File(PathManager.getSystemPath(), "jsLibraries"), name);
    // The test root is searched by the URL's last segment only. Protocol-relative URLs get
    // "http:", because URL needs a scheme.
    String source = myTestRoot != null ? new File(myTestRoot, url.substring(url.lastIndexOf('/') + 1)).toURI().toString()
                                       : url.startsWith("//") ? "http:" + url : url;
    if (myProgressIndicator != null) myProgressIndicator.setText("Downloading " + source);
    // A malformed URL is an IOException too, so it ends up in getLastError instead of being
    // thrown.
    try (InputStream in = new URL(source).openStream()) {
      // The folder is made only once the source is open, so a failed connection creates nothing.
      target.getParentFile().mkdirs();
      // Downloading the same URL again overwrites the earlier file.
      Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }
    catch (IOException e) {
      // After a failure, getActualSource and getTargetFilePath still give the last successful
      // download.
      myLastError = e.getMessage();
      return null;
    }
    myActualSource = source;
    myTargetFilePath = target.getPath();
    return myTargetFilePath;
  }

  public String getLastError() {
    return myLastError;
  }

  public String getActualSource() {
    return myActualSource;
  }

  public String getTargetFilePath() {
    return myTargetFilePath;
  }
}
