/*
 * Runs an app in the iOS simulator through the bundled "simlauncher" tool and presents the session
 * as one IDE process handler. The constructor builds the launcher command line and queues its
 * start on a shared serial queue. startProcess stops any earlier session, launches the tool and
 * learns the simulated app's PID from its stdout. Meanwhile the app's own output is read from
 * files and forwarded. Destroy or detach blocks on these results, so it runs on a pooled thread,
 * and at the end it clears the static record of the running session.
 */
package com.jetbrains.cidr.execution;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.ExecutionFinishedException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.process.OSProcessHandler;
import com.intellij.execution.process.ProcessAdapter;
import com.intellij.execution.process.ProcessEvent;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.process.ProcessOutputTypes;
import com.intellij.execution.process.UnixProcessManager;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.Consumer;
import com.intellij.util.PathUtil;
import com.intellij.util.SmartList;
import com.intellij.util.concurrency.QueueProcessor;
import com.jetbrains.cidr.AppleScript;
import com.jetbrains.cidr.OCBundle;
import com.jetbrains.cidr.OCLog;
import com.jetbrains.cidr.OCPathManager;
import com.jetbrains.cidr.Xcode;
import com.jetbrains.cidr.frameworks.AppleSdk;
import com.jetbrains.cidr.xcode.plist.Plist;
import com.jetbrains.cidr.xcode.plist.XMLPlistDriver;

import gnu.trove.THashMap;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicReference;

import javax.script.ScriptException;

import org.jetbrains.annotations.NotNull;

public class IPhoneSimulatorProcessHandler extends ProcessHandler {
  public static final String SIMULATOR_APP = "iPhone Simulator";
  /**
   * Holds the handler whose session is live, so at most one simulator session runs at a time. It
   * is set in startProcess and cleared only by that same handler in doDestroyOrDetach.
   */
  private static final AtomicReference<IPhoneSimulatorProcessHandler> ourRunningProcessHandler = new AtomicReference<IPhoneSimulatorProcessHandler>();
  /**
   * Runs queued start tasks one at a time in order, so a new session starts only after the earlier
   * task has stopped its predecessor.
   */
  private static final QueueProcessor<Runnable> ourStartupProcessor = new QueueProcessor<Runnable>(new Consumer<Runnable>() {
    @Override
    public void consume(Runnable runnable) {
      runnable.run();
    }
  });

  /**
   * Completed by the startup task, with null if the launch failed, so waiters in doDestroyOrDetach
   * and getLauncherProcessHandlerInTests don't block forever.
   */
  private final ExecutionResult<OSProcessHandler> myLauncherProcessHandlerResult = new ExecutionResult<OSProcessHandler>();

  private final FileOutputReaders myReaders;
  private final File myEnvFile;
  /**
   * Also the lock for myOutputQueue. Text that arrives before startNotified is buffered, because
   * listeners attached later would miss it.
   */
  private final Ref<Boolean> myNotifyStarted = new Ref<Boolean>(false);
  private List<Pair<String, Key>> myOutputQueue = new SmartList<Pair<String, Key>>();
  /**
   * Completed by a PID parsed from launcher output, or failed by a launch error, early termination
   * or a parse failure.
   */
  private final ExecutionResult<Integer> myPIDResult = new ExecutionResult<Integer>();
  private volatile int myExitCode;

