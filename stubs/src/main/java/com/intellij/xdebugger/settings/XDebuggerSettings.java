// Stand-in for the IDE platform's class of this name: only the members this project calls.
// Settings of one debugger, registered as the extension com.intellij.xdebugger.settings; each has
// its page among the debugger settings, and its state is kept as XDebuggerSettingsManager keeps it.
package com.intellij.xdebugger.settings;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.options.Configurable;
import com.intellij.xdebugger.impl.settings.XDebuggerSettingsManager;

public abstract class XDebuggerSettings<T> {
  @SuppressWarnings("rawtypes")
  public static final ExtensionPointName<XDebuggerSettings> EXTENSION_POINT = ExtensionPointName.create("com.intellij.xdebugger.settings");
  private final String myId;

  protected XDebuggerSettings(String id) {
    myId = id;
  }

  /** The registered settings of the class, with their stored state. */
  @SuppressWarnings("unchecked")
  protected static <S extends XDebuggerSettings<?>> S getInstance(Class<S> aClass) {
    for (XDebuggerSettings<?> each : XDebuggerSettingsManager.getSettings()) {
      if (aClass.isInstance(each)) return (S)each;
    }
    throw new IllegalStateException("No debugger settings registered as " + aClass.getName());
  }

  public String getId() {
    return myId;
  }

  public abstract Configurable createConfigurable();

  public abstract T getState();

  public abstract void loadState(T state);
}
