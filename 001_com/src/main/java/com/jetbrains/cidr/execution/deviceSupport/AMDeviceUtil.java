/*
 * Installs an app bundle on a device and starts a debug server there, returning the bundle's path
 * on the device, the device's product version and the debugger socket. The public entry point
 * reads the product path under a read action and hands it to the private worker. The worker
 * connects, installs, looks up the bundle, starts the debug server and disconnects in a finally
 * block, reporting each stage to the progress listener. The background variant runs the same flow
 * in a cancellable task. It maps stages to indicator text and fraction and stores either the
 * result or the exception in the ExecutionResult it returns.
 */
package com.jetbrains.cidr.execution.deviceSupport;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.progress.ProcessCanceledException;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.progress.Task;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Ref;
import com.jetbrains.cidr.OCBundle;
import com.jetbrains.cidr.execution.BuildConfiguration;
import com.jetbrains.cidr.execution.ExecutionResult;
import com.jetbrains.cidr.execution.OCAppRunParameters;

import org.jetbrains.annotations.NotNull;

public class AMDeviceUtil {

  @NotNull
  public static AMDeviceDebugInfo installAppBundleAndStartDebugserver(
    final AMDevice device, final BuildConfiguration buildConfiguration, final AMDeviceProgressListener delegate) throws AMDeviceException {

    // A Ref carries the path out of the Runnable, because an anonymous class cannot assign a local
    // variable.
    final Ref<String> bundlePath = new Ref<String>();
    // The build configuration is read inside a read action, as IntelliJ requires for model access.
    ApplicationManager.getApplication().runReadAction(new Runnable() {
      public void run() {
        bundlePath.set(buildConfiguration.getProductFilePath());
      }
    });

    return doInstallAndStartDebugserver(device, bundlePath.get(), delegate);
  }

  @NotNull
  private static AMDeviceDebugInfo doInstallAndStartDebugserver(
    AMDevice device, String bundlePath, AMDeviceProgressListener delegate) throws AMDeviceException {
    // The try begins before connect, so disconnect runs even when connecting, installing or
    // starting the debug server throws.
    try {
      device.connect();

      delegate.beginStage(OCBundle.message("device.startingApplication.installing"));
      // The listener is passed into the install so that it can report its own progress during the
      // stage.
      device.installAppBundle(bundlePath, delegate);
      // A fraction of -1 is skipped by the background listener's fraction > 0 check, so the bar
      // keeps whatever the install reported.
      delegate.endStage(true, -1);

      delegate.beginStage(OCBundle.message("device.startingApplication.lookingForApplication"));
      String bundlePathOnDevice = device.getBundlePathOnDevice(bundlePath);
      delegate.endStage(true, 0.95);

      delegate.beginStage(OCBundle.message("device.startingApplication.startingDebug"));
      String socket = device.startDebugserver();
      delegate.endStage(true, 1);

      final AMDeviceDebugInfo deviceDebugInfo = new AMDeviceDebugInfo();
      deviceDebugInfo.bundlePathOnDevice = bundlePathOnDevice;
      deviceDebugInfo.iosVersion = device.getProductVersion();
      deviceDebugInfo.socket = socket;
      return deviceDebugInfo;
    }
    finally {
      device.disconnect();
    }
  }

  @NotNull
  public static ExecutionResult<AMDeviceDebugInfo> installApplicationInBackgroundAndAcquireDebugInfo(
    final AMDevice device, final OCAppRunParameters parameters) {
    final Project project = parameters.getProject();

    final ExecutionResult<AMDeviceDebugInfo> debugInfoRef = new ExecutionResult<AMDeviceDebugInfo>();
    // The final constructor argument makes the task cancellable by the user.
    ProgressManager.getInstance().run(new Task.Backgroundable(project, OCBundle.message("device.startingApplication"), true) {
      public void run(@NotNull final ProgressIndicator indicator) {
        try {
          indicator.setIndeterminate(false);
          indicator.checkCanceled();

          final AMDeviceDebugInfo result = installAppBundleAndStartDebugserver(device, parameters.config, new AMDeviceProgressListener() {
            public void beginStage(String description) {
              // A cancel is checked at each stage boundary, and checkCanceled throws
              // ProcessCanceledException, which is caught below and stored in the result.
              indicator.checkCanceled();
              indicator.setText(description);
            }

            public void endStage(boolean success, double fraction) {
              // Only positive fractions move the bar. After the install stage, -1 leaves it
              // untouched, while 0.95 and 1 are applied after the lookup and debug server stages.
              if (fraction > 0) indicator.setFraction(fraction);
              indicator.checkCanceled();
            }
          });

          debugInfoRef.set(result);
        }
        catch (AMDeviceException e) {
          debugInfoRef.setException(e);
        }
        catch (ProcessCanceledException e) {
          // Cancellation is stored like a device failure, so the caller sees it through the result
          // instead of as a thrown exception.
          debugInfoRef.setException(e);
        }
      }
    });
    return debugInfoRef;
  }
}
