/*
 * Models one Apple file type read from a property list spec. It is keyed by its identifier and may
 * be based on another type, found through AppleFileTypeManager. Most boolean properties are
 * tri-state: a value set in the spec wins, and an absent one (null) is taken from the base type.
 * That lookup recurses up the BasedOn chain and gives false once no base is found. Extensions,
 * MIME types and compiled filename patterns are kept as unmodifiable lists, and the text-file
 * answer is computed lazily and cached.
 */
package com.jetbrains.cidr.frameworks;

import com.intellij.openapi.util.io.FileUtil;
import com.jetbrains.cidr.xcode.plist.Plist;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class AppleFileType {

  @Deprecated
  public static final String XCDATAMODELD = "wrapper.xcdatamodeld";

  @NotNull
  private final AppleFileTypeManager myManager;
  @NotNull
  private final String myId;
  @Nullable
  private final String myBasedOn;
  /**
   * Null in each of these flags means the spec did not set it, so the matching getter defers to
   * the base type.
   */
  @Nullable
  private final Boolean myIsTextFile;
  @Nullable
  private final Boolean myIsSourceCode;
  @Nullable
  private final Boolean myIncludeInIndex;
  @Nullable
  private final Boolean myIsFrameworkWrapper;
  @Nullable
  private final Boolean myIsProjectWrapper;
  @Nullable
  private final Boolean myIsFolder;
  @Nullable
  private final Boolean myIsLibrary;
  @Nullable
  private final Boolean myIsWrapperFolder;
  @Nullable
  private final String myLanguage;
  @NotNull
  private final List<String> myExtensions;
  @NotNull
  private final List<Pattern> myFilenamePatterns;
  @NotNull
  private final List<String> myMimeTypes;
  /**
   * Filled lazily by isTextFile; volatile, so a value written by one thread is visible to other
   * threads.
   */
  private volatile Boolean myIsTextCache;

  AppleFileType(@NotNull Plist plist, @NotNull AppleFileTypeManager manager) {

    myManager = manager;

    myId = plist.getNotNullString("Identifier");
    myBasedOn = plist.getString("BasedOn");
    myIsTextFile = plist.getBoolean("IsTextFile");
    myIsSourceCode = plist.getBoolean("IsSourceCode");
    myIncludeInIndex = plist.getBoolean("IncludeInIndex");
    myIsFrameworkWrapper = plist.getBoolean("IsFrameworkWrapper");
    myIsProjectWrapper = plist.getBoolean("IsProjectWrapper");
    myIsFolder = plist.getBoolean("IsFolder");
    myIsWrapperFolder = plist.getBoolean("IsWrapperFolder");
    myIsLibrary = plist.getBoolean("IsLibrary");
    myLanguage = plist.getString("Language");
    myExtensions = Collections.unmodifiableList(plist.getAttributeList("Extensions", String.class, Collections.<String>emptyList()));
    final List<String> patterns = plist.getAttributeList("FilenamePatterns", String.class, Collections.<String>emptyList());

    final ArrayList<Pattern> compiled = new ArrayList<Pattern>();
    for (String each : patterns) {
      try {
        // Each entry is tried both as a regular expression and as an Ant glob. Both compiled forms
        // are kept when both succeed, so one entry can yield two patterns, and an entry that fails
        // both ways adds nothing.
        compiled.add(Pattern.compile(each));
      }
      catch (Exception ignore) {
      }

      try {//a pattern may be either a regex or an Ant-style glob
        compiled.add(Pattern.compile(FileUtil.convertAntToRegexp(each)));
      }
      catch (Exception ignore) {
      }
    }
    // An empty result is replaced by the shared empty list; otherwise the list is trimmed and
    // wrapped read-only.
    compiled.trimToSize();
    myFilenamePatterns = compiled.isEmpty() ? Collections.<Pattern>emptyList() : Collections.unmodifiableList(compiled);

    myMimeTypes = Collections.unmodifiableList(plist.getAttributeList("MIMETypes", String.class, Collections.<String>emptyList()));
  }

  @NotNull
  public String getId() {
    return myId;
  }

  @Nullable
  public AppleFileType getBaseType() {
    // Looks up BasedOn through the manager. A null result means no base was found, which ends the
    // inheritance walk in the flag getters.
    return myManager.findFileTypeById(myBasedOn);
  }

  public boolean isSourceCode() {
    if (myIsSourceCode != null) return myIsSourceCode;

    final AppleFileType base = getBaseType();
    return base != null && base.isSourceCode();
  }

  public boolean isTextFile() {
    // Concurrent first calls may each run calcIsText before the cache is set; each stores its own
    // result.
    if (myIsTextCache == null) {
      myIsTextCache = calcIsText();
    }
    return myIsTextCache;
  }

  private boolean calcIsText() {
    // The answer comes first from an explicit IsTextFile, then from the MIME types, then from the
    // base type. For example, MIME types ["application/json", "text/plain"] give true, while
    // ["application/json"] alone gives false without consulting the base.
    if (myIsTextFile != null) return myIsTextFile;

    if (!myMimeTypes.isEmpty()) {
      for (String each : myMimeTypes) {
        if (each.startsWith("text/")) return true;
      }
      return false;
    }

    final AppleFileType base = getBaseType();
    return base != null && base.isTextFile();
  }

  public boolean isHeader() {
    // A header here is source code that is not included in the index, such as a type with
    // IsSourceCode true and IncludeInIndex false, whether set directly or inherited.
    return isSourceCode() && !isIncludeInIndex();
  }

  private boolean isIncludeInIndex() {
    if (myIncludeInIndex != null) return myIncludeInIndex;
    final AppleFileType base = getBaseType();
    return base != null && base.isIncludeInIndex();
  }

  public boolean isFrameworkWrapper() {
    if (myIsFrameworkWrapper != null) return myIsFrameworkWrapper;
    final AppleFileType base = getBaseType();
    return base != null && base.isFrameworkWrapper();
  }

  public boolean isLibrary() {
    if (myIsLibrary != null) return myIsLibrary;
    final AppleFileType base = getBaseType();
    return base != null && base.isLibrary();
  }

  public boolean isFolder() {
    if (myIsFolder != null) return myIsFolder;
    final AppleFileType base = getBaseType();
    return base != null && base.isFolder();
  }

  public boolean isWrapperFolder() {
    if (myIsWrapperFolder != null) return myIsWrapperFolder;
    final AppleFileType base = getBaseType();
    return base != null && base.isWrapperFolder();
  }

  public boolean isProjectWrapper() {
    if (myIsProjectWrapper != null) return myIsProjectWrapper;
    final AppleFileType base = getBaseType();
    return base != null && base.isProjectWrapper();
  }

  @Nullable
  public String getLanguage() {
    return myLanguage;
  }

  @NotNull
  public List<String> getExtensions() {
    return myExtensions;
  }

  @NotNull
  public List<Pattern> getFilenamePatterns() {
    return myFilenamePatterns;
  }

  @Override
  public String toString() {
    // Renders as the id, followed by the base id in parentheses when BasedOn is set, e.g. "a(b)".
    StringBuilder result = new StringBuilder();
    result.append(myId);
    if (myBasedOn != null) {
      result.append('(').append(myBasedOn).append(')');
    }
    return result.toString();
  }
}
