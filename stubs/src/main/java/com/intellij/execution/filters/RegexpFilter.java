// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.execution.filters;

import com.intellij.openapi.project.Project;

import java.io.File;

/**
 * The expression is dropped here; the platform's filter compiles it to find links in output lines.
 */
public class RegexpFilter implements Filter {
  /**
   * The expression is a regular expression where $FILE_PATH$, $LINE$ and $COLUMN$ stand for a path
   * and two numbers.
   */
  public RegexpFilter(Project project, String expression) {
  }

  /**
   * A link to the file when it exists; following it does nothing in the stand-in host.
   */
  protected HyperlinkInfo createOpenFileHyperlink(String filePath, int line, int column) {
    if (!new File(filePath).isFile()) return null;
    return new HyperlinkInfo() {
    };
  }
}
