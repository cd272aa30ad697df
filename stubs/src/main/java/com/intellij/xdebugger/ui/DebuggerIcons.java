// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.xdebugger.ui;

import com.intellij.openapi.util.IconLoader;

import javax.swing.Icon;

public interface DebuggerIcons {
  Icon VALUE_ICON = IconLoader.getIcon("/debugger/value.png");
  Icon ARRAY_VALUE_ICON = IconLoader.getIcon("/debugger/db_array.png");
  Icon PRIMITIVE_VALUE_ICON = IconLoader.getIcon("/debugger/db_primitive.png");
  Icon ENABLED_EXCEPTION_BREAKPOINT_ICON = IconLoader.getIcon("/debugger/db_exception_breakpoint.png");
  Icon DISABLED_EXCEPTION_BREAKPOINT_ICON = IconLoader.getIcon("/debugger/db_disabled_exception_breakpoint.png");
  Icon DISABLED_DEPENDENT_EXCEPTION_BREAKPOINT_ICON = IconLoader.getIcon("/debugger/db_dep_exception_breakpoint.png");
}
