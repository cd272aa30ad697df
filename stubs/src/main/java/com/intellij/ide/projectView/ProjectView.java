// Stand-in for the IDE platform's class of this name: only the members this project calls.
// The project view of a project: the panes the plug-in descriptor registers (<projectViewPane>).
package com.intellij.ide.projectView;

import com.intellij.ide.projectView.impl.AbstractProjectViewPane;
import com.intellij.idea.PluginDescriptor;
import com.intellij.openapi.project.Project;

import org.w3c.dom.Element;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Views sit in a static map keyed by project and are never removed; the current pane is always the
 * lowest-weight one, while in the platform the view is a project service and the current pane is
 * the one shown.
 */
public class ProjectView {
  private static final Map<Project, ProjectView> ourViews = new HashMap<Project, ProjectView>();
  private final List<AbstractProjectViewPane> myPanes = new ArrayList<AbstractProjectViewPane>();

  private ProjectView(Project project) {
    for (Element each : PluginDescriptor.getInstance().getExtensions("com.intellij.projectViewPane")) {
      try {
        myPanes.add((AbstractProjectViewPane)Class.forName(each.getAttribute("implementation")).getConstructor(Project.class).newInstance(project));
      }
      catch (Exception e) {
        throw new IllegalStateException("Can't create the project view pane " + each.getAttribute("implementation"), e);
      }
    }
    myPanes.sort((a, b) -> a.getWeight() - b.getWeight());
  }

  public static synchronized ProjectView getInstance(Project project) {
    ProjectView view = ourViews.get(project);
    if (view == null) ourViews.put(project, view = new ProjectView(project));
    return view;
  }

  public List<AbstractProjectViewPane> getPanes() {
    return myPanes;
  }

  // The first pane by weight.
  public AbstractProjectViewPane getCurrentProjectViewPane() {
    return myPanes.isEmpty() ? null : myPanes.get(0);
  }

  public String getCurrentViewId() {
    AbstractProjectViewPane pane = getCurrentProjectViewPane();
    return pane == null ? null : pane.getId();
  }
}
