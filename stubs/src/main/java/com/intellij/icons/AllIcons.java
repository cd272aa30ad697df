// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.icons;

import com.intellij.openapi.util.IconLoader;

import javax.swing.Icon;

public class AllIcons {
  public static class General {
    public static final Icon ProjectTab = IconLoader.getIcon("/general/projectTab.png");
    public static final Icon CreateNewProject = IconLoader.getIcon("/general/createNewProject.png");
  }

  public static class RunConfigurations {
    public static final Icon Application = IconLoader.getIcon("/runConfigurations/application.png");
    public static final Icon Junit = IconLoader.getIcon("/runConfigurations/junit.png");
  }

  public static class Nodes {
    public static final Icon StaticMark = IconLoader.getIcon("/nodes/staticMark.png");
  }

  public static class Gutter {
    public static final Icon ImplementingMethod = IconLoader.getIcon("/gutter/implementingMethod.png");
    public static final Icon OverridingMethod = IconLoader.getIcon("/gutter/overridingMethod.png");
    public static final Icon OverridenMethod = IconLoader.getIcon("/gutter/overridenMethod.png");
    public static final Icon ImplementedMethod = IconLoader.getIcon("/gutter/implementedMethod.png");
  }

  public static class FileTypes {
    public static final Icon Properties = IconLoader.getIcon("/fileTypes/properties.png");
    public static final Icon UiForm = IconLoader.getIcon("/fileTypes/uiForm.png");
  }

  public static class Toolwindows {
    public static final Icon ToolWindowRun = IconLoader.getIcon("/general/toolWindowRun.png");
  }
}
