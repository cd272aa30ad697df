/*
 * Defines the exception breakpoint type for the IDE debugger: its id, title, icons, display text
 * and default breakpoint. Properties holds one When value, serialized as the "when" attribute and
 * defaulting to Thrown. The type supplies OCExceptionBreakpointPropertiesPanel for editing that
 * value, and addBreakpoint adds a new breakpoint with default properties inside a write action.
 */
package com.jetbrains.cidr.execution.debugger;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Computable;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.xmlb.annotations.Attribute;
import com.intellij.xdebugger.XDebuggerManager;
import com.intellij.xdebugger.breakpoints.XBreakpoint;
import com.intellij.xdebugger.breakpoints.XBreakpointProperties;
import com.intellij.xdebugger.breakpoints.XBreakpointType;
import com.intellij.xdebugger.breakpoints.ui.XBreakpointCustomPropertiesPanel;
import com.intellij.xdebugger.ui.DebuggerIcons;
import com.jetbrains.objc.lang.OCLanguage;

import javax.swing.Icon;
import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class OCExceptionBreakpointType extends XBreakpointType<XBreakpoint<OCExceptionBreakpointType.Properties>, OCExceptionBreakpointType.Properties> {
  public OCExceptionBreakpointType() {
    // The first argument is the type's id, the second the title shown to the user.
    super("OCExceptionBreakpointType", "Exception Breakpoints");
  }

  public String getDisplayText(XBreakpoint<Properties> breakpoint) {
    final Properties properties = breakpoint.getProperties();
    // Breakpoints with no properties get a fixed placeholder text instead of failing.
    if (properties == null) return "Invalid Exception Breakpoint";
    // For example, When.CAUGHT gives "When exception is caught".
    return "When exception is " + StringUtil.toLowerCase(properties.getWhen().toString());
  }

  @NotNull
  @Override
  public Icon getEnabledIcon() {
    return DebuggerIcons.ENABLED_EXCEPTION_BREAKPOINT_ICON;
  }

  @NotNull
  @Override
  public Icon getDisabledIcon() {
    return DebuggerIcons.DISABLED_EXCEPTION_BREAKPOINT_ICON;
  }

  @NotNull
  @Override
  public Icon getDisabledDependentIcon() {
    return DebuggerIcons.DISABLED_DEPENDENT_EXCEPTION_BREAKPOINT_ICON;
  }

  @Override
  public Properties createProperties() {
    return new Properties();
  }

  @Override
  public XBreakpoint<Properties> createDefaultBreakpoint(@NotNull XBreakpointCreator<Properties> creator) {
    // The default breakpoint gets fresh properties (Thrown) and starts disabled.
    final XBreakpoint<Properties> breakpoint = creator.createBreakpoint(createProperties());
    breakpoint.setEnabled(false);
    return breakpoint;
  }

  public static class Properties extends XBreakpointProperties<OCExceptionBreakpointType.Properties> {
    /**
     * Exception kinds with display strings; the Objective-C label is taken from the language's
     * display name.
     */
    public static enum Type {
      ANY_EXCEPTION("Any"),
      OBJC_EXCEPTION(OCLanguage.getInstance().getDisplayName()),
      CPP_EXCEPTION("C++");

      private final String myDisplayString;

      private Type(final String displayString) {
        myDisplayString = displayString;
      }

      public String toString() {
        return myDisplayString;
      }
    }

    /**
     * When the breakpoint fires; toString gives the label used by both the panel and the display
     * text.
     */
    public static enum When {
      THROWN("Thrown"),
      CAUGHT("Caught");

      private final String myDisplayString;

      private When(final String displayString) {
        myDisplayString = displayString;
      }

      public String toString() {
        return myDisplayString;
      }
    }

    /**
     * Saved as the "when" attribute by the IDE's XML serializer.
     */
    @Attribute("when")
    private When myWhen;

    public Properties() {
      // Defaults to any exception, when thrown.
      this(Type.ANY_EXCEPTION, When.THROWN);
    }

    public Properties(final Type type, final When when) {
      // Only the When value is stored; the type argument is not kept.
      myWhen = when;
    }

    @NotNull
    public When getWhen() {
      return myWhen;
    }

    /**
     * null is ignored, so myWhen keeps its current value; this lets the panel's saveTo pass null
     * when no button is selected.
     */
    public void setWhen(@Nullable final When value) {
      if (value != null) {
        myWhen = value;
      }
    }

    /**
     * The state is this object itself; loadState copies only the When value from a loaded state.
     */
    @NotNull
    public Properties getState() {
      return this;
    }

    public void loadState(@NotNull Properties state) {
      setWhen(state.myWhen);
    }
  }

  public XBreakpointCustomPropertiesPanel<XBreakpoint<Properties>> createCustomPropertiesPanel() {
    return new OCExceptionBreakpointPropertiesPanel();
  }

  public XBreakpoint<Properties> addBreakpoint(final Project project, final JComponent parentComponent) {
    // Adding a breakpoint changes the breakpoint model, so it runs inside a write action; the new
    // breakpoint uses default properties (Thrown).
    return ApplicationManager.getApplication().runWriteAction(new Computable<XBreakpoint<Properties>>() {
      public XBreakpoint<Properties> compute() {
        return XDebuggerManager.getInstance(project).getBreakpointManager().addBreakpoint(OCExceptionBreakpointType.this, new Properties());
      }
    });
  }

  public boolean isAddBreakpointButtonVisible() {
    return true;
  }
}
