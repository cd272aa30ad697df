/*
 * Builds a registry of Apple file types when the service is created. It reads a bundled
 * FileTypes.xml plist, but only for Xcode 4 and later, and then every .pbfilespec and .xcspec file
 * in the SDK spec folders. Every type is indexed by id, extension and filename pattern into
 * read-only maps, so lookups never touch disk after construction. Filename lookups try the
 * patterns first and then the extension, and the id-suggesting variant falls back further to
 * "folder", "file.<ext>" or "text". A standalone main gathers the raw specs of an Xcode 3 plugin
 * tree into one XML plist file.
 */
package com.jetbrains.cidr.frameworks;

import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.SystemProperties;
import com.jetbrains.cidr.Xcode;
import com.jetbrains.cidr.xcode.InvalidSpecException;
import com.jetbrains.cidr.xcode.plist.Plist;
import com.jetbrains.cidr.xcode.plist.PlistDriver;
import com.jetbrains.cidr.xcode.plist.XMLPlistDriver;

import gnu.trove.THashMap;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class AppleFileTypeManager {

  @NotNull
  public static AppleFileTypeManager getInstance() {
    return ServiceManager.getService(AppleFileTypeManager.class);
  }


  @NotNull
  private final Map<String, AppleFileType> myIdToFileTypeMap;

  @NotNull
  private final Map<String, AppleFileType> myExtensionToFileTypeMap;

  @NotNull
  private final Map<Pattern, AppleFileType> myPatternToFileTypeMap;

  /**
   * Types are indexed in collection order and put() overwrites on a duplicate key, so a
   * spec-folder type replaces a built-in one with the same id, extension or pattern, and a later
   * spec folder wins over an earlier one.
   */
  public AppleFileTypeManager() {
    final List<AppleFileType> types = new ArrayList<AppleFileType>();
    collectBuiltinTypes(types);
    for (File eachSpecFolder : AppleSdkManager.getSpecsFolders()) {
      collectFileTypesUnder(eachSpecFolder, types);
    }

    final Map<String, AppleFileType> idToFileTypeMap = new THashMap<String, AppleFileType>();
    final Map<String, AppleFileType> extensionToFileTypeMap = new THashMap<String, AppleFileType>();
    final Map<Pattern, AppleFileType> patternToFileTypeMap = new THashMap<Pattern, AppleFileType>();

    for (AppleFileType eachType : types) {
      idToFileTypeMap.put(eachType.getId(), eachType);
      for (String eachExtension : eachType.getExtensions()) {
        extensionToFileTypeMap.put(eachExtension, eachType);
      }
      for (Pattern eachPattern : eachType.getFilenamePatterns()) {
        patternToFileTypeMap.put(eachPattern, eachType);
      }
    }

    myIdToFileTypeMap = Collections.unmodifiableMap(idToFileTypeMap);
    myExtensionToFileTypeMap = Collections.unmodifiableMap(extensionToFileTypeMap);
    myPatternToFileTypeMap = Collections.unmodifiableMap(patternToFileTypeMap);
  }

  private void collectBuiltinTypes(List<AppleFileType> result) {
    // Built-in file types are only read for Xcode 4 and later
    if (Xcode.getVersion().lessThan(4)) {
      return;
    }

    // The resource is resolved relative to this class's package; if it is absent or cannot be
    // parsed, no built-in types are added and no error is raised.
    final InputStream stream = getClass().getResourceAsStream("FileTypes.xml");
    if (stream != null) {
      Plist plist = PlistDriver.readAnyFormatSafe(stream);
      if (plist != null) {
        result.addAll(SpecListHelper.readSpecs(plist, null, new SpecListHelper.Factory<AppleFileType>() {
          public AppleFileType create(@NotNull Plist plist) throws InvalidSpecException {
            return new AppleFileType(plist, AppleFileTypeManager.this);
          }
        }));
      }
    }
  }

  private void collectFileTypesUnder(File dir, List<AppleFileType> result) {
    processSpecs(dir, result, new SpecListHelper.Factory<AppleFileType>() {
      public AppleFileType create(@NotNull Plist plist) throws InvalidSpecException {
        return new AppleFileType(plist, AppleFileTypeManager.this);
      }
    });
  }


  private static <T> void processSpecs(File dir, List<T> result, SpecListHelper.Factory<T> factory) {
    // listFiles() returns null when the path is not a readable directory, so a missing spec folder
    // simply adds nothing; only direct children are scanned, without recursion.
    final File[] resources = dir.listFiles();
    if (resources == null) return;

    for (File each : resources) {
      // The suffix test ignores case, so "Foo.PBFILESPEC" is also read; files with any other
      // suffix are skipped.
      boolean isFileTypes = StringUtil.endsWithIgnoreCase(each.getName(), ".pbfilespec");
      if (isFileTypes || StringUtil.endsWithIgnoreCase(each.getName(), ".xcspec")) {
        result.addAll(SpecListHelper.readSpecs(each, isFileTypes ? null : "FileType", factory));
      }
    }
  }

  @Nullable
  public AppleFileType findFileTypeById(@Nullable final String id) {
    // A null id returns null without a map lookup; otherwise the match is exact on the id string.
    if (id == null) {
      return null;
    }
    return myIdToFileTypeMap.get(id);
  }

  @Nullable
  public AppleFileType findFileTypeByExtension(@Nullable final String extension) {
    if (extension == null) {
      return null;
    }
    return myExtensionToFileTypeMap.get(extension);
  }

  @Nullable
  public AppleFileType findFileTypeByFilename(@Nullable final String fileName) {
    if (fileName == null) {
      return null;
    }

    // The pattern map is a THashMap, so its iteration order is not defined, and if two patterns
    // match the same name, which one wins is unspecified; each pattern must match the whole name.
    for (Map.Entry<Pattern, AppleFileType> each : myPatternToFileTypeMap.entrySet()) {
      if (each.getKey().matcher(fileName).matches()) {
        return each.getValue();
      }
    }
    // The extension is the text after the last dot, e.g. "main.m" gives "m", and it is used only
    // when no pattern matched.
    final AppleFileType result = findFileTypeByExtension(FileUtil.getExtension(fileName));
    if (result != null) {
      return result;
    }

    return null;
  }

  @NotNull
  public String getSuitableFileTypeIdByFile(@Nullable File file) {
    final String result = getSuitableFileTypeIdByFilename(
      file != null ? file.getName() : null,
      file != null && file.isDirectory()
    );
    return result;
  }

  /**
   * Traced examples: a directory "Sources" has no extension and gives "folder"; "notes.xyz" with
   * no known type gives "file.xyz"; "README" gives "text"; a null name gives "text" even when
   * isDirectory is true.
   */
  @NotNull
  public String getSuitableFileTypeIdByFilename(@Nullable String fileName, boolean isDirectory) {
    if (fileName != null) {
      for (Map.Entry<Pattern, AppleFileType> each : myPatternToFileTypeMap.entrySet()) {
        if (each.getKey().matcher(fileName).matches()) {
          final String result = each.getValue().getId();
          return result;
        }
      }
      final String ext = FileUtil.getExtension(fileName);

      // Extension-less directories are answered before the extension lookup, so a type registered
      // under an empty extension never applies to them.
      if (ext.isEmpty() && isDirectory) {
        final String result = "folder";
        return result;
      }

      final AppleFileType result = findFileTypeByExtension(ext);
      if (result != null) {
        final String id = result.getId();
        return id;
      }
      if (isDirectory) {
        final String id = "folder";
        return id;
      }
      // An empty extension would yield the bare id "file.", so names without a dot fall through to
      // "text".
      if (!StringUtil.isEmptyOrSpaces(ext)) {
        final String id = "file." + ext;
        return id;
      }
    }
    final String result = "text";
    return result;
  }

  /**
   * Null and unrecognized names give false, like the two checks below.
   */
  public boolean isTextFile(@Nullable final String fileName) {
    final AppleFileType fileType = findFileTypeByFilename(fileName);
    return fileType != null && fileType.isTextFile();
  }

  public boolean isSourceCodeFile(@Nullable final String fileName) {
    final AppleFileType fileType = findFileTypeByFilename(fileName);
    return fileType != null && fileType.isSourceCode();
  }

  public boolean isHeaderFile(@Nullable final String fileName) {
    final AppleFileType fileType = findFileTypeByFilename(fileName);
    return fileType != null && fileType.isHeader();
  }

  public static void main(String[] args) throws IOException {
    // Optional arguments: the Xcode 3 folder and the output file, instead of the fixed places.
    collect(new File(args.length > 0 ? args[0] : "/Xcode3"), new File(args.length > 1 ? args[1] : SystemProperties.getUserHome() + "/FileTypes.xml"));
  }

  /**
   * Each entry under Plug-ins is treated as a bundle; entries without a Contents/Resources folder
   * give a null listing and add nothing.
   */
  private static void collect(File xcode3Dir, File outputFile) throws IOException {
    final File[] files = new File(xcode3Dir, "Library/Xcode/Plug-ins").listFiles();
    if (files == null) {
      return;
    }

    final List<Plist> types = new ArrayList<Plist>();
    for (File eachPlugin : files) {
      // This factory returns each spec plist unchanged, so the raw definitions are kept rather
      // than parsed into AppleFileType objects.
      processSpecs(new File(eachPlugin, "Contents/Resources"), types, new SpecListHelper.Factory<Plist>() {
        public Plist create(@NotNull Plist plist) throws InvalidSpecException {
          return plist;
        }
      });
    }

    final Plist result = new Plist();
    // Keys are "type 0", "type 1" and so on in collection order, which keeps every spec distinct
    // in the output dictionary.
    int i = 0;
    for (Plist each : types) {
      result.put("type " + i++, each);
    }

    // Creating the file first ensures its parent folders exist before the plist writer opens it.
    FileUtil.createIfDoesntExist(outputFile);
    new XMLPlistDriver().write(result, outputFile);

    System.out.println(types.size() + " file types written to " + outputFile);
  }
}
