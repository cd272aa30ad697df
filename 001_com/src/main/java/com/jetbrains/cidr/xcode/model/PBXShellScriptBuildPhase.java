/*
 * Shell script build phase, built with type SHELL_SCRIPT and nothing else.
 */
package com.jetbrains.cidr.xcode.model;

public class PBXShellScriptBuildPhase extends PBXBuildPhase {
  public PBXShellScriptBuildPhase(PBXProjectFile file) {
    super(file, Type.SHELL_SCRIPT);
  }
}
