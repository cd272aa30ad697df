// Stand-in for the IDE platform's interface of this name: work done once a project is open,
// registered as <postStartupActivity implementation="..."/>.
package com.intellij.openapi.startup;

import com.intellij.openapi.project.Project;

public interface StartupActivity {
  void runActivity(Project project);
}
