// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.xdebugger.breakpoints;

public abstract class XBreakpointType<B extends XBreakpoint<P>, P extends XBreakpointProperties> {
  /**
   * The id is dropped here; the platform keeps it for getId.
   */
  protected XBreakpointType(String id, String title) {
    myTitle = title;
  }

  @SuppressWarnings("rawtypes")
  public static final com.intellij.openapi.extensions.ExtensionPointName<XBreakpointType> EXTENSION_POINT_NAME =
    com.intellij.openapi.extensions.ExtensionPointName.create("com.intellij.xdebugger.breakpointType");

  public P createProperties() {
    return null;
  }

  public javax.swing.Icon getEnabledIcon() {
    return null;
  }

  public javax.swing.Icon getDisabledIcon() {
    return null;
  }

  public javax.swing.Icon getDisabledDependentIcon() {
    return null;
  }

  /** The breakpoint of this type every project starts with, or null. */
  public B createDefaultBreakpoint(XBreakpointCreator<P> creator) {
    return null;
  }

  public com.intellij.xdebugger.breakpoints.ui.XBreakpointCustomPropertiesPanel<B> createCustomPropertiesPanel() {
    return null;
  }

  public interface XBreakpointCreator<P extends XBreakpointProperties> {
    XBreakpoint<P> createBreakpoint(P properties);
  }

  private final String myTitle;

  public String getTitle() {
    return myTitle;
  }

  /** How a breakpoint of this type is named to the user. */
  public String getDisplayText(B breakpoint) {
    return myTitle;
  }
}
