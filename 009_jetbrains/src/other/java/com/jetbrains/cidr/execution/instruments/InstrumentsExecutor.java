/*
 * Defines the "Profile" run executor. Its runs show in the Run tool window, its action texts come
 * from OCBundle, and its icon is read from the Instruments application bundle, with a bundled PNG
 * as the fallback.
 */
package com.jetbrains.cidr.execution.instruments;

import com.intellij.execution.Executor;
import com.intellij.openapi.util.IconLoader;
import com.intellij.openapi.wm.ToolWindowId;
import com.jetbrains.cidr.LazyXCodeIcon;
import com.jetbrains.cidr.OCBundle;

import java.io.File;
import java.util.Arrays;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

public class InstrumentsExecutor extends Executor {
  /**
   * Calling getValue() here runs the lookup while the class loads, so the .icns file is read once.
   * The path is the Instruments location plus "Contents/Resources/Instruments.icns". If that path
   * yields no 16px icon, profile.png is used instead.
   */
  public static final Icon ICON = new LazyXCodeIcon(
    Arrays.asList(new File(InstrumentsManager.getPathToInstruments(), "Contents/Resources/Instruments.icns").getPath()),
    IconLoader.getIcon("/res/icons/profile.png")
  ).getValue();

  private static final Icon TOOLWINDOW_ICON = IconLoader.getIcon("/general/toolWindowRun.png");

  @Override
  @NotNull
  public String getStartActionText() {
    return "Profile";
  }

  @Override
  public String getToolWindowId() {
    // Profiling runs share the standard Run tool window rather than opening one of their own.
    return ToolWindowId.RUN;
  }

  @Override
  public Icon getToolWindowIcon() {
    // This is the generic run tool-window icon, not the Instruments icon.
    return TOOLWINDOW_ICON;
  }

  @NotNull
  @Override
  public Icon getIcon() {
    return ICON;
  }

  @Override
  public Icon getDisabledIcon() {
    return null;
  }

  @Override
  public String getDescription() {
    return OCBundle.message("run.profile.selected.configuration");
  }

  @Override
  @NotNull
  public String getActionName() {
    return OCBundle.message("run.profile");
  }

  @Override
  @NotNull
  public String getId() {
    return "Instruments";
  }

  @Override
  public String getContextActionId() {
    return "Instruments.Context";
  }

  @Override
  public String getHelpId() {
    return "ideaInterface.run";
  }
}