  public IPhoneSimulatorProcessHandler(@NotNull OCAppRunParameters parameters, boolean debug) throws ExecutionException {
    File launcher = OCPathManager.getBinFile("simlauncher");
    if (!launcher.exists()) {
      throw new ExecutionException(OCBundle.message("run.cannotStartSimulator.launcherNotFound", launcher));
    }
    final GeneralCommandLine cl = parameters.commandLine;

    myReaders = new FileOutputReaders() {
      @Override
      protected void onTextAvailable(@NotNull String text, @NotNull Key type) {
        sendText(text, type);
      }
    };
    // The readers deliver text from the out and err files passed to the launcher below.
    myReaders.init(cl.getCharset());

    try {
      // The temp file is always created and later deleted in doDestroyOrDetach, but it is only
      // written as an XML plist when the command line has environment variables.
      myEnvFile = File.createTempFile(IPhoneSimulatorProcessHandler.class.getSimpleName(), "environment");
      Map<String, String> env = cl.getEnvParams();
      if (env != null) {
        Plist plist = new Plist();
        plist.putAll(env);
        new XMLPlistDriver().write(plist, myEnvFile);
      }
    }
    catch (IOException e) {
      throw new ExecutionException(OCBundle.message("run.cannotStartSimulator.cannotCreateEnvFile"), e);
    }

    final GeneralCommandLine actualLine = new GeneralCommandLine();
    actualLine.setExePath(launcher.getPath());
    actualLine.setWorkDirectory(cl.getWorkDirectory());

    IOSBuildDestination.Simulator simulator = parameters.config.getDestination().getIOSSimulator();
    // Uses the chosen simulator's runtime SDK, falling back to the configuration's SDK when the
    // destination has no simulator.
    AppleSdk runtimeSdk = simulator == null ? parameters.config.getSdk() : simulator.getRuntimeSdk();

    // The launcher reads its arguments by position: SDK version, "debug", device family id, out
    // file, err file, env file, app directory, then the app's own arguments. Changing this order
    // changes what the launcher receives.
    actualLine.getParametersList().add(runtimeSdk.getVersionString());
    actualLine.getParametersList().add("debug");
    actualLine.getParametersList().add(String.valueOf(parameters.config.getDestination().getIOSSimulatorDeviceFamilyID()));
    actualLine.getParametersList().add(myReaders.getOutFile().getPath());
    actualLine.getParametersList().add(myReaders.getErrFile().getPath());
    actualLine.getParametersList().add(myEnvFile.getPath());
    actualLine.getParametersList().add(PathUtil.getParentPath(cl.getExePath()));
    actualLine.getParametersList().addAll(cl.getParametersList().getParameters());

    // This environment is for the launcher only. The app's variables travel through myEnvFile.
    Map<String, String> env = new THashMap<String, String>();
    for (File each : Xcode.getXcodeFrameworksFolders()) {
      OCEnvUtil.appendSearchPath(env, "DYLD_FRAMEWORK_PATH", each.getPath());
    }
    env.put("DYLD_FALLBACK_FRAMEWORK_PATH", parameters.config.getPlatform().getDeveloperSubFilePath("Library/PrivateFrameworks/"));

    actualLine.setEnvParams(env);

    // Flushes the buffered text in arrival order, then drops the queue. After this sendText
    // forwards directly and never touches the null list.
    addProcessListener(new ProcessAdapter() {
      @Override
      public void startNotified(ProcessEvent event) {
        synchronized (myNotifyStarted) {
          myNotifyStarted.set(true);
          for (Pair<String, Key> each : myOutputQueue) {
            notifyTextAvailable(each.first, each.second);
          }
          myOutputQueue = null;
        }
      }
    });

    // Starting is deferred to the queue because startProcess may block for up to 5 seconds while a
    // previous session stops.
    ourStartupProcessor.add(new Runnable() {
      @Override
      public void run() {
        try {
          myLauncherProcessHandlerResult.set(startProcess(actualLine, debug));
        }
        catch (ExecutionException e) {
          OCLog.LOG.info(e);
          sendText(e.getMessage(), ProcessOutputTypes.SYSTEM);
          // Setting null lets a pending destroy go on without a launcher handler. Failing
          // myPIDResult wakes any getPID callers with this error.
          myLauncherProcessHandlerResult.set(null);
          myPIDResult.setException(e);
        }
      }
    });
  }

  private OSProcessHandler startProcess(@NotNull GeneralCommandLine commandLine, final boolean debug) throws ExecutionException {
    final IPhoneSimulatorProcessHandler runningHandler = ourRunningProcessHandler.get();
    if (runningHandler != null) {
      runningHandler.destroyProcess();
      // Waits up to 5000 ms for the old session to finish, since the static slot must be empty
      // before this session claims it.
      if (!runningHandler.waitFor(5000)) {
        throw new ExecutionException(OCBundle.message("run.cannotStopSimulatorSession"));
      }
    }

    OCLog.LOG.info("Starting simulator session: " + commandLine.getCommandLineString());
    OSProcessHandler result = new OSProcessHandler(commandLine.createProcess(), commandLine.getCommandLineString());

    result.addProcessListener(new ProcessAdapter() {
      StringBuilder errorBuffer = new StringBuilder();

      @Override
      public void processTerminated(final ProcessEvent event) {
        // If the launcher exits before reporting a PID, PID waiters get an
        // ExecutionFinishedException. Its cause holds collected stderr, or is null when stderr was
        // blank.
        if (!myPIDResult.isDone()) {
          String error = errorBuffer.toString();
          ExecutionException ex = null;
          if (!StringUtil.isEmptyOrSpaces(error)) {
            ex = new ExecutionException(error);
          }
          myPIDResult.setException(new ExecutionFinishedException(ex));
        }
        // Drains the rest of the app's output before the exit code is stored and the session is
        // torn down.
        myReaders.readFully();
        myExitCode = event.getExitCode();
        // Tearing down this handler leads to doDestroyOrDetach, which reports myExitCode.
        destroyProcess();
      }

      @Override
      public void onTextAvailable(ProcessEvent event, Key type) {
        // Each launcher message also triggers a read of the app's output files. The launcher's own
        // text is shown as system output.
        myReaders.readFully();
        final String text = event.getText();
        sendText(text, ProcessOutputTypes.SYSTEM);

        if (type == ProcessOutputTypes.STDERR && !myPIDResult.isDone()) {
          errorBuffer.append(text);
        }

        String prefix = "Simulator session started with process ";
        if (type == ProcessOutputTypes.STDOUT && text.startsWith(prefix)) {
          try {
            // For example, "Simulator session started with process 1234" followed by a newline
            // gives the substring " 1234", and trim makes it pid 1234.
            int pid = Integer.parseInt(text.substring(prefix.length()).trim());
            myPIDResult.set(pid);
            // Signal 19 is sent only to non-debug sessions.
            if (!debug) {
              UnixProcessManager.sendSignal(pid, 19);
            }
          }
          catch (Exception e) {
            myPIDResult.setException(e);
            destroyProcess();
          }
        }
      }
    });
    result.startNotify();
    // The slot is claimed only after a successful start, so a failed launch never shows as
    // running.
    IPhoneSimulatorProcessHandler prev = ourRunningProcessHandler.getAndSet(this);
    OCLog.LOG.assertTrue(prev == null, "Previous iPhoneSimulator session should have been stopped.");
    return result;
  }

