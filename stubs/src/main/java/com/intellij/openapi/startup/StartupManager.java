// Stand-in for the IDE platform's class of this name: only the members this project calls.
// Holds the activities to run once a project is open; the host runs them.
package com.intellij.openapi.startup;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;

import java.util.ArrayList;
import java.util.List;

public class StartupManager {
  private static final Key<StartupManager> KEY = Key.create("StartupManager");
  private final List<Runnable> myActivities = new ArrayList<Runnable>();
  private boolean myStarted;

  public static StartupManager getInstance(Project project) {
    synchronized (KEY) {
      StartupManager result = project.getUserData(KEY);
      if (result == null) {
        result = new StartupManager();
        result.myProject = project;
        project.putUserData(KEY, result);
      }
      return result;
    }
  }

  /**
   * Runs when the project has been opened, or at once if it already has.
   */
  public void registerStartupActivity(Runnable activity) {
    synchronized (this) {
      if (!myStarted) {
        myActivities.add(activity);
        return;
      }
    }
    activity.run();
  }

  /**
   * Called by the host once the project is open.
   */
  public void runStartupActivities() {
    List<Runnable> activities;
    synchronized (this) {
      myStarted = true;
      activities = new ArrayList<Runnable>(myActivities);
      myActivities.clear();
    }
    for (Runnable each : activities) each.run();
    for (final org.w3c.dom.Element each : com.intellij.idea.PluginDescriptor.getInstance().getExtensions("com.intellij.postStartupActivity")) {
      ((StartupActivity)com.intellij.idea.PluginDescriptor.instantiate(each.getAttribute("implementation"))).runActivity(myProject);
    }
  }

  private Project myProject;
}
