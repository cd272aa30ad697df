/*
 * Debugs an app on a physical iOS device. start() queues two startup commands. The first picks and
 * locks a device, stopping another session on that device if it is busy, and schedules
 * installation on the application thread. The second waits for the install's debug info and loads
 * the debugger against it. The locked device is held in myDevice and released once by
 * releaseDevice(), which the stop, exit, finish, terminate and failed-start paths all call.
 */
package com.jetbrains.cidr.execution.debugger;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.filters.TextConsoleBuilder;
import com.intellij.execution.ui.RunContentDescriptor;
import com.intellij.openapi.application.AccessToken;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.intellij.ui.content.Content;
import com.intellij.ui.content.ContentManager;
import com.intellij.util.messages.MessageBusConnection;
import com.intellij.util.ui.UIUtil;
import com.intellij.xdebugger.XDebugSession;
import com.intellij.xdebugger.XDebugSessionAdapter;
import com.intellij.xdebugger.XDebuggerBundle;
import com.intellij.xdebugger.XDebuggerManager;
import com.jetbrains.cidr.OCBundle;
import com.jetbrains.cidr.execution.BuildConfiguration;
import com.jetbrains.cidr.execution.BuildDestination;
import com.jetbrains.cidr.execution.ExecutionResult;
import com.jetbrains.cidr.execution.IOSBuildDestination;
import com.jetbrains.cidr.execution.OCAppRunParameters;
import com.jetbrains.cidr.execution.debugger.backend.DebuggerBackend;
import com.jetbrains.cidr.execution.debugger.backend.DebuggerBackendDriver;
import com.jetbrains.cidr.execution.debugger.backend.LLThread;
import com.jetbrains.cidr.execution.deviceSupport.AMDevice;
import com.jetbrains.cidr.execution.deviceSupport.AMDeviceBusyException;
import com.jetbrains.cidr.execution.deviceSupport.AMDeviceDebugInfo;
import com.jetbrains.cidr.execution.deviceSupport.AMDeviceDeploymentTargetException;
import com.jetbrains.cidr.execution.deviceSupport.AMDeviceException;
import com.jetbrains.cidr.execution.deviceSupport.AMDeviceListener;
import com.jetbrains.cidr.execution.deviceSupport.AMDeviceManager;
import com.jetbrains.cidr.execution.deviceSupport.AMDeviceUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class IPhoneDebugProcess extends OCDebugProcess {
  @NotNull private final OCAppRunParameters myParameters;

  /**
   * Set only for the GDB backend, where handleInterrupted casts it to PendingBreakpointsHandler.
   */
  private volatile OCBreakpointHandler myBreakpointsHandler;
  private volatile AMDevice myDevice;

  /**
   * Guards myDevice between the installation runnable and releaseDevice(), so a release cannot run
   * while installation is being started on the same device.
   */
  private Object myLock = new Object();

  /**
   * Opened in the constructor, subscribed in setDevice() and disconnected by releaseDevice().
   */
  private final MessageBusConnection myBusConnection;

  /**
   * Shown as "connecting" until the second startup command gets debug info.
   */
  private volatile String myCurrentStateMessage = XDebuggerBundle.message("debugger.state.message.connecting");

  AMDevice getDevice() {
    return myDevice;
  }

  public IPhoneDebugProcess(@NotNull final OCAppRunParameters parameters, final XDebugSession session, final TextConsoleBuilder consoleBuilder)
    throws ExecutionException {
    super(parameters, session, consoleBuilder);
    myParameters = parameters;
    myBusConnection = ApplicationManager.getApplication().getMessageBus().connect();
  }

  @Override
  protected boolean isRemote() {
    return true;
  }

  @Override
  public boolean watchpointSupported() {
    return false;
  }

  @Override
  public String getCurrentStateMessage() {
    return myCurrentStateMessage;
  }

  @NotNull
  @Override
  protected OCBreakpointHandler createBreakpointHandler() {
    final OCBreakpointHandler breakpointHandler;
    if (getDebuggerBackend() == DebuggerBackend.GDB) {
      myBreakpointsHandler = breakpointHandler = new PendingBreakpointsHandler(this);
    }
    else {
      breakpointHandler = new OCBreakpointHandler(this);
    }
    return breakpointHandler;
  }

  /**
   * Stops another live IPhoneDebugProcess session on the same device so the device lock can be
   * retaken. It returns false if the project is disposed, the wait is interrupted, or that session
   * is still running afterwards. In unit test mode it returns true without stopping anything.
   */
  private boolean stopCurrentlyRunningIPhoneSession(final AMDevice device) {
    if (ApplicationManager.getApplication().isUnitTestMode()) {
      return true;
    }

    final List<IPhoneDebugProcess> debugProcesses = new ArrayList<IPhoneDebugProcess>();
    // A one-element array lets the UI-thread runnable report disposal back to this thread.
    final boolean[] disposed = new boolean[1];
    UIUtil.invokeAndWaitIfNeeded(new Runnable() {
      public void run() {
        final Project project = getProject();
        if (project.isDisposed()) {
          disposed[0] = true;
          return;
        }
        Collection<? extends IPhoneDebugProcess> processes =
          XDebuggerManager.getInstance(project).getDebugProcesses(IPhoneDebugProcess.class);
        debugProcesses.addAll(processes);
      }
    });

    if (disposed[0]) {
      return false;
    }

    XDebugSession sessionToStop = null;
    for (IPhoneDebugProcess debugProcess : debugProcesses) {
      // Only the first matching session that is not stopped is chosen.
      if (!device.equals(debugProcess.getDevice())) {
        continue;
      }
      final XDebugSession session = debugProcess.getSession();
      if (!session.isStopped()) {
        sessionToStop = session;
        break;
      }
    }
    if (sessionToStop != null) {
      final Semaphore s = new Semaphore(0);
      final XDebugSessionAdapter listener = new XDebugSessionAdapter() {
        @Override
        public void sessionStopped() {
          s.release();
        }
      };
      // The listener is added before isStopped() is checked again, so a stop between the two is
      // seen either by the check or by the listener.
      sessionToStop.addSessionListener(listener);
      try {
        if (!sessionToStop.isStopped()) {
          sessionToStop.stop();
          // Waits at most 10 seconds. A timeout is not an error here; the isStopped() check below
          // decides the result.
          s.tryAcquire(10, TimeUnit.SECONDS);
          final XDebugSession finalSessionToStop = sessionToStop;
          // Removes the stopped session's tab from its content manager on the UI thread.
          UIUtil.invokeAndWaitIfNeeded(new Runnable() {
            @Override
            public void run() {
              final RunContentDescriptor descriptor = finalSessionToStop.getRunContentDescriptor();
              final Content content = descriptor.getAttachedContent();
              final ContentManager manager = content.getManager();
              manager.removeContent(content, true);
            }
          });
        }
      }
      catch (InterruptedException e) {
        return false;
      }
      finally {
        sessionToStop.removeSessionListener(listener);
      }

      if (!sessionToStop.isStopped()) {
        return false;
      }
    }

    return true;
  }

  @Override
  public void start() throws ExecutionException {
    final BuildConfiguration config;
    final String buildPath;
    assert myParameters.config != null;

    // The product path is read under a read lock.
    AccessToken accessToken = ApplicationManager.getApplication().acquireReadActionLock();
    try {
      config = myParameters.config;
      buildPath = config.getProductFilePath();
    }
    finally {
      accessToken.finish();
    }
    final String deploymentTarget = config.getBuildSetting("IPHONEOS_DEPLOYMENT_TARGET").getString();

    final ExecutionResult<ExecutionResult<AMDeviceDebugInfo>> debugInfo = new ExecutionResult<ExecutionResult<AMDeviceDebugInfo>>();
    postCommand(new DebuggerStartupCommand() {
      @Override
      public void run(@NotNull DebuggerBackendDriver driver) throws ExecutionException {
        // A configured device serial number is tried first. If that device is older than the
        // deployment target, it is dropped but its version is kept for the error. After that, any
        // suitable device of the configured type is used.
        AMDevice device = null;
        final BuildDestination destination = config.getDestination();
        final String serialNumber = destination.getIOSDeviceID();
        final AMDeviceManager deviceManager = AMDeviceManager.getInstance();
        String notSupportedVersion = null;
        if (serialNumber != null) {
          device = deviceManager.getDevice(serialNumber);
          if (device != null) {
            if (!AMDeviceManager.isProductVersionNewer(deploymentTarget, device)) {
              notSupportedVersion = device.getProductVersion();
              device = null;
            }
          }
        }
        final IOSBuildDestination.Device.Type type = destination.getIOSDeviceType();
        if (device == null && type != null) {
          device = deviceManager.getFirstSuitableDevice(type, deploymentTarget);
        }
        if (device == null) {
          // The next command then has no install to wait for.
          debugInfo.set(null);
          if (notSupportedVersion != null) {
            throw new AMDeviceDeploymentTargetException(deploymentTarget, notSupportedVersion, getProject());
          }
          throw new AMDeviceException("No suitable device connected");
        }

        // If the device is busy, the running session on it is stopped and the lock is tried once
        // more. A second busy error is rethrown as it is.
        try {
          device.lock();
        } catch (AMDeviceBusyException e) {
          if (!stopCurrentlyRunningIPhoneSession(device)) {
            // Failures here set debugInfo to null so that the second command finds nothing to wait
            // for.
            debugInfo.set(null);
            throw new ExecutionException(OCBundle.message("run.cannotStopDeviceSession"));
          }
          try {
            device.lock();
          }
          catch (AMDeviceBusyException e2) {
            debugInfo.set(null);
            throw e2;
          }
        }
        setDevice(device);

        // Installation is queued on the application thread. Under myLock, a device already
        // released by then gives a null result, which makes the second command stop the session.
        ApplicationManager.getApplication().invokeLater(new Runnable() {
          public void run() {
            synchronized (myLock) {
              final ExecutionResult<AMDeviceDebugInfo> deviceDebugInfoExecutionResult =
                myDevice != null ? AMDeviceUtil.installApplicationInBackgroundAndAcquireDebugInfo(myDevice, myParameters) : null;
              debugInfo.set(deviceDebugInfoExecutionResult);
            }
          }
        });
      }
    });

    // Runs after the first command and reads the install result it published.
    postCommand(new DebuggerStartupCommand() {
      @Override
      public void run(@NotNull DebuggerBackendDriver driver) throws ExecutionException {
        AMDeviceDebugInfo deviceDebugInfo = null;
        try {
          final ExecutionResult<AMDeviceDebugInfo> futureResult = debugInfo.get();
          if (futureResult != null) {
            deviceDebugInfo = futureResult.get();
            // The state message becomes "connected" before loadForRemote is called with the debug
            // info and the product path.
            myCurrentStateMessage = XDebuggerBundle.message("debugger.state.message.connected");
            driver.loadForRemote(deviceDebugInfo, buildPath);
          }
        }
        finally {
          // If there is no install result, or getting the debug info failed, the device is
          // released and the session stopped. An exception from loadForRemote does not take this
          // path, because deviceDebugInfo is already set.
          if (deviceDebugInfo == null) {
            releaseDevice();
            getSession().stop();
          }
        }
      }
    });
  }

  /**
   * Stores the locked device and ends the target with exit code 0 and "Device disconnected" when
   * this device is detached.
   */
  private void setDevice(final AMDevice device) {
    myDevice = device;
    myBusConnection.subscribe(AMDeviceManager.DEVICE_LISTENER_TOPIC, new AMDeviceListener() {
      @Override
      public void deviceAttached(@NotNull AMDevice device) {
      }

      @Override
      public void deviceDetached(@NotNull AMDevice detachedDevice) {
        if (detachedDevice.equals(myDevice)) {
          handleTargetFinished(0, "Device disconnected");
        }
      }
    });
  }

  @Override
  public void stop() {
    super.stop();
    releaseDevice();
  }

  /**
   * Repeated calls are harmless, because myDevice is cleared under myLock after debugserver is
   * stopped and the device unlocked. Disconnecting the bus first stops detach events for a device
   * that is being released.
   */
  private void releaseDevice() {
    myBusConnection.disconnect();
    synchronized (myLock) {
      if (myDevice != null) {
        myDevice.stopDebugserver();
        myDevice.unlock();
        myDevice = null;
      }
    }
  }

  @Override
  public void exited() {
    releaseDevice();
    super.exited();
  }

  @Override
  public void handleTargetFinished(int exitCode, @Nullable String description) {
    releaseDevice();
    super.handleTargetFinished(exitCode, description);
  }

  @Override
  public void handleTargetTerminated() {
    releaseDevice();
    super.handleTargetTerminated();
  }

  @Override
  public void handleInterrupted(@NotNull List<LLThread> threads, int index) {
    // With GDB, an interrupt that registers pending breakpoints is consumed by resuming, so no
    // stop is reported to the user. Any other interrupt is handled normally.
    if (getDebuggerBackend() == DebuggerBackend.GDB && ((PendingBreakpointsHandler)myBreakpointsHandler).registerPendingBreakpoints()) {
      resume();
    }
    else {
      super.handleInterrupted(threads, index);
    }
  }
}
