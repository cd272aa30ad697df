/*
 * Holds the persisted Objective-C debugger options: the chosen backend plus flags for value
 * renderers and address display. getState returns the object itself, and loadState copies a saved
 * instance's bean properties onto it. The public flags and the debugger property are therefore
 * what is stored and restored. createConfigurable hands this same instance to the settings page.
 */
package com.jetbrains.cidr.execution.debugger;

import com.intellij.openapi.options.Configurable;
import com.intellij.util.xmlb.XmlSerializerUtil;
import com.intellij.xdebugger.settings.XDebuggerSettings;
import com.jetbrains.cidr.execution.debugger.backend.DebuggerBackend;
import com.jetbrains.objc.lang.OCLanguage;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class OCDebuggerSettings extends XDebuggerSettings<OCDebuggerSettings> {

  @NotNull
  public static OCDebuggerSettings getInstance() {
    return getInstance(OCDebuggerSettings.class);
  }

  public OCDebuggerSettings() {
    // The settings are registered under the Objective-C language ID.
    super(OCLanguage.getInstance().getID());
  }

  @Override
  @NotNull
  public Configurable createConfigurable() {
    return new OCDebuggerSettingsConfigurable(this);
  }

  /**
   * setDebugger may store null here; getDebugger then returns the default backend, so callers
   * never receive null.
   */
  private DebuggerBackend DEBUGGER = DebuggerBackend.getDefault();
  public boolean RENDERERS_ENABLED = true;
  public boolean COCOA_RENDERERS_ENABLED = true;
  public boolean STL_RENDERERS_ENABLED = true;
  public boolean SHOW_ADDRESSES = true;

  @Override
  public OCDebuggerSettings getState() {
    return this;
  }

  @Override
  public void loadState(final OCDebuggerSettings state) {
    XmlSerializerUtil.copyBean(state, this);
  }

  @NotNull
  public DebuggerBackend getDebugger() {
    return DEBUGGER == null ? DebuggerBackend.getDefault() : DEBUGGER;
  }

  public void setDebugger(@Nullable DebuggerBackend debugger) {
    DEBUGGER = debugger;
  }
}
