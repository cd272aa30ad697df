/*
 * Answers IntelliJ's file-index questions for an Xcode project by delegating to the standard
 * project facade and widening some answers with the Xcode model. Content and library checks return
 * true if either the delegate or XcodeMetaData claims the file. The SDK-classes check always
 * reports false, and every other query is delegated unchanged.
 */
package com.jetbrains.cidr.frameworks;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.FileIndexFacade;
import com.intellij.openapi.roots.ProjectRootManager;
import com.intellij.openapi.roots.impl.DirectoryIndex;
import com.intellij.openapi.roots.impl.ProjectFileIndexFacade;
import com.intellij.openapi.vfs.VirtualFile;
import com.jetbrains.cidr.xcode.model.XcodeMetaData;

public class XCodeFileIndexFacade extends FileIndexFacade {
  private final ProjectFileIndexFacade myDelegate;

  public XCodeFileIndexFacade(Project project, ProjectRootManager rootManager, DirectoryIndex directoryIndex) {
    super(project);
    myDelegate = new ProjectFileIndexFacade(project, rootManager, directoryIndex);
  }

  public boolean isInContent(VirtualFile file) {
    if (myDelegate.isInContent(file)) return true;
    // Files listed in the Xcode project count as content even when no module root covers them.
    return model().isInProject(file);
  }

  public boolean isInSource(VirtualFile file) {
    return myDelegate.isInSource(file);
  }

  public boolean isInSourceContent(VirtualFile file) {
    return myDelegate.isInSourceContent(file);
  }

  public boolean isInLibraryClasses(VirtualFile file) {
    if (myDelegate.isInLibraryClasses(file)) return true;
    // The same isInLibraries check backs both the library-classes and library-sources answers, so
    // a file the model holds in libraries is reported as both.
    return model().isInLibraries(file);

  }

  public boolean isInSdkClasses(VirtualFile file) {
    return false;
  }

  public boolean isInLibrarySource(VirtualFile file) {
    if (myDelegate.isInLibrarySource(file)) return true;
    return model().isInLibraries(file);
  }

  private XcodeMetaData model() {
    // The model is fetched on each call rather than cached in a field.
    return XcodeMetaData.getInstance(myProject);
  }

  public boolean isExcludedFile(VirtualFile file) {
    return myDelegate.isExcludedFile(file);
  }

  public Module getModuleForFile(VirtualFile file) {
    return myDelegate.getModuleForFile(file);
  }

  public boolean isValidAncestor(VirtualFile baseDir, VirtualFile child) {
    return myDelegate.isValidAncestor(baseDir, child);
  }
}
