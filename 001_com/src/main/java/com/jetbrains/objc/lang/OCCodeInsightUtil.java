package com.jetbrains.objc.lang;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.jetbrains.cidr.xcode.model.XcodeMetaData;
import com.jetbrains.objc.symbols.OCSymbol;

import org.jetbrains.annotations.NotNull;

public class OCCodeInsightUtil {
  private OCCodeInsightUtil() {
  }

  /**
   * True for a symbol declared in a file of the open Xcode projects, false for one from an SDK or
   * other library.
   */
  public static boolean isInProject(@NotNull OCSymbol symbol) {
    Project project = symbol.getProject();
    return project != null && XcodeMetaData.getInstance(project).isInProject(symbol.getContainingFile());
  }

  /**
   * The setter of a property's getter: "name" gives "setName:".
   */
  @NotNull
  public static String getSetterFromGetter(@NotNull String getter) {
    return "set" + StringUtil.capitalize(getter) + ":";
  }
}
