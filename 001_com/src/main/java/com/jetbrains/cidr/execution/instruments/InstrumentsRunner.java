/*
 * Launches a program under Apple's Instruments profiler for simulator and desktop destinations.
 * execute shows a popup listing the target platform's instruments. Choosing one stores it on the
 * project and on the environment, then calls the base runner's execute. startSession reads the
 * stored instrument and builds a plist describing the launch, writes it to the path
 * InstrumentsManager gives, and starts Instruments. The instrument must be put on the environment
 * before the base execute runs, because startSession asserts that it is there.
 */
package com.jetbrains.cidr.execution.instruments;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.Executor;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.configurations.RunProfile;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.execution.runners.ExecutionUtil;
import com.intellij.execution.runners.ProgramRunner;
import com.intellij.execution.ui.RunContentDescriptor;
import com.intellij.ide.DataManager;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.popup.JBPopupFactory;
import com.intellij.openapi.ui.popup.ListPopup;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.Key;
import com.jetbrains.cidr.OCLog;
import com.jetbrains.cidr.execution.BuildDestination;
import com.jetbrains.cidr.execution.OCAppRunParameters;
import com.jetbrains.cidr.execution.OCExecutionTarget;
import com.jetbrains.cidr.execution.OCRunConfiguration;
import com.jetbrains.cidr.execution.OCRunnerBase;
import com.jetbrains.cidr.frameworks.AppleArchitecture;
import com.jetbrains.cidr.frameworks.buildSystem.ArchitectureValue;
import com.jetbrains.cidr.xcode.plist.Plist;
import com.jetbrains.cidr.xcode.plist.XMLPlistDriver;

import gnu.trove.THashMap;

