/*
 * Device exception whose message reports a deployment target that the device's iOS version cannot
 * run. The message embeds an HTML link, and as a hyperlink listener the exception opens the
 * project in Xcode when a link is activated, whatever its href.
 */
package com.jetbrains.cidr.execution.deviceSupport;

import com.intellij.openapi.project.Project;
import com.jetbrains.cidr.Xcode;

import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

public class AMDeviceDeploymentTargetException extends AMDeviceException implements HyperlinkListener {
  private Project myProject;

  public AMDeviceDeploymentTargetException(String deploymentTarget, String actualVersion, Project project) {
    super("Cannot run an application with the deployment target " + deploymentTarget + " on a device with iOS " +
          actualVersion + ".\nCheck deployment target in <a href=\"xcode\">Xcode</a>");
    myProject = project;
  }

  /**
   * Only ACTIVATED events open Xcode; other hyperlink events, such as hover, are ignored.
   */
  @Override
  public void hyperlinkUpdate(HyperlinkEvent event) {
    if (event.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
      Xcode.openProjectInXcode(myProject, null);
    }
  }
}
