/*
 * Instantiates templates by copying a template directory tree to a destination, substituting
 * macros in file names and in the text of recognized text files. Macro maps come from
 * fillCommonMacros and fillProjectMacros, where putMacro stores each value under both a
 * triple-underscore and a guillemet spelling. substituteMacros replaces literal macro keys first;
 * when a variable map is given, applyVars then resolves ___VARIABLE_name[:format]___ placeholders
 * and hands off to applyHeaders for ___IMPORTHEADER_...___ ones. _copyRecursively walks the source
 * tree, applying an optional filter, and either writes each file through copyContent or, in a fake
 * run, only collects the target paths.
 */
package com.jetbrains.cidr.xcode.templates;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.JDOMUtil;
import com.intellij.openapi.util.SystemInfo;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.CharsetToolkit;
import com.intellij.ui.mac.foundation.Foundation;
import com.intellij.util.Function;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.HashMap;
import com.jetbrains.cidr.OCBundle;
import com.jetbrains.cidr.frameworks.AppleFileType;
import com.jetbrains.cidr.frameworks.AppleFileTypeManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class XcodeTemplateUtil {

  /**
   * Group 1 is the whole placeholder, group 2 the variable name and group 3 the optional format
   * including its colon, e.g. "___VARIABLE_productName:identifier___" gives "productName" and
   * ":identifier".
   */
  public static final Pattern VAR = Pattern.compile("(___VARIABLE_([\\w]+)(:[\\w]+)?___)");
  /**
   * Same group layout as VAR, for import-header placeholders consumed by applyHeaders.
   */
  public static final Pattern IMPORT = Pattern.compile("(___IMPORTHEADER_([\\w]+)(:[\\w]+)?___)");
  public static final int XCODE_OPEN_TIME = 500;
  private final static Logger LOG = Logger.getInstance("com.jetbrains.cidr.XcodeTemplateUtil#");
  /**
   * Filled and sorted by the static initializer at the bottom, because isTextFile looks extensions
   * up with a binary search.
   */
  private static final String[] TEXT_FILE_EXTENSIONS;


  private XcodeTemplateUtil() {
  }

  /**
   * Drops the template's metadata plist and icon so they are not copied; since _copyRecursively
   * applies the filter to directories too, a directory with either name would also be skipped.
   */
  @NotNull
  public static Function<File, Boolean> getFilterFunction() {
    Function filter = new Function<File, Boolean>() {
        public Boolean fun(File file) {
          String name = file.getName();
          return !"TemplateInfo.plist".equals(name) && !"TemplateIcon.icns".equals(name);
        }
      };
    return filter;
  }



  /**
   * True for the exact name ".xccurrentversion", for names the file type manager reports as text,
   * or for extensions in the sorted list; anything else is copied as raw bytes by copyContent.
   */
  public static boolean isTextFile(String fileName) {
    if (".xccurrentversion".equals(fileName)) {
      return true;
    } else {
      AppleFileType fileType = AppleFileTypeManager.getInstance().findFileTypeByFilename(fileName);
      return fileType != null && fileType.isTextFile() || Arrays.binarySearch(TEXT_FILE_EXTENSIONS, FileUtil.getExtension(fileName)) >= 0;
    }
  }

  /**
   * Uses a byte-order mark when present; without one the bytes are decoded as UTF-8.
   */
  private static Charset guessUnicodeEncoding(byte[] bytes) {
    Charset charset = (new CharsetToolkit(bytes)).guessFromBOM();
    return charset == null ? Charset.forName("UTF-8") : charset;
  }
  /**
   * Text files (judged by the destination name) are decoded, macro-substituted and re-encoded in
   * the same charset; all other files are copied byte for byte. The macros map is mutated
   * temporarily, so it must be modifiable.
   */
  public static void copyContent(@Nullable Project project, @NotNull File src, @NotNull File dst, @NotNull Map<String, String> macros, @Nullable Map<String, Object> vars) throws IOException {
    if (src == null) {
      throw new IllegalArgumentException("Argument 1 for @NotNull parameter of com/jetbrains/cidr/xcode/templates/XcodeTemplateUtil.copyContent must not be null");
    } else if (dst == null) {
      throw new IllegalArgumentException("Argument 2 for @NotNull parameter of com/jetbrains/cidr/xcode/templates/XcodeTemplateUtil.copyContent must not be null");
    } else if (macros == null) {
      throw new IllegalArgumentException("Argument 3 for @NotNull parameter of com/jetbrains/cidr/xcode/templates/XcodeTemplateUtil.copyContent must not be null");
    } else {
      if (isTextFile(dst.getName())) {
        FileInputStream is = null;

        try {
          is = new FileInputStream(src);
          byte[] bytes = FileUtil.adaptiveLoadBytes(is);
          // An extension of "1" marks a manual page, which is read with the platform default
          // charset instead of the BOM guess.
          boolean manFile = "1".equals(FileUtil.getExtension(dst.getName()));
          Charset charset = manFile ? Charset.defaultCharset() : guessUnicodeEncoding(bytes);
          String text = new String(bytes, charset);
          boolean removeFileName = false;
          boolean removeFileNameAlt = false;
          boolean removeBaseName = false;
          // File-name macros are derived from the destination only when the caller has not
          // supplied them, e.g. dst "Foo.m" gives "Foo.m" for both file-name keys and "Foo" for
          // the base name; the flags record which keys were injected so only those are removed
          // afterwards.
          if (!macros.containsKey("___FILENAME___")) {
            removeFileName = true;
            macros.put("___FILENAME___", dst.getName());
          }

          if (!macros.containsKey("«FILENAME»")) {
            removeFileNameAlt = true;
            macros.put("«FILENAME»", dst.getName());
          }

          if (!macros.containsKey("«FILEBASENAMEASIDENTIFIER»")) {
            removeBaseName = true;
            macros.put("«FILEBASENAMEASIDENTIFIER»", FileUtil.getNameWithoutExtension(dst.getName()));
          }

          String result = substituteMacros(project, text, macros, vars);
          // Encoding back with the charset used for decoding keeps the file's original encoding.
          FileUtil.writeToFile(dst, result.getBytes(charset));
          if (removeFileName) {
            macros.remove("___FILENAME___");
          }

          if (removeFileNameAlt) {
            macros.remove("«FILENAME»");
          }

          if (removeBaseName) {
            macros.remove("«FILEBASENAMEASIDENTIFIER»");
          }
        } finally {
          if (is != null) {
            is.close();
          }

        }
      } else {
        FileUtil.copy(src, dst);
      }

    }
  }

  /**
   * Builds 32 characters drawn from the 16-character alphabet, giving a 36-character 8-4-4-4-12
   * string once the dashes are inserted.
   */
  public static String generateUuid(){
    Random random = new Random();
    // In unit test mode every alphabet character is '0', so the result is always all zeros with
    // dashes, keeping test output reproducible.
    String chars = ApplicationManager.getApplication().isUnitTestMode()?
                   "0000000000000000":
                   "0123456789ABCDEF";
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < 32; i++) {
      // A dash goes in before characters 8, 12, 16 and 20, which produces the four separators.
      switch (i) {
        case 8:
        case 12:
        case 16:
        case 20:
          sb.append('-');
      }
      sb.append(chars.charAt(random.nextInt(16)));
    }
    return sb.toString();
  }
  /**
   * Returns the destination files actually written, in the order the directory listings produced
   * them.
   */
  public static List<File> copyRecursively(Project project, File src, File file, Map<String, String> map, Map<String, Object> vars, Function<File, Boolean> filter) throws IOException {
    List<File> result = new ArrayList();
    _copyRecursively(project, src, file, map, vars, filter, result, false);
    return result;
  }

  /**
   * Fake run: computes the same macro-substituted destination paths as a copy but writes nothing.
   */
  public static List<File> findRecursively(Project project, File src, File file, Map<String, String> map, Map<String, Object> vars, @Nullable Function<File, Boolean> filter) throws IOException {
    List<File> result = new ArrayList();
    _copyRecursively(project, src, file, map, vars, filter, result, true);
    return result;
  }

  public static List<File> copyRecursively(Project project, File src, File file, Map<String, String> map, @Nullable Map<String, Object> vars) throws IOException {
    List<File> result = new ArrayList();
    _copyRecursively(project, src, file, map, vars, (Function<File, Boolean>)null, result, false);
    return result;
  }

  /**
   * src and file walk in parallel, with file being the destination path for src. The filter is
   * checked before existence, so a filtered-out missing path does not throw. Only regular files
   * are added to result; directories are never listed, and empty ones are not recreated because
   * directories are made only as parents of copied files.
   */
  public static void _copyRecursively(
    @Nullable Project project,
    File src,
    File file,
    Map<String, String> map,
    @Nullable Map<String, Object> vars,
    @Nullable Function<File, Boolean> filter,
    List<File> result,
    boolean fakeRun
  ) throws IOException {
    if (filter != null && !filter.fun(src)) return;
    if (!src.exists()) {
      throw new IOException("File not found: " + src);
    }

    if (src.isDirectory()) {
      // listFiles returns null on an I/O error, in which case the directory is skipped silently.
      File[] files = src.listFiles();
      if (files != null) {
        for (File child : files) {
          // Child names pass through macro substitution, e.g. "___PROJECTNAME___.h" with
          // PROJECTNAME "Demo" becomes "Demo.h" in the destination.
          _copyRecursively(project, child, new File(file, substituteMacros(project, child.getName(), map, vars)), map, vars, filter, result, fakeRun);
        }
      }
    } else {
      result.add(file);
      if (!fakeRun) {
        File parentFile = file.getParentFile();
        // Parent directories are created before the write; the mkdirs result is not checked.
        parentFile.mkdirs();
        copyContent(project, src, file, map, vars);
      }
    }
  }

  /**
   * Returns false when the file already exists; the file must have a parent path component.
   * IOException is rethrown unchecked.
   */
  public static boolean createFile(File file) {
    try {
      file.getParentFile().mkdirs();
      return file.createNewFile();
    }
    catch (IOException e) {
      throw new TemplateIOException(e);
    }
  }

  /**
   * Adds package macros on top of the common ones; both identifier and XML variants use the
   * identifier escape, e.g. "My App.v2" becomes "My_App_v2".
   */
  @NotNull
  public static Map<String,String> fillProjectMacros(String projectName, String organizationName, String packageName){
    Map<String, String> macros = fillCommonMacros(projectName, organizationName);
    putMacro("PACKAGENAME", projectName, macros);
    putMacro("PACKAGENAMEASIDENTIFIER", escape(projectName, '_', true), macros);
    putMacro("PACKAGENAMEASXML", escape(projectName, '_', true), macros);
    putMacro("PARENTPACKAGENAME", packageName, macros);
    return macros;
  }

  /**
   * Registers the value under both spellings, e.g. "DATE" becomes "___DATE___" and "«DATE»"; a
   * later call for the same name overwrites both.
   */
  public static void putMacro(String macro, String value, Map<String, String> macros){
    macros.put(String.format("___%s___", macro), value);
    macros.put(String.format("«%s»", macro), value);
  }

  public static Map<String, String> fillCommonMacros(String productName, String organizationName){
    boolean unitTestMode = ApplicationManager.getApplication().isUnitTestMode();
    Map<String, String> macros = new HashMap<String, String>();
    putMacro("PROJECTNAME", productName, macros);
    putMacro("PROJECTNAMEASIDENTIFIER", escape(productName, '_', true), macros);
    putMacro("PROJECTNAMEASXML", productName, macros);
    Date today = new Date();
    String date = unitTestMode ? "11/04/79" : new SimpleDateFormat("MM/dd/yy").format(today);
    String year = unitTestMode ? "1979" : new SimpleDateFormat("yyyy").format(today);
    String userName = unitTestMode ? "Sample Tester" : Foundation.fullUserName();

    organizationName = organizationName == null?"__MyCompanyName__":organizationName;

    String copyRight = "  Copyright (c) " + year + " " + organizationName + ". All rights reserved.";
    String copyRightReadable = OCBundle.message("project.wizard.copyright", year, organizationName);
    String copyRightPlist = "<key>NSHumanReadableCopyright</key>\n<string>" + JDOMUtil.escapeText(copyRightReadable, false, false, true) + "</string>";
    macros.putAll(macros);
    putMacro("FULLUSERNAME", userName, macros);
    putMacro("DATE", date, macros);
    putMacro("YEAR", year, macros);
    putMacro("ORGANIZATIONNAME", organizationName, macros);
    putMacro("ORGANIZATIONNAME:XML", organizationName, macros);
    putMacro("COPYRIGHT", copyRight, macros);
    putMacro("NSHUMANREADABLECOPYRIGHTPLIST", copyRightPlist, macros);
    putMacro("RUNNINGOSXVERSION", SystemInfo.getMacOSMajorVersion(), macros);
    return macros;
  }

  /**
   * Indents each line by indent times four spaces. Newlines are returned as separate tokens and
   * get no prefix, so blank lines stay empty, e.g. "a\n\nb" at indent 1 becomes "    a\n\n    b".
   * An indent of zero or less appends the text unchanged, and IOException is rethrown unchecked.
   */
  public static void appendToFile(File file, String s, int indent){
    try {
      String text = s;
      if (indent > 0) {
        StringBuilder sb = new StringBuilder();
        StringTokenizer st = new StringTokenizer(s, "\n", true);
        while (st.hasMoreTokens()) {
          String s1 = st.nextToken();
          if (!s1.equals("\n")) {
            sb.append(StringUtil.repeatSymbol(' ', indent * 4));
          }
          sb.append(s1);
        }
        text = sb.toString();
      }
      FileUtil.appendToFile(file, text);
    }
    catch (IOException e) {
      throw new TemplateIOException(e);
    }
  }

  /**
   * Replaces every character that is not a letter or digit with `to`, keeping dots only when
   * escapeDot is false, so the length never changes; "com.my app" gives "com.my-app" with '-' and
   * false, or "com_my_app" with '_' and true.
   */
  @NotNull
  public static String escape(@NotNull String text, char to, boolean escapeDot){
    if (text == null) {
      throw new IllegalArgumentException("Argument 0 for @NotNull parameter of com/jetbrains/cidr/xcode/templates/XcodeTemplateUtil.escape must not be null");
    } else {
      StringBuilder sb = new StringBuilder();
      for (int i = 0; i < text.length(); i++) {
        char c = text.charAt(i);
        sb.append(Character.isLetterOrDigit(c) || c == '.' && !escapeDot ? c : to);
      }

      String s = sb.toString();
      if (s == null) {
        throw new IllegalStateException("@NotNull method com/jetbrains/cidr/xcode/templates/XcodeTemplateUtil.escape must not return null");
      } else {
        return s;
      }
    }
  }



  /**
   * Each macro key found in the original text is replaced throughout the running result, in the
   * map's iteration order, so whether a value that itself contains a key gets expanded depends on
   * that order.
   */
  @NotNull
  public static String substituteMacros(@Nullable Project project, @NotNull String text, @NotNull Map<String, String> macros, @Nullable Map<String, Object> vars) {
    if (text == null) {
      throw new IllegalArgumentException("Argument 1 for @NotNull parameter of com/jetbrains/cidr/xcode/templates/XcodeTemplateUtil.substituteMacros must not be null");
    } else if (macros == null) {
      throw new IllegalArgumentException("Argument 2 for @NotNull parameter of com/jetbrains/cidr/xcode/templates/XcodeTemplateUtil.substituteMacros must not be null");
    } else {
      String result = text;
      Set<String> macroNames = macros.keySet();
      for(String macro: macroNames) {
        if (text.contains(macro)) {
          String macroValue = macros.get(macro);
          // A key that is present but mapped to null is treated as undefined and fails the whole
          // substitution.
          if (macroValue == null) {
            throw new IllegalArgumentException(String.format("Unable to find macro definition: '%s'", macro));
          }

          result = StringUtil.replace(result, macro, macroValue);
        }
      }

      // Variable placeholders are resolved only after all literal macros, so macro values may
      // themselves contain variable placeholders.
      String s = vars != null ? applyVars(project, result, vars) : result;
      if (s == null) {
        throw new IllegalStateException("@NotNull method com/jetbrains/cidr/xcode/templates/XcodeTemplateUtil.substituteMacros must not return null");
      } else {
        return s;
      }
    }
  }

  /**
   * Splits on colons while keeping the colon inside a variable placeholder, e.g.
   * "a:___VARIABLE_x:identifier___:b" gives "a", "___VARIABLE_x:identifier___" and "b".
   */
  public static List<String> split(@NotNull String node) {
    if (node == null) {
      throw new IllegalArgumentException("Argument 0 for @NotNull parameter of com/jetbrains/cidr/xcode/templates/XcodeTemplateUtil.split must not be null");
    } else {
      // The matcher runs over the original node but its offsets are applied to the copy; this
      // works because replacing ':' with '%' keeps every length unchanged.
      String escaped = new String(node);

      // Colons inside variable placeholders are masked so they don't act as separators
      for(Matcher matcher = VAR.matcher(node); matcher.find(); escaped = escaped.substring(0, matcher.start(1)) + StringUtil.replace(escaped.substring(matcher.start(1), matcher.end(1)), ":", "%") + escaped.substring(matcher.end(1))) {
        ;
      }

      List<String> parts = StringUtil.split(escaped, ":");
      return ContainerUtil.map(parts, new Function<String, String>() {
        public String fun(String s) {
          return StringUtil.replace(s, "%", ":");
        }
      });
    }
  }

  /**
   * With no project the text is returned unchanged. Placeholders whose name has no entry in vars
   * are kept verbatim, and a format suffix is only logged as a warning.
   */
  private static String applyHeaders(@Nullable Project project, @NotNull String text, @NotNull Map<String, Object> vars) {
    if (text == null) {
      throw new IllegalArgumentException("Argument 1 for @NotNull parameter of com/jetbrains/cidr/xcode/templates/XcodeTemplateUtil.applyHeaders must not be null");
    } else if (vars == null) {
      throw new IllegalArgumentException("Argument 2 for @NotNull parameter of com/jetbrains/cidr/xcode/templates/XcodeTemplateUtil.applyHeaders must not be null");
    } else if (project == null) {
      return text;
    } else {
      Matcher matcher = IMPORT.matcher(text);

      int start = 0;
      StringBuilder sb;
      // start moves to the end of each match, so text between placeholders is copied exactly once
      // and the remainder is appended after the loop.
      for(sb = new StringBuilder(); matcher.find(start); start = matcher.end(1)) {
        String id = matcher.group(2);
        sb.append(text.substring(start, matcher.start(1)));
        Object value = vars.get(id);
        if (value != null) {
          String format = matcher.group(3);
          if (format != null) {
            LOG.warn(String.format("Unknown format while applying imports: %s", format));
          }

          String toAppend = "";
          if (value instanceof String) {

          }
          sb.append(toAppend);
        } else {
          sb.append(matcher.group(1));
        }
      }

      if (start < text.length()) {
        sb.append(text.substring(start));
      }

      return sb.toString();
    }
  }

  /**
   * Walks VAR matches left to right, copying the text between them and the replacement for each.
   * Unknown variables keep their placeholder verbatim. Formats: ":identifier" escapes to '_'
   * including dots, ":bundleIdentifier" escapes to '-' keeping dots, so "My App" gives "My-App",
   * and any other format inserts the value unchanged.
   */
  public static String applyVars(@Nullable Project project, @NotNull String text, @NotNull Map<String, Object> vars) {
    if (text == null) {
      throw new IllegalArgumentException("Argument 1 for @NotNull parameter of com/jetbrains/cidr/xcode/templates/XcodeTemplateUtil.applyVars must not be null");
    } else if (vars == null) {
      throw new IllegalArgumentException("Argument 2 for @NotNull parameter of com/jetbrains/cidr/xcode/templates/XcodeTemplateUtil.applyVars must not be null");
    } else {
      Matcher matcher = VAR.matcher(text);

      int start = 0;
      StringBuilder sb = new StringBuilder();

      while(matcher.find(start)) {
        String id = matcher.group(2);
        Object value = vars.get(id);
        // An applicationCategory of "None" blanks the entire text, and header placeholders are
        // then not processed either.
        if ("applicationCategory".equals(id) && value != null && "None".equals(value)) {
          return "";
        }

        sb.append(text.substring(start, matcher.start(1)));
        if (value != null) {
          String format = matcher.group(3);
          if (format != null) {
            if (":identifier".equals(format)) {
              sb.append(escape(value.toString(), '_', true));
            } else if (":bundleIdentifier".equals(format)) {
              sb.append(escape(value.toString(), '-', false));
            } else if (":XML".equals(format)) {
              // Category values become a lowercase app-category identifier, e.g. "Games" gives
              // "public.app-category.games", both with ":XML" and with no format.
              if ("applicationCategory".equals(id)) {
                sb.append("public.app-category.").append(value.toString().toLowerCase());
              } else {
                sb.append(value.toString());
              }
            } else {
              sb.append(value);
            }
          } else if ("applicationCategory".equals(id)) {
            sb.append("public.app-category.").append(value.toString().toLowerCase());
          } else {
            sb.append(value);
          }
        } else {
          sb.append(matcher.group(1));
        }

        start = matcher.end(1);
      }

      if (start < text.length()) {
        sb.append(text.substring(start));
      }

      // Import-header placeholders are handled last, on the already substituted text.
      return applyHeaders(project, sb.toString(), vars);
    }
  }

  /**
   * Unchecked wrapper that lets createFile and appendToFile report I/O failures without declaring
   * IOException.
   */
  public static class TemplateIOException extends RuntimeException {

    public TemplateIOException(String message) {
      super(message);
    }

    public TemplateIOException(Throwable cause) {
      super(cause);
    }
  }
  
  static {
    // Runs when the class loads, before any isTextFile call; entries must stay sorted for the
    // binary search, which the sort guarantees even if new ones are added out of order.
    List<String> extensions = Arrays.asList(new String[]{"applescript", "c", "cp", "cpp", "exp", "fsh", "h", "m", "mm", "pbxproj", "pch", "plist", "r", "strings", "txt", "vsh", "xcconfig", "xib", "storyboard"});
    Collections.sort(extensions);
    TEXT_FILE_EXTENSIONS = extensions.toArray(new String[extensions.size()]);
  }

}