  public static boolean isRunning() {
    return ourRunningProcessHandler.get() != null;
  }

  /**
   * Blocks until the PID is known, or throws the failure recorded in myPIDResult.
   */
  public int getPID() throws ExecutionException {
    return myPIDResult.get();
  }

  public int getPID(long timeout) throws ExecutionException, TimeoutException {
    return myPIDResult.get(timeout, TimeUnit.MILLISECONDS);
  }

  public OSProcessHandler getLauncherProcessHandlerInTests() throws ExecutionException {
    return myLauncherProcessHandlerResult.get();
  }

  /**
   * Routes all output through the start-notification gate, from reader threads, the launcher
   * listener and the startup task.
   */
  private void sendText(String text, Key key) {
    synchronized (myNotifyStarted) {
      if (myNotifyStarted.get()) {
        notifyTextAvailable(text, key);
      }
      else {
        myOutputQueue.add(Pair.create(text, key));
      }
    }
  }

  @Override
  protected void destroyProcessImpl() {
    doDestroyOrDetach(false);
  }

  @Override
  protected void detachProcessImpl() {
    doDestroyOrDetach(true);
  }

  /**
   * Runs on a pooled thread because it may wait for the startup task, up to 10 seconds for the
   * PID, and for the launcher to exit.
   */
  private void doDestroyOrDetach(final boolean detach) {
    ApplicationManager.getApplication().executeOnPooledThread(new Runnable() {
      @Override
      public void run() {
        OSProcessHandler handler = null;
        try {
          handler = myLauncherProcessHandlerResult.get();
        }
        catch (ExecutionException e) {
          OCLog.LOG.error("Cannot acquire launched process handler", e);
        }

        beforeDestroyOrDetach();

        // Only destroy kills the simulated app. Detach leaves it running and only stops the
        // launcher.
        if (!detach) {
          try {
            UnixProcessManager.sendSignal(myPIDResult.get(10, TimeUnit.SECONDS), UnixProcessManager.SIGKILL);
          }
          catch (ExecutionException e) {
            OCLog.LOG.info("Cannot kill simulated process:", e);
          }
          catch (TimeoutException e) {
            OCLog.LOG.info("Cannot kill simulated process:", e);
          }
        }
        if (handler != null) {
          handler.destroyProcess();
          handler.waitFor();
        }
        myReaders.close();
        FileUtil.delete(myEnvFile);
        if (detach) {
          OCLog.LOG.info("Simulator session detached");
          notifyProcessDetached();
        }
        else {
          OCLog.LOG.info("Simulator session finished with " + myExitCode);
          notifyProcessTerminated(myExitCode);
        }
        // The compare-and-set clears the slot only if it still holds this handler, so a newer
        // session's entry is left alone.
        ourRunningProcessHandler.compareAndSet(IPhoneSimulatorProcessHandler.this, null);
      }
    });
  }

  /**
   * A hook for subclasses, called after the launcher handler is known and before any kill or
   * cleanup.
   */
  protected void beforeDestroyOrDetach() {
  }

  @Override
  public boolean detachIsDefault() {
    return false;
  }

  @Override
  public OutputStream getProcessInput() {
    return null;
  }

  /**
   * Asks the simulator application to quit through AppleScript, while killSimulator below ends its
   * executable by path.
   */
  public static void stopSimulator() throws ExecutionException {
    try {
      AppleScript.tell(SIMULATOR_APP, "quit", true);
    }
    catch (ScriptException e) {
      throw new ExecutionException("Cannot stop simulator", e);
    }
  }

  public static void killSimulator() throws ExecutionException {
    try {
      AppleScript.kill(SIMULATOR_APP + ".app/Contents/MacOS/" + SIMULATOR_APP, true);
    }
    catch (ScriptException e) {
      throw new ExecutionException("Cannot stop simulator", e);
    }
  }
}
