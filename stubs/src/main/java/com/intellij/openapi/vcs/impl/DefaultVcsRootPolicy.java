// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.openapi.vcs.impl;

// The default VCS root mapping of a project ("<Project>"): the project service registered for it.
public abstract class DefaultVcsRootPolicy {
  public static DefaultVcsRootPolicy getInstance(com.intellij.openapi.project.Project project) {
    return com.intellij.openapi.components.ServiceManager.getService(project, DefaultVcsRootPolicy.class);
  }

  public abstract boolean matchesDefaultMapping(com.intellij.openapi.vfs.VirtualFile file, Object matchContext);

  public abstract Object getMatchContext(com.intellij.openapi.vfs.VirtualFile file);

  public abstract com.intellij.openapi.vfs.VirtualFile getVcsRootFor(com.intellij.openapi.vfs.VirtualFile file);

  public abstract String getProjectConfigurationMessage(com.intellij.openapi.project.Project project);
}
