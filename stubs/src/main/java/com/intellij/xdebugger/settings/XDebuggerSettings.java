// Stand-in for the IDE platform's class of this name: only the members this project calls.
// Settings of one debugger, registered as the extension com.intellij.xdebugger.settings; each has
// its page among the debugger settings.
package com.intellij.xdebugger.settings;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.options.Configurable;

public abstract class XDebuggerSettings<T> {
  @SuppressWarnings("rawtypes")
  public static final ExtensionPointName<XDebuggerSettings> EXTENSION_POINT = ExtensionPointName.create("com.intellij.xdebugger.settings");
  private final String myId;

  protected XDebuggerSettings(String id) {
    myId = id;
  }

  /** The registered settings of the class. */
  @SuppressWarnings("unchecked")
  protected static <S extends XDebuggerSettings<?>> S getInstance(Class<S> aClass) {
    S result = (S)EXTENSION_POINT.findExtension((Class)aClass);
    if (result == null) throw new IllegalStateException("No debugger settings registered as " + aClass.getName());
    return result;
  }

  public abstract Configurable createConfigurable();

  public abstract T getState();

  public abstract void loadState(T state);
}
