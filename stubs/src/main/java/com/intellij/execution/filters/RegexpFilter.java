// Stand-in for the IDE platform's class of this name: only the members this project calls.
// Finds "$FILE_PATH$:$LINE$"-style links in output lines with a regular expression.
package com.intellij.execution.filters;

import com.intellij.openapi.project.Project;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegexpFilter implements Filter {
  public static final String FILE_PATH_MACROS = "$FILE_PATH$";
  public static final String LINE_MACROS = "$LINE$";
  public static final String COLUMN_MACROS = "$COLUMN$";

  private final Project myProject;
  private final Pattern myPattern;
  private final boolean myHasLine;
  private final boolean myHasColumn;

  /**
   * The expression is a regular expression where $FILE_PATH$, $LINE$ and $COLUMN$ stand for a path
   * and two numbers.
   */
  public RegexpFilter(Project project, String expression) {
    myProject = project;
    myHasLine = expression.contains(LINE_MACROS);
    myHasColumn = expression.contains(COLUMN_MACROS);
    String regexp = expression.replace(FILE_PATH_MACROS, "((?:\\p{Alpha}\\:)?[0-9 a-z_A-Z\\-\\\\./]+)")
      .replace(LINE_MACROS, "([0-9]+)")
      .replace(COLUMN_MACROS, "([0-9]+)");
    myPattern = Pattern.compile(regexp, Pattern.MULTILINE);
  }

  public Result applyFilter(String line, int entireLength) {
    Matcher matcher = myPattern.matcher(line);
    if (!matcher.find()) return null;
    String filePath = matcher.group(1);
    int lineNumber = myHasLine ? Integer.parseInt(matcher.group(2)) - 1 : 0;
    int column = myHasColumn ? Integer.parseInt(matcher.group(3)) - 1 : 0;
    HyperlinkInfo info = createOpenFileHyperlink(filePath, lineNumber, column);
    if (info == null) return null;
    int start = entireLength - line.length();
    return new Result(start + matcher.start(1), start + matcher.end(1), info);
  }

  /**
   * A link to the file when it exists; following it does nothing in the stand-in host.
   */
  protected HyperlinkInfo createOpenFileHyperlink(String filePath, int line, int column) {
    if (!new File(filePath).isFile()) return null;
    return new HyperlinkInfo() {
      public void navigate(Project project) {
      }
    };
  }

  public Project getProject() {
    return myProject;
  }
}
