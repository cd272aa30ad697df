// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.platform;

import com.intellij.idea.PluginDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ex.ProjectManagerEx;
import com.intellij.openapi.project.impl.ProjectImpl;
import com.intellij.openapi.startup.StartupManager;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.projectImport.ProjectOpenProcessor;

import org.w3c.dom.Element;

public class PlatformProjectOpenProcessor extends ProjectOpenProcessor {
  private static final PlatformProjectOpenProcessor ourInstance = new PlatformProjectOpenProcessor();

  public static PlatformProjectOpenProcessor getInstance() {
    return ourInstance;
  }

  public boolean canOpenProject(VirtualFile file) {
    return file.isDirectory();
  }

  // Opens a folder as a project: the project is created over the folder, its <project-components>
  // are made (with the project when their constructor takes it) and it joins the open projects.
  public Project doOpenProject(VirtualFile baseDir, Project projectToClose, boolean forceOpenInNewFrame) {
    ProjectImpl project = new ProjectImpl(baseDir.getName(), baseDir);
    for (Element component : PluginDescriptor.getInstance().getComponents("project-components")) {
      String implementation = PluginDescriptor.text(component, "implementation-class");
      String interfaceName = PluginDescriptor.text(component, "interface-class");
      try {
        Class<?> implementationClass = Class.forName(implementation);
        Object instance;
        try {
          instance = implementationClass.getConstructor(Project.class).newInstance(project);
        }
        catch (NoSuchMethodException e) {
          instance = implementationClass.getConstructor().newInstance();
        }
        //noinspection unchecked
        project.registerComponent((Class<Object>)Class.forName(interfaceName == null ? implementation : interfaceName), instance);
      }
      catch (Exception e) {
        throw new IllegalStateException("Can't create the project component " + implementation, e);
      }
    }
    // As the platform does: components are initialized once all are made, then told the project
    // is open, and then the startup activities run.
    for (String step : new String[]{"initComponent", "projectOpened"}) {
      for (Element component : PluginDescriptor.getInstance().getComponents("project-components")) {
        String interfaceName = PluginDescriptor.text(component, "interface-class");
        try {
          Object instance = project.getComponent(Class.forName(interfaceName == null ? PluginDescriptor.text(component, "implementation-class") : interfaceName));
          java.lang.reflect.Method method = instance.getClass().getMethod(step);
          method.invoke(instance);
        }
        catch (NoSuchMethodException ignored) {
        }
        catch (java.lang.reflect.InvocationTargetException e) {
          throw new IllegalStateException(step + " failed", e.getCause());
        }
        catch (Exception e) {
          throw new IllegalStateException(step + " failed", e);
        }
      }
    }
    ProjectManagerEx.getInstanceEx().openProject(project);
    StartupManager.getInstance(project).runStartupActivities();
    return project;
  }
}
