// Stand-in for the IDE platform's class of this name: only the members this project calls.
// One per project: finds the PSI file of a virtual file, through its view provider.
package com.intellij.psi;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.impl.PsiModificationTrackerImpl;
import com.intellij.psi.impl.file.PsiDirectoryImpl;
import com.intellij.psi.util.PsiModificationTracker;

import java.util.HashMap;
import java.util.Map;

public class PsiManager {
  private static final Map<Project, PsiManager> ourManagers = new HashMap<Project, PsiManager>();
  private final Project myProject;
  private final Map<VirtualFile, FileViewProvider> myProviders = new HashMap<VirtualFile, FileViewProvider>();

  protected PsiManager(Project project) {
    myProject = project;
  }

  public static PsiManager getInstance(Project project) {
    synchronized (ourManagers) {
      PsiManager manager = ourManagers.get(project);
      if (manager == null) ourManagers.put(project, manager = new com.intellij.psi.impl.PsiManagerImpl(project));
      return manager;
    }
  }

  public Project getProject() {
    return myProject;
  }

  public FileViewProvider findViewProvider(VirtualFile file) {
    FileViewProvider provider = myProviders.get(file);
    if (provider == null) myProviders.put(file, provider = new SingleRootFileViewProvider(this, file));
    return provider;
  }

  public PsiFile findFile(VirtualFile file) {
    if (file == null || file.isDirectory()) return null;
    FileViewProvider provider = findViewProvider(file);
    return provider.getPsi(provider.getBaseLanguage());
  }

  private final PsiModificationTrackerImpl myModificationTracker = new PsiModificationTrackerImpl();

  public PsiDirectory findDirectory(VirtualFile file) {
    // New object each call; the platform caches one per folder.
    return file == null || !file.isDirectory() ? null : new PsiDirectoryImpl((com.intellij.psi.impl.PsiManagerImpl)this, file);
  }

  /**
   * Forgets the PSI made for the file, so that the next request reads it again.
   */
  public void dropPsi(VirtualFile file) {
    myProviders.remove(file);
  }

  public PsiModificationTracker getModificationTracker() {
    return myModificationTracker;
  }

  /** Whether the element's file lies under the project's folder. */
  public boolean isInProject(PsiElement element) {
    PsiFile file = element.getContainingFile();
    VirtualFile virtualFile = file == null ? null : file.getVirtualFile();
    // Path under the base dir only; the platform checks the project's content roots.
    return virtualFile != null && myProject.getBaseDir() != null && virtualFile.getPath().startsWith(myProject.getBaseDir().getPath() + "/");
  }
}
