/*
 * File-template flavour of the generic type-selection step. It gives the base step the file-wizard
 * icon, the file templates from the shared manager grouped by string keys, and two fixed keys the
 * base step requests as its left and right state keys.
 */
package com.jetbrains.cidr.wizard;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.util.IconLoader;
import com.jetbrains.cidr.xcode.templates.XcodeFileTemplate;
import com.jetbrains.cidr.xcode.templates.XcodeTemplatesManager;

import java.util.List;
import java.util.Map;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

public abstract class NewXcodeFileTypeStep extends NewXcodeTypeStep<XcodeFileTemplate> {
  private final static String LEFT_STATE = "NewXcodeFile.Left";
  private final static String RIGHT_STATE = "NewXcodeFile.Right";

  protected static final Icon ICON = IconLoader.getIcon("/artwork/newfilewizard.png");

  public NewXcodeFileTypeStep(@NotNull Disposable parent) {
    super(parent, ICON);
  }

  @Override
  protected Map<String, List<XcodeFileTemplate>> getTemplates() {
    // The map is fetched from the manager each time the base step asks for it.
    return XcodeTemplatesManager.getFileTemplates();
  }

  @NotNull
  @Override
  protected String getLeftStateKey() {
    // Fixed key that is distinct from RIGHT_STATE.
    return LEFT_STATE;
  }

  @NotNull
  @Override
  protected String getRightStateKey() {
    return RIGHT_STATE;
  }
}
