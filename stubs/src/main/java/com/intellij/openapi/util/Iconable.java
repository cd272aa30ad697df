// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.openapi.util;

import javax.swing.Icon;

public interface Iconable {
  Icon getIcon(int flags);

  @interface IconFlags {
  }
}
