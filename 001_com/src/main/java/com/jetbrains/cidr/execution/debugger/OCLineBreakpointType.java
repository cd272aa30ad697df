/*
 * Registers a line breakpoint kind that can be placed in files whose type is OCFileType.INSTANCE
 * and that carries no extra properties.
 */
package com.jetbrains.cidr.execution.debugger;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.xdebugger.breakpoints.XBreakpointProperties;
import com.intellij.xdebugger.breakpoints.XLineBreakpointType;
import com.jetbrains.objc.OCFileType;

import org.jetbrains.annotations.NotNull;

/**
 * Line breakpoints in Objective-C, C and C++ sources.
 */
public class OCLineBreakpointType extends XLineBreakpointType<XBreakpointProperties> {
  public OCLineBreakpointType() {
    super("OCLineBreakpoint", "Objective-C Line Breakpoints");
  }

  @Override
  public boolean canPutAt(@NotNull VirtualFile file, int line, @NotNull Project project) {
    // The line number and project are not consulted, so any line of such a file is accepted here.
    return file.getFileType() == OCFileType.INSTANCE;
  }

  @Override
  public XBreakpointProperties createBreakpointProperties(@NotNull VirtualFile file, int line) {
    // No properties object is made, so these breakpoints have no per-breakpoint settings.
    return null;
  }
}
