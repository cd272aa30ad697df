/*
 * Keeps the project's execution target list in step with connected devices. It subscribes at
 * component init to device attach and detach events on the project message bus, and on each event
 * it asks ExecutionTargetManager to update on the UI thread.
 */
package com.jetbrains.cidr.execution.deviceSupport;

import com.intellij.execution.ExecutionTargetManager;
import com.intellij.openapi.components.AbstractProjectComponent;
import com.intellij.openapi.project.Project;
import com.intellij.util.ui.UIUtil;

import org.jetbrains.annotations.NotNull;

public class DeviceListUpdater extends AbstractProjectComponent {
  public DeviceListUpdater(Project project) {
    super(project);
  }

  @Override
  public void initComponent() {
    myProject.getMessageBus().connect().subscribe(AMDeviceManager.DEVICE_LISTENER_TOPIC, new AMDeviceListener() {
      @Override
      public void deviceAttached(@NotNull AMDevice device) {
        updateList();
      }

      @Override
      public void deviceDetached(@NotNull AMDevice device) {
        updateList();
      }
    });
  }

  private void updateList() {
    UIUtil.invokeLaterIfNeeded(new Runnable() {
      @Override
      public void run() {
        // The runnable may run after the project has closed, so a disposed project is skipped.
        if (myProject.isDisposed()) return;

        ExecutionTargetManager.update(myProject);
      }
    });
  }
}