import java.io.File;
import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class InstrumentsRunner extends OCRunnerBase {

  /**
   * Executor id this runner accepts in canRun; it differs from the value getRunnerId returns.
   */
  private static final String RUNNER_ID = "Instruments";

  /**
   * Stores the chosen instrument twice: the project copy preselects the entry in the next popup,
   * and the environment copy carries the choice to startSession.
   */
  private static final Key<Instrument> LAST_USED_INSTRUMENT = Key.create("InstrumentsRunner.LAST_USED_INSTRUMENT");

  @NotNull
  @Override
  public String getRunnerId() {
    return "InstrumentsRunner";
  }

  @Override
  public boolean canRun(@NotNull String executorId, @NotNull RunProfile profile) {
    // Both checks must pass: the executor must be the Instruments one and the base runner must
    // accept the profile.
    return executorId.equals(RUNNER_ID) && super.canRun(executorId, profile);
  }

  @Override
  public void execute(@NotNull final Executor executor, @NotNull final ExecutionEnvironment env, @Nullable final ProgramRunner.Callback callback) throws ExecutionException {
    final Project project = env.getProject();
    // Without a project there is nowhere to show the popup, so execute returns silently and
    // nothing is launched.
    if (project == null) {
      return;
    }

    final BuildDestination target = OCExecutionTarget.getDestinationSafe(env.getExecutionTarget());

    // Device targets are refused here, before any popup is shown.
    if (target.isIOSDevice()) {
      throw new ExecutionException("Running Instruments on a device is not currently supported.");
    }

    // Local class so each menu item captures project, env, executor and callback and can resume
    // the launch once the user picks it.
    class InstrumentAction extends AnAction {
      final Instrument instrument;

      public InstrumentAction(Instrument instrument) {
        super(instrument.getName());
        this.instrument = instrument;
      }

      @Override
      public void actionPerformed(AnActionEvent e) {
        // The action may fire after the project has been closed; in that case nothing is stored or
        // launched.
        if (project.isDisposed()) {
          return;
        }

        project.putUserData(LAST_USED_INSTRUMENT, instrument);
        try {
          env.putUserData(LAST_USED_INSTRUMENT, instrument);
          // Both putUserData calls must come before this call, since startSession reads the
          // instrument from env.
          InstrumentsRunner.super.execute(executor, env, callback);
        } catch (ExecutionException ex) {
          // execute has already returned by the time this runs, so failures are reported here
          // rather than thrown to the caller.
          ExecutionUtil.handleExecutionError(project, executor.getToolWindowId(), env.getRunProfile(), ex);
        }
      }
    }

    final DefaultActionGroup instruments = new DefaultActionGroup();
    for (Instrument instrument : target.getPlatform().getInstruments()) {
      instruments.add(new InstrumentAction(instrument));
    }

    final DataContext dataContext = DataManager.getInstance().getDataContext();
    // The Condition preselects the action whose instrument is the same object (==) as the
    // project's last choice. An equal but distinct instance is not preselected.
    final ListPopup listPopup =
        JBPopupFactory.getInstance().createActionGroupPopup("Instruments", instruments, dataContext, true, false, false, null, 20, new Condition<AnAction>() {
          @Override
          public boolean value(AnAction action) {
            return action instanceof InstrumentAction &&
                   ((InstrumentAction)action).instrument == project.getUserData(LAST_USED_INSTRUMENT);
          }
        });

    // execute returns right after showing the popup; the actual launch happens only when an item
    // is chosen.
    listPopup.showCenteredInCurrentWindow(project);

  }

  @Override
  protected RunContentDescriptor startSession(Project project,
                                              Executor executor,
                                              OCRunConfiguration.OCCommandLineState state,
                                              RunContentDescriptor contentToReuse,
                                              ExecutionEnvironment env,
                                              boolean isDevice) throws ExecutionException {
    final OCAppRunParameters parameters = state.createParameters();
    final Instrument instrument = env.getUserData(LAST_USED_INSTRUMENT);
    // The instrument must have been put on env by InstrumentAction before the base execute reached
    // this session.
    OCLog.LOG.assertTrue(instrument != null, "instrument was not selected for " + env.getRunProfile());
    runInstrument(instrument, parameters.commandLine, parameters.config.getDestination());
    // Returns null, so no run content descriptor is made; Instruments runs as its own application.
    return null;
  }

  private static void runInstrument(@NotNull Instrument instrument, @NotNull GeneralCommandLine commandLine, @NotNull BuildDestination destination)
      throws ExecutionException {
    Plist config = buildInstrumentsConfig(instrument, commandLine, destination);
    // A null config means a device destination, so nothing is written and Instruments is not
    // started.
    if (config == null) {
      return;
    }

    final String configFile = InstrumentsManager.getPathToInstrumentsConfig();
    try {
      // The config is written to the same path on each launch, replacing the previous one.
      new XMLPlistDriver().write(config, new File(configFile));
    }
    catch (IOException e) {
      throw new ExecutionException("Cannot create instruments script in " + configFile, e);
    }

    InstrumentsManager.startInstruments();
  }

  @Nullable
  private static Plist buildInstrumentsConfig(@NotNull Instrument instrument, @NotNull GeneralCommandLine commandLine,
                                              @NotNull BuildDestination destination) {
    final Plist result = new Plist();
    result.setAttribute("absolutePathOfLaunchable", commandLine.getExePath());
    // All arguments are joined into one string rather than stored as a list.
    result.setAttribute("argumentEntries", commandLine.getParametersList().getParametersString());

    final String sdk = destination.getSdk().getHomePath();
    result.setAttribute("com.apple.xcode.SDKPath", sdk);
    if (destination.isIOSSimulator()) {
      // For example, an SDK home path plus a display name of "iPhone" gives deviceIdentifier "<sdk
      // path> iPhone".
      result.setAttribute("com.apple.xcode.simulatedDeviceFamily", new Long(destination.getIOSSimulatorDeviceFamilyID()));
      result.setAttribute("deviceIdentifier", sdk + " " + destination.getDisplayName());
    }
    else if (destination.isIOSDevice()) {
      // devices are not handled
      return null;
    }

    // Copies the environment so commandLine is left unchanged. The two DYLD entries added next
    // replace any user values with the same names.
    THashMap<String, String> environment = new THashMap<String, String>(commandLine.getEnvParams());
    environment.put("DYLD_NEW_LOCAL_SHARED_REGIONS", "YES");
    environment.put("DYLD_NO_FIX_PREBINDING", "YES");
    Plist envEntries = new Plist();
    envEntries.putAll(environment);
    result.setAttribute("environmentEntries", envEntries);

    final Plist optionalData = new Plist();
    optionalData.put("XrayTemplatePath", instrument.getTraceTemplatePath());

    final Plist launchOptions = new Plist();
    // The run architecture id is turned into an ArchitectureValue and then reduced to 0 or 1.
    launchOptions.setAttribute("architectureType", archTypeToMagicInteger(new ArchitectureValue(destination.getRunArchitecture().getId())));
    optionalData.setAttribute("launchOptions", launchOptions);
    result.setAttribute("optionalData", optionalData);

    result.setAttribute("workingDirectory", commandLine.getWorkDirectory().getPath());

    return result;
  }

  /**
   * Returns a Long so the plist stores an integer. For example, type I386 yields 0, and any other
   * type yields 1.
   */
  private static Long archTypeToMagicInteger(ArchitectureValue arch) {
    //   0 -> 32 bit arch
    //   1 -> 64 bit arch
    // 64 bit is chosen for every architecture other than i386
    if (arch.getType() == AppleArchitecture.Type.I386) {
      return new Long(0);
    }

    return new Long(1);
  }
}
