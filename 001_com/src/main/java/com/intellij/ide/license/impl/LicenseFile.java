/*
 * Reads and writes the license key file, which holds either a user key with a user name or a
 * license server URL. Reads go to myReadPath and writes go to myWritePath. create() reads the
 * newest versioned key file that exists but always writes the current version's file, so a save
 * can move a license to the new file name. Files written here start with two 0xFF bytes, followed
 * by each character as two bytes, low byte first. readFile looks for that marker and otherwise
 * loads the file as plain text. getLicense and readLicenseData parse the same text in two ways and
 * return null on a read failure or unrecognised content.
 */
package com.intellij.ide.license.impl;

import com.intellij.ide.license.LicenseTarget;
import com.intellij.ide.license.OldLicenseSource;
import com.intellij.ide.license.policy.TargetSaveException;
import com.intellij.licensecommon.license.LicenseData;
import com.intellij.licensecommon.license.LicenseDataImpl;
import com.intellij.openapi.application.PathManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.io.FileUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.StringTokenizer;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class LicenseFile implements OldLicenseSource, LicenseTarget, ServerLicenseFile {
  private static final Logger LOG = Logger.getInstance("#com.intellij.ide.license.impl.LicenseFile");
  @NonNls private static final String LICENSE_PATH_SYSTEM = PathManager.getSystemPath() + File.separatorChar + "idea.license";
  @NonNls private static final String LICENSE_PATH_BIN = PathManager.getBinPath() + File.separatorChar + "idea.license";
  protected final String myReadPath;
  private final String myWritePath;

  protected LicenseFile(String readPath, String writePath) {
    myReadPath = readPath;
    myWritePath = writePath;
  }

  public static LicenseFile create() {
    return new LicenseFile(defaultReadPath(), defaultWritePath());
  }

  public static LicenseFile create(String readAndWritePath) {
    return new LicenseFile(readAndWritePath, readAndWritePath);
  }

  protected static String defaultReadPath() {
    // Searches from the current major version down to 4, so the newest key file present wins; with
    // idea90.key and idea11.key both present, idea11.key is read.
    for (int ver = GeneralLicenseValidator.CURRENT_MAJOR_VERSION; ver >= 4; ver--) {
      final String path = keyPath(ver);
      File keyFile = new File(path);
      if (keyFile.exists()) return path;
    }

    File usersLicense = new File(LICENSE_PATH_SYSTEM);
    // Falls back to idea.license in the system directory and then in the bin directory; the bin
    // path is returned even if it does not exist, so a later read fails and yields null.
    if (usersLicense.exists()) return LICENSE_PATH_SYSTEM;
    return LICENSE_PATH_BIN;
  }

  private static String keyPath(int ver) {
    String path = PathManager.getConfigPath() + File.separatorChar + "idea" + ver;
    // Versions up to 9 get a trailing zero: version 9 gives idea90.key, version 11 gives
    // idea11.key.
    if (ver <= 9) path += "0";
    path += ".key";
    return path;
  }

  protected static String defaultWritePath() {
    return keyPath(GeneralLicenseValidator.CURRENT_MAJOR_VERSION);
  }

  public void save(LicenseData license) throws TargetSaveException {
    if (LOG.isDebugEnabled()) {
      LOG.debug("writing license data...");
    }
    try {
      saveFile(license);
    } catch (Exception ioe) {
      if (LOG.isDebugEnabled()) {
        LOG.debug("error writing license data:" + ioe.getMessage());
      }
      // Any failure, not only an IOException, is rethrown wrapped, so callers handle a single
      // exception type.
      throw new TargetSaveException(ioe);
    }
  }

  private void saveFile(LicenseData license) throws IOException{
     OutputStream out = null;
     try {
       out = new FileOutputStream(myWritePath);
       // isNewFormat looks for these two marker bytes; without them the file would be read back as
       // plain text.
       out.write((byte)0xFF);
       out.write((byte)0xFF);

       // A server license stores only its URL; any other license stores its key and user name.
       if(license instanceof ServerLicenseData) {
         writeServerLicenseData((ServerLicenseData)license, out);
       } else {
        writeLicenseData(license, out);
       }

       out.flush();       
     } finally {
       if (out != null) {
         out.close();
       }
     }
  }

  protected void writeLicenseData(LicenseData license, OutputStream out) throws IOException {
    writeString(out, license.getKey());
    // Key and user name go on separate lines; parseUserKeyPair splits on line breaks and returns
    // them as user name, then key.
    writeString(out, "\n");
    writeString(out, license.getUserName());
  }

  public void writeServerLicenseData(ServerLicenseData license, OutputStream out) throws IOException{
    // The URL: prefix lets parseServerLicenseData tell a server entry apart from a key and user
    // name.
    writeString(out, URL_PREFIX + license.getServerUrl());
  }


  protected static void writeString(OutputStream out, String s) throws IOException{
    for (int i=0; i<s.length(); i++) {
      char c = s.charAt(i);
      // Each character becomes two bytes, low byte first: 'A' (0x41) is written as 0x41 then 0x00,
      // and readNewFormat reverses this.
      byte b1 = (byte) (c & 0xFF);
      byte b2 = (byte) ((c >> 8) & 0xFF);
      out.write(b1);
      out.write(b2);
    }
  }


  /**
   * The original argument is not used; the license comes only from the file at myReadPath.
   */
  public LicenseData getLicense(LicenseData original) {
    if (LOG.isDebugEnabled()) {
      LOG.debug("\"reading license data...\"");
    }
    try {
      LicenseData licenseData = parseLicenseData(readFile());
      if (LOG.isDebugEnabled()) {
        LOG.debug("read license data:" + (licenseData != null ? "\"" + licenseData.getUserName() + "\"" : "null"));
      }

      return licenseData;
    } catch (IOException e) {
      if (LOG.isDebugEnabled()) {
        LOG.debug("unable to read license data...");
      }
      return null;
    }
  }

  public ServerLicenseData readLicenseData() {
    if (LOG.isDebugEnabled()) {
      LOG.debug("\"reading license data...\"");
    }
    try {
      ServerLicenseData serverLicenseData = parseServerLicenseData(readFile());
      if (LOG.isDebugEnabled()) {
        LOG.debug("read license data:" + (serverLicenseData != null ? "\"" + serverLicenseData.getServerUrl() + "\",\"" + serverLicenseData.isAccepted() + "\"" : "null"));
      }

      return serverLicenseData;
    }
    catch (IOException e) {
      if (LOG.isDebugEnabled()) {
        LOG.debug("unable to read license data...");
      }
      return null;
    }
  }

  @Nullable
  protected static Pair<String,String> parseUserKeyPair(String text) {
    // Both \r and \n act as delimiters and empty tokens are skipped, so blank lines and \r\n
    // endings do not shift the key and name. Fewer than two non-empty lines gives null, and lines
    // after the second are ignored.
    StringTokenizer stringTokenizer = new StringTokenizer(text, "\r\n");
    if(!stringTokenizer.hasMoreTokens()) return null;

    String keyString = stringTokenizer.nextToken();
    if(!stringTokenizer.hasMoreTokens()) return null;

    String userName = stringTokenizer.nextToken();

    if (userName == null || keyString == null) {
      return null;
    }

    // The pair holds the user name first and the key second, the reverse of their order in the
    // file.
    return new Pair<String, String>(userName, keyString);
  }

  protected static boolean isServerUrlStoredInOldFormat(@NotNull String keyString, @NotNull String userName) {
    // In an older file layout, the server URL sat on the key line and the user name mentioned
    // License Server; such files are recognised by these three substrings.
    return userName.contains("License") && userName.contains("Server") && keyString.contains("http");
  }


  @Nullable
  protected LicenseData parseLicenseData(String text) {
    final Pair<String, String> pair = parseUserKeyPair(text);
    if (pair == null) return null;
    String userName = pair.getFirst();
    String keyString = pair.getSecond();

    // A server URL in the old layout is not a user license, so it is left for
    // restoreUrlFromOldFormat.
    if(isServerUrlStoredInOldFormat(keyString, userName)){
      return null;
    }

    return new LicenseDataImpl(keyString, userName);
  }

  @Nullable
  protected ServerLicenseData parseServerLicenseData(String text){
    StringTokenizer stringTokenizer = new StringTokenizer(text, "\r\n");
    if(!stringTokenizer.hasMoreTokens()) return null;
    String serverUrl =  stringTokenizer.nextToken();

    // Only the first non-empty line is checked for the prefix, and the URL is taken from the rest
    // of that line.
    if(serverUrl != null && serverUrl.startsWith(URL_PREFIX)) {
      return ServerLicenseData.restoreFromFile(serverUrl.substring(URL_PREFIX.length()), getProductId());
    }

    // Text without the prefix may still be an old-layout server entry; anything else yields null.
    return restoreUrlFromOldFormat(text);
  }

  public int getProductId() {
    return 1;
  }

  private static final String URL_PREFIX = "URL:";

  @Nullable
  private ServerLicenseData restoreUrlFromOldFormat(String text){
    final Pair<String, String> pair = parseUserKeyPair(text);
    if (pair == null) return null;
    String userName = pair.getFirst();
    String keyString = pair.getSecond();

    if (!isServerUrlStoredInOldFormat(keyString, userName)) {
      return null;
    }
    
    return ServerLicenseData.restoreFromFile(keyString, getProductId());
  }

  private String readFile() throws IOException {
    // The file is opened twice, once to test the marker and once to read it; a file shorter than
    // two bytes fails the test because read returns -1.
    if(isNewFormat()) {
      return readNewFormat();
    } else {
      return readOldFormat();
    }
  }


  private boolean isNewFormat() throws IOException {
    InputStream in = null;
    try {
      in = openAsStream();

      int b1 = in.read();
      int b2 = in.read();
      return b1 == 0xFF && b2 == 0xFF;
    } finally {
      if (in != null) {
        in.close();
      }
    }
  }

  private String readNewFormat() throws IOException {
    InputStream in = null;
    try {
      in = openAsStream();

      // Skips the two marker bytes already checked by isNewFormat.
      int b1 = in.read();
      int b2 = in.read();

      StringBuffer buffer = new StringBuffer();

      while (true) {
        b1 = in.read();
        if (b1 == -1) break;
        b2 = in.read();
        // A trailing odd byte with no partner is dropped.
        if (b2 == -1) break;

        // Rebuilds the character as the high byte times 256 plus the low byte, matching
        // writeString.
        buffer.append((char)((b2 << 8) + b1));
      }

      return buffer.toString();
    } finally {
      if (in != null) {
        in.close();
      }
    }
  }


  private String readOldFormat() throws IOException {
    return FileUtil.loadFile(new File(myReadPath));
  }

  private InputStream openAsStream() throws FileNotFoundException {
    // A missing file throws FileNotFoundException, which getLicense and readLicenseData turn into
    // a null result.
    return new BufferedInputStream(new FileInputStream(myReadPath));
  }

}
