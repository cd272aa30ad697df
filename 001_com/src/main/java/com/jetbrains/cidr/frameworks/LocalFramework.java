/*
 * Represents a framework or library built by one of the project's own Xcode targets. It is created
 * with the target's product name and a supplied list of header files, and those headers serve both
 * as its children and as the pool its main header is picked from.
 */
package com.jetbrains.cidr.frameworks;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFileSystemItem;
import com.intellij.psi.search.PsiElementProcessor;
import com.jetbrains.cidr.xcode.model.PBXNativeTarget;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class LocalFramework extends AppleFramework {
  @NotNull private final List<VirtualFile> myHeaders;
  @NotNull PBXNativeTarget myTarget;

  public LocalFramework(@NotNull Project project, @NotNull PBXNativeTarget target, @NotNull List<VirtualFile> allHeaderFiles) {
    super(project, target.getProductName());
    myHeaders = allHeaderFiles;
    myTarget = target;
  }

  @Override
  public VirtualFile getMainFile() {
    for (VirtualFile headerFile : myHeaders) {
      // Compares the framework's name with each header name without its extension, so for a
      // framework named Foo the first header named Foo.h, or Foo with any extension, wins in list
      // order; null when none matches.
      if (getName().equals(headerFile.getNameWithoutExtension())) {
        return headerFile;
      }
    }
    return null;
  }

  @Override
  public boolean isLibrary() {
    return !myTarget.isFramework();
  }

  @Override
  public boolean processChildren(PsiElementProcessor<PsiFileSystemItem> processor) {
    return processFiles(myHeaders, processor);
  }

  @Override
  public boolean equals(Object o) {
    // Identity equality, with identityHashCode to match, so two instances built for the same
    // target stay distinct.
    return this == o;
  }

  @Override
  public int hashCode() {
    return System.identityHashCode(this);
  }
}
