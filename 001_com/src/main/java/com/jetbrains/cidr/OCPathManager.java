/*
 * Builds fixed file locations: helper binaries under the IDE bin directory, the system and
 * per-user Library folders with their Application Support and Preferences subfolders, and a
 * DerivedData folder under the IDE system path. Each *SubFile method resolves against its *Dir
 * method and returns the directory itself when the name is null. For example,
 * getUserApplicationSupportSubFile("X") yields <home>/Library/Application Support/X. Only
 * getBinFile looks at the disk; the other methods just compose paths.
 */
package com.jetbrains.cidr;

import com.intellij.openapi.application.PathManager;
import com.intellij.util.SystemProperties;

import java.io.File;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class OCPathManager {

  /**
   * Prefers <bin>/name when it exists. Otherwise it returns <bin>/../CIDR/bin/name without
   * checking that file, so callers must handle a missing file. A null name is rejected with
   * IllegalArgumentException.
   */
  @NotNull
  public static File getBinFile(@NotNull String name) {
    if (name == null) {
      throw new IllegalArgumentException("Argument 0 for @NotNull parameter of com/jetbrains/cidr/OCPathManager.getBinFile must not be" +
                                         " null");
    }
    final File candidate = new File(PathManager.getBinPath(), name);
    File result;
    if(candidate.exists()) {
      result = candidate;
    }
    else {
      final File parent = new File(PathManager.getBinPath(), "../CIDR/bin");
      result = new File(parent, name);
    }
    if (result == null) {
      throw new IllegalStateException("@NotNull method com/jetbrains/cidr/OCPathManager.getBinFile must not return null");
    }
    return result;
  }

  @NotNull
  public static File getLibraryDir() {
    // A fixed absolute path, independent of the user and of where the IDE is installed.
    final File libraryDir = new File("/Library");
    if (libraryDir == null) {
      throw new IllegalStateException("@NotNull method com/jetbrains/cidr/OCPathManager.getLibraryDir must not return null");
    }
    return libraryDir;
  }

  /**
   * A null name returns /Library itself. A name may hold several segments, such as "Application
   * Support/X", which File joins as given.
   */
  @NotNull
  public static File getLibrarySubFile(@Nullable String name) {
    final File libraryFile = getLibraryDir();
    File file;
    if (name == null) {
      file = libraryFile;
    }
    else {
      file = new File(libraryFile, name);
    }
    if (file == null) {
      throw new IllegalStateException("@NotNull method com/jetbrains/cidr/OCPathManager.getLibrarySubFile must not return null");
    }
    return file;
  }

  @NotNull
  public static File getApplicationSupportDir() {
    final File applicationSupportDir = getLibrarySubFile("Application Support");
    if (applicationSupportDir == null) {
      throw new IllegalStateException("@NotNull method com/jetbrains/cidr/OCPathManager.getApplicationSupportDir must not return null");
    }
    return applicationSupportDir;
  }

  @NotNull
  public static File getApplicationSupportSubFile(@Nullable String name) {
    final File supportFile = getApplicationSupportDir();
    File file;
    if (name == null) {
      file = supportFile;
    }
    else {
      file = new File(supportFile, name);
    }
    if (file == null) {
      throw new IllegalStateException("@NotNull method com/jetbrains/cidr/OCPathManager.getApplicationSupportSubFile must not return null");
    }
    return file;
  }

  @NotNull
  public static File getUserLibraryDir() {
    // Per-user counterpart of getLibraryDir, rooted at the user.home directory.
    final File userLibraryDir = new File(SystemProperties.getUserHome(), "Library");
    if (userLibraryDir == null) {
      throw new IllegalStateException("@NotNull method com/jetbrains/cidr/OCPathManager.getUserLibraryDir must not return null");
    }
    return userLibraryDir;
  }

  @NotNull
  public static File getUserLibrarySubFile(@Nullable String name) {
    final File libraryFile = getUserLibraryDir();
    File file;
    if (name == null) {
      file = libraryFile;
    }
    else {
      file = new File(libraryFile, name);
    }
    if (file == null) {
      throw new IllegalStateException("@NotNull method com/jetbrains/cidr/OCPathManager.getUserLibrarySubFile must not return null");
    }
    return file;
  }

  @NotNull
  public static File getUserApplicationSupportDir() {
    final File userSupportDir = getUserLibrarySubFile("Application Support");
    if (userSupportDir == null) {
      throw new IllegalStateException(
        "@NotNull method com/jetbrains/cidr/OCPathManager.getUserApplicationSupportDir must not return null");
    }
    return userSupportDir;
  }

  @NotNull
  public static File getUserApplicationSupportSubFile(@Nullable String name) {
    File file;
    final File supportFile = getUserApplicationSupportDir();
    if (name == null) {
      file = supportFile;
    }
    else {
      file = new File(supportFile, name);
    }
    if (file == null) {
      throw new IllegalStateException(
        "@NotNull method com/jetbrains/cidr/OCPathManager.getUserApplicationSupportSubFile must not return null");
    }
    return file;
  }

  @NotNull
  public static File getUserPreferencesDir() {
    final File preferencesDir = getUserLibrarySubFile("Preferences");
    if (preferencesDir == null) {
      throw new IllegalStateException("@NotNull method com/jetbrains/cidr/OCPathManager.getUserPreferencesDir must not return null");
    }
    return preferencesDir;
  }

  @NotNull
  public static File getUserPreferencesDirSubFile(@Nullable String name) {
    final File preferencesDir = getUserPreferencesDir();
    File file;
    if (name == null) {
      file = preferencesDir;
    }
    else {
      file = new File(preferencesDir, name);
    }
    if (file == null) {
      throw new IllegalStateException("@NotNull method com/jetbrains/cidr/OCPathManager.getUserPreferencesDirSubFile must not return " +
                                      "null");
    }
    return file;
  }

  @NotNull
  public static File getDerivedDataDir() {
    // Lives under the IDE's own system directory rather than the user's Library, so it moves with
    // the IDE's configured system path.
    final File derivedDataDir = new File(PathManager.getSystemPath(), "DerivedData");
    if (derivedDataDir == null) {
      throw new IllegalStateException("@NotNull method com/jetbrains/cidr/OCPathManager.getDerivedDataDir must not return null");
    }
    return derivedDataDir;
  }

  @NotNull
  public static File getDerivedDataDirSubFile(@Nullable String name) {
    final File derivedDataDir = getDerivedDataDir();
    File file;
    if (name == null) {
      file = derivedDataDir;
    }
    else {
      file = new File(derivedDataDir, name);
    }
    if (file == null) {
      throw new IllegalStateException(
        "@NotNull method com/jetbrains/cidr/OCPathManager.getDerivedDataDirSubFile must not return null");
    }
    return file;
  }
}
