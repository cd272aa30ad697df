/*
 * Reads an xcconfig-style settings file into a Dictionary, one line at a time. Each line loses
 * everything from the first //, then its surrounding whitespace, then one trailing ';'. An
 * #include line is resolved against the including file's folder first and then against the
 * project's base directory; the included file is parsed recursively and its settings are merged in
 * at that point. Any other line is split at the first '=' outside quotes and brackets into a key
 * and a value. A null file, a directory or a binary file gives EMPTY_DICTIONARY.
 */
package com.jetbrains.cidr.xcode;

import com.intellij.openapi.fileEditor.impl.LoadTextUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.jetbrains.cidr.xcode.model.PBXProjectFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class XCConfigParser {
  public static Dictionary parseFile(@NotNull PBXProjectFile xcodeFile, @Nullable VirtualFile xconfigFile) {
    if (xconfigFile == null || xconfigFile.isDirectory() || xconfigFile.getFileType().isBinary()) {
      return Dictionary.EMPTY_DICTIONARY;
    }

    final Dictionary answer = new Dictionary();
    final String text = LoadTextUtil.loadText(xconfigFile).toString();
    for (String line : StringUtil.split(text, "\n")) {
      int commentPos = line.indexOf("//");
      if (commentPos != -1) {
        line = line.substring(0, commentPos);
      }
      line = line.trim();
      if (line.endsWith(";")) {
        line = line.substring(0, line.length() - 1);
      }
      if (line.startsWith("#include")) {
        // Takes everything after "#include" as the path, trimmed of surrounding whitespace.
        String includedPath = line.substring("#include".length()).trim();
        // Strips one opening and one closing delimiter, so both "a.xcconfig" and <a.xcconfig>
        // become a.xcconfig.
        if (includedPath.startsWith("\"") || includedPath.startsWith("<")) {
          includedPath = includedPath.substring(1);
        }
        if (includedPath.endsWith("\"") || includedPath.endsWith(">")) {
          includedPath = includedPath.substring(0, includedPath.length() - 1);
        }
        VirtualFile includee = xconfigFile.getParent().findFileByRelativePath(includedPath);
        if (includee == null) {
          includee = xcodeFile.getBaseDir().findFileByRelativePath(includedPath);
        }
        // A path found in neither place passes null, which returns EMPTY_DICTIONARY.
        answer.putAll(parseFile(xcodeFile, includee));
      }
      else {
        int eqidx = -1;
        int insideBrackets = 0;
        boolean insideQuotes = false;
        for (int i = 0; i < line.length(); i++) {
          final char ch = line.charAt(i);
          // A quote preceded by a backslash does not toggle the quoted state.
          if (ch == '"' && (i == 0 || line.charAt(i - 1) != '\\')) {
            insideQuotes = !insideQuotes;
            continue;
          }
          if (insideQuotes) {
            continue;
          }
          // Only an '=' at bracket depth zero splits the line, so in `A[sdk=iphoneos*] = B` the
          // split falls after the closing bracket. The depth counts all four bracket kinds
          // together without matching them to each other.
          if (insideBrackets == 0 && ch == '=') {
            eqidx = i;
            break;
          }
          if (ch == '[' || ch == '(' || ch == '{' || ch == '<') {
            insideBrackets += 1;
            continue;
          }
          if (ch == ']' || ch == ')' || ch == '}' || ch == '>') {
            insideBrackets -= 1;
          }
        }
        // Requiring eqidx > 0 skips lines that start with '=', which would give an empty key.
        // Lines with no '=' at depth zero are also ignored.
        if (eqidx > 0) {
          String key = line.substring(0, eqidx).trim();
          String value = line.substring(eqidx + 1).trim();
          answer.put(key, value);
        }
      }
    }
    return answer;
  }
}
