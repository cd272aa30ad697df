// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.testIntegration;

import com.intellij.execution.Location;
import com.intellij.openapi.project.Project;

import java.util.List;

public interface TestLocationProvider {
  List<Location> getLocation(String protocolId, String locationData, Project project);
}
