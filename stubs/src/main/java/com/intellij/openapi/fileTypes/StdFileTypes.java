// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.openapi.fileTypes;

import javax.swing.Icon;

public class StdFileTypes {
  /** JSP documents: no such files are registered here. */
  public static final FileType JSPX = new FileType() {
    public String getName() {
      return "JSPX";
    }

    public String getDescription() {
      return "JSP document";
    }

    public String getDefaultExtension() {
      return "jspx";
    }

    public Icon getIcon() {
      return null;
    }

    public boolean isBinary() {
      return false;
    }
  };
}
