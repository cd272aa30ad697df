/*
 * Defines a run configuration for Xcode targets. It stores the scheme, build configuration, run
 * target, debugger backend, program arguments, working directory, environment and launch flags,
 * and keeps them as XML attributes through readExternal and writeExternal. At launch, getState
 * returns an AppCommandLineState, an inner class that reads the outer fields. Both startProcess
 * and startDebugProcess go through createParameters: it resolves a BuildConfiguration through
 * BuildConfigurationManager, checks that the executable exists and builds a GeneralCommandLine. A
 * platform-specific process handler or debug process is then created, and a listener on it brings
 * the application to front once the process starts.
 */
package com.jetbrains.cidr.execution;

import com.intellij.execution.CommonProgramRunConfigurationParameters;
import com.intellij.execution.ExecutionBundle;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.Executor;
import com.intellij.execution.ExternalizablePath;
import com.intellij.execution.configuration.EnvironmentVariablesComponent;
import com.intellij.execution.configurations.CommandLineState;
import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.ConfigurationInfoProvider;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.configurations.LocatableConfiguration;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.execution.configurations.RunConfigurationBase;
import com.intellij.execution.configurations.RunProfileState;
import com.intellij.execution.configurations.RuntimeConfigurationError;
import com.intellij.execution.configurations.RuntimeConfigurationException;
import com.intellij.execution.configurations.SimpleProgramParameters;
import com.intellij.execution.filters.TextConsoleBuilderFactory;
import com.intellij.execution.process.OSProcessHandler;
import com.intellij.execution.process.ProcessAdapter;
import com.intellij.execution.process.ProcessEvent;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.process.ProcessTerminatedListener;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.execution.runners.ProgramRunner;
import com.intellij.execution.runners.RunConfigurationWithSuppressedDefaultRunAction;
import com.intellij.execution.ui.RunContentManagerImpl;
import com.intellij.execution.util.ProgramParametersConfigurator;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.options.SettingsEditor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Comparing;
import com.intellij.openapi.util.InvalidDataException;
import com.intellij.openapi.util.JDOMExternalizable;
import com.intellij.openapi.util.WriteExternalException;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.encoding.EncodingProjectManager;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.xdebugger.XDebugProcess;
import com.intellij.xdebugger.XDebugSession;
import com.jetbrains.cidr.AppleScript;
import com.jetbrains.cidr.OCBundle;
import com.jetbrains.cidr.OCLog;
import com.jetbrains.cidr.execution.debugger.IPhoneDebugProcess;
import com.jetbrains.cidr.execution.debugger.IPhoneSimulatorDebugProcess;
import com.jetbrains.cidr.execution.debugger.OCDebugProcess;
import com.jetbrains.cidr.execution.debugger.backend.DebuggerBackend;
import com.jetbrains.cidr.execution.deviceSupport.AMDevice;
import com.jetbrains.cidr.execution.deviceSupport.AMDeviceManager;
import com.jetbrains.cidr.execution.instruments.Instrument;
import com.jetbrains.cidr.execution.instruments.InstrumentsManager;
import com.jetbrains.cidr.frameworks.ApplePlatform;
import com.jetbrains.cidr.xcode.model.PBXTarget;
import com.jetbrains.cidr.xcode.model.XCContainer;
import com.jetbrains.cidr.xcode.model.XCWorkspaceFile;
import com.jetbrains.cidr.xcode.model.XcodeMetaData;

import gnu.trove.THashMap;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.script.ScriptException;

import org.jdom.Element;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class AppRunConfiguration extends RunConfigurationBase implements CommonProgramRunConfigurationParameters,
                                                                         RunConfigurationWithSuppressedDefaultRunAction,
                                                                         LocatableConfiguration {
  /**
   * Container chosen explicitly; when null, getContainer derives one through a fallback chain
   * instead of returning null straight away.
   */
  @Nullable private XCContainer myContainer;
  @Nullable private String mySchemeName;
  /**
   * Project, target, configuration name and destination id as stored; BuildConfigurationManager
   * turns them into a BuildConfiguration on every getBuildConfiguration call.
   */
  @Nullable private BuildConfigurationData myBuildConfigurationData;
  /**
   * Project and target names of the run target, kept apart from the build target and resolved
   * through the type's helper in getRunTarget.
   */
  @Nullable private BuildTargetData myRunTargetData;
  /**
   * Null means no explicit choice: getDebuggerBackend then returns DebuggerBackend.getDefault(),
   * and writeExternal omits the DEBUGGER attribute.
   */
  @Nullable private DebuggerBackend myDebuggerBackend;
  @Nullable private String myProgramParameters;
  /**
   * Held in URL form produced by ExternalizablePath.urlValue; this form is also what gets written
   * as WORKING_DIR.
   */
  @Nullable private String myWorkingDirectory;

  /**
   * Starts as the immutable empty map until setEnvs or readExternal replaces it; clone gives the
   * copy its own THashMap.
   */
  @NotNull private Map<String,String> myEnvs = Collections.emptyMap();
  private boolean myPassParentEnvs;
  /**
   * Defaults to true, and readExternal keeps true when MAKE_ACTIVE is absent, so older saved
   * settings still activate the application.
   */
  private boolean myMakeActive = true;
  private boolean myWaitFor = false;
  @Nullable private Instrument myLastUsedInstrument;

  /**
   * The factory's type must be an OCRunConfigurationType, because getType casts to it.
   */
  public AppRunConfiguration(Project project, ConfigurationFactory factory, String name) {
    super(project, factory, name);
    // The assertion runs only when assertions are enabled; otherwise a wrong factory type shows up
    // later as a ClassCastException in getType.
    assert factory.getType() instanceof OCRunConfigurationType;
  }

  public boolean canRun() {
    BuildConfiguration config = getBuildConfiguration();
    // An unresolved build configuration does not block running here; checkConfiguration and
    // createParameters report that case with the collected problems instead.
    return config == null || config.getTarget().isExecutable();
  }

  @NotNull
  @Override
  public OCRunConfigurationType getType() {
    // The null check keeps the @NotNull contract, so callers such as getConfigurationEditor and
    // getRunTarget can use the type directly.
    OCRunConfigurationType type = (OCRunConfigurationType)super.getType();
    if (type == null) {
      throw new IllegalStateException();
    }
    return type;
  }

  @Override
  public SettingsEditor<? extends RunConfiguration> getConfigurationEditor() {
    return getType().createEditor(getProject());
  }

  @Override
  public JDOMExternalizable createRunnerSettings(ConfigurationInfoProvider provider) {
    // Null means this configuration has no runner-specific settings and no editor for them.
    return null;
  }

  @Override
  public SettingsEditor<JDOMExternalizable> getRunnerSettingsEditor(ProgramRunner runner) {
    return null;
  }

  @Override
  public boolean isGeneratedName() {
    // The name counts as generated only while it equals the suggestion; for example, target
    // "MyApp" with name "MyApp" gives true, and renaming it to "MyApp Debug" gives false.
    return Comparing.equal(getName(), suggestedName());
  }

  @Override
  public String suggestedName() {
    String result = suggestNameForTarget();
    // With no stored target name, the generic unnamed prefix from ExecutionBundle is suggested.
    return result != null ? result : ExecutionBundle.message("run.configuration.unnamed.name.prefix");
  }

  @Nullable
  protected String suggestNameForTarget() {
    // Reads the stored data rather than the resolved configuration, so a name can be suggested
    // even when the target can no longer be found.
    BuildConfigurationData data = myBuildConfigurationData;
    return data != null && data.target.targetName != null ? data.target.targetName : null;
  }

  @Override
  public void checkConfiguration() throws RuntimeConfigurationException {
    // The problems object is filled by checkAndCreateBuildConfiguration, and its HTML form becomes
    // the error shown for the configuration.
    BuildConfigurationManager.BuildConfigurationProblems problems = new BuildConfigurationManager.BuildConfigurationProblems();
    if (getBuildConfiguration(problems) == null) {
      throw new RuntimeConfigurationError(problems.getHtmlProblems());
    }
  }

  @Nullable
  public XCContainer getContainer() {
    // Resolution order: the explicit container, then the container of the scheme with this
    // configuration's name, then the resolved build configuration's project file, then the
    // workspace if it is a project root, then the first root project.
    XCContainer result = myContainer;
    if (result != null) {
      return result;
    }

    XcodeSchemesManager schemesManager = XcodeSchemesManager.getInstance(getProject());
    // The scheme is looked up by getName(), not by mySchemeName.
    result = schemesManager.getContainer(schemesManager.findScheme(getName()));
    if (result != null) {
      return result;
    }

    BuildConfiguration config = getBuildConfiguration();
    result = config != null ? config.getProjectFile() : null;
    if (result != null) {
      return result;
    }

    XcodeMetaData metaData = XcodeMetaData.getInstance(getProject());

    XCWorkspaceFile workspace = metaData.getWorkspaceFile();
    // A workspace is accepted only when it is itself a project root; otherwise the search moves on
    // to the root projects.
    result = workspace != null && workspace.isProjectRoot() ? workspace : null;
    if (result != null) {
      return result;
    }

    // Null when the metadata lists no root projects, which makes getContainer return null.
    result = ContainerUtil.getFirstItem(metaData.getRootProjects());
    return result;
  }

  public void setContainer(@Nullable XCContainer container) {
    myContainer = container;
  }


  @Nullable
  public String getSchemeName() {
    return mySchemeName;
  }

  public void setSchemeName(@Nullable String schemeName) {
    mySchemeName = schemeName;
  }

  @Nullable
  public BuildConfiguration getBuildConfiguration() {
    // Passing no problems collector means the reasons for a failed resolution are dropped; callers
    // only see null.
    return getBuildConfiguration(null);
  }

  @Nullable
  private BuildConfiguration getBuildConfiguration(@Nullable BuildConfigurationManager.BuildConfigurationProblems problems) {
    // The result is not cached, so each call resolves the configuration again against the current
    // project model.
    return BuildConfigurationManager.getInstance(getProject()).checkAndCreateBuildConfiguration(this, problems);
  }

  public void setBuildConfigurationData(@Nullable BuildConfigurationData data) {
    myBuildConfigurationData = data;
  }

  @Nullable
  public BuildConfigurationData getBuildConfigurationData() {
    return myBuildConfigurationData;
  }

  @Nullable
  public PBXTarget getRunTarget() {
    // Resolves the stored run-target names through the configuration type's helper for this
    // project.
    return getType().getHelper(getProject()).findTarget(myRunTargetData);
  }

  @Nullable
  public BuildTargetData getRunTargetData() {
    return myRunTargetData;
  }

  public void setRunTargetData(@Nullable BuildTargetData data) {
    myRunTargetData = data;
  }

  @NotNull
  public DebuggerBackend getDebuggerBackend() {
    DebuggerBackend result = myDebuggerBackend;
    // An explicit choice wins; otherwise the default backend is used, and a null default breaks
    // the @NotNull contract, so it throws.
    DebuggerBackend backend = result == null ? DebuggerBackend.getDefault() : result;
    if (backend == null) throw new IllegalStateException();
    return backend;
  }

  public void setDebuggerBackend(@Nullable DebuggerBackend debuggerBackend) {
    myDebuggerBackend = debuggerBackend;
  }

  @Override
  public void setProgramParameters(@Nullable String value) {
    // Blank input is stored as null, so "   " leaves no PROGRAM_PARAMS attribute in writeExternal.
    myProgramParameters = StringUtil.isEmptyOrSpaces(value) ? null : value;
  }

  @Nullable
  @Override
  public String getProgramParameters() {
    return myProgramParameters;
  }

  @Override
  public void setWorkingDirectory(@Nullable String value) {
    // The local path is converted to URL form on the way in and back to a local path in
    // getWorkingDirectory.
    myWorkingDirectory = ExternalizablePath.urlValue(value);
  }

  @Nullable
  @Override
  public String getWorkingDirectory() {
    return ExternalizablePath.localPathValue(myWorkingDirectory);
  }

  @Override
  public void setEnvs(@NotNull Map<String, String> envs) {
    // The caller's map is stored as given, so later changes to it show through getEnvs.
    myEnvs = envs;
  }

  @NotNull
  @Override
  public Map<String, String> getEnvs() {
    // The local copy shadows the field; the null check keeps the @NotNull contract on the returned
    // map.
    Map myEnvs = this.myEnvs;
    if (myEnvs == null) throw new IllegalStateException();
    return myEnvs;
  }

  @Override
  public void setPassParentEnvs(boolean passParentEnvs) {
    myPassParentEnvs = passParentEnvs;
  }

  @Override
  public boolean isPassParentEnvs() {
    return myPassParentEnvs;
  }

  public boolean isMakeActive() {
    return myMakeActive;
  }

  public void setMakeActive(boolean makeActive) {
    myMakeActive = makeActive;
  }

  public boolean isWaitFor() {
    return myWaitFor;
  }

  public void setWaitFor(boolean waitFor) {
    myWaitFor = waitFor;
  }

  @Nullable
  public Instrument getLastUsedInstrument() {
    return myLastUsedInstrument;
  }

  public void setLastUsedInstrument(@Nullable Instrument instrument) {
    myLastUsedInstrument = instrument;
  }

  @Override
  public void readExternal(Element element) throws InvalidDataException {
    // The base class reads its own attributes first; every attribute read below yields null when
    // absent.
    super.readExternal(element);

    mySchemeName = element.getAttributeValue("SCHEME_NAME");

    String projectName = element.getAttributeValue("PROJECT_NAME");
    String targetName = element.getAttributeValue("TARGET_NAME");
    String configName = element.getAttributeValue("CONFIG_NAME");
    String destinationId = element.getAttributeValue("DESTINATION_ID");
    // Older settings may lack PROJECT_NAME; the project is then taken from the file of the first
    // suitable target with that name, and stays null if none is found.
    if (projectName == null && targetName != null) {
      PBXTarget target = getType().getHelper(getProject()).findFirstSuitableTarget(targetName);
      if (target != null) {
        projectName = target.getFile().getName();
      }
    }
    // Created even when every attribute is absent, so myBuildConfigurationData is non-null after
    // reading.
    myBuildConfigurationData = new BuildConfigurationData(projectName, targetName, configName, destinationId);
    
    String runProjectName = element.getAttributeValue("RUN_TARGET_PROJECT_NAME");
    String runTargetName = element.getAttributeValue("RUN_TARGET_NAME");
    // Likewise non-null after reading, with null names when the run-target attributes are missing.
    myRunTargetData = new BuildTargetData(runProjectName, runTargetName);

    String debugger = element.getAttributeValue("DEBUGGER");
    // An unknown backend name falls back to null, so getDebuggerBackend returns the default
    // instead of loading failing.
    if (debugger != null) {
      try {
        myDebuggerBackend = DebuggerBackend.valueOf(debugger);
      }
      catch (IllegalArgumentException ignore) {
        myDebuggerBackend = null;
      }
    }

    // Read as stored, without the blank-to-null rule that setProgramParameters applies.
    myProgramParameters = element.getAttributeValue("PROGRAM_PARAMS");
    // The attribute already holds the URL form that writeExternal wrote, so it is assigned without
    // conversion.
    myWorkingDirectory = element.getAttributeValue("WORKING_DIR");
    // A fresh mutable map is needed because the field may still hold the immutable empty map,
    // which EnvironmentVariablesComponent could not fill.
    myEnvs = new THashMap<>();
    EnvironmentVariablesComponent.readExternal(element, myEnvs);
    // Only the exact string "TRUE" enables the flag; a missing attribute, "FALSE" or "true" all
    // give false.
    myPassParentEnvs = "TRUE".equals(element.getAttributeValue("PASS_PARENT_ENVS"));
    String makeActive = element.getAttributeValue("MAKE_ACTIVE");
    // Missing means true, matching the field default; only a present value other than "TRUE" turns
    // activation off.
    myMakeActive = makeActive == null || "TRUE".equals(makeActive);
    myWaitFor = "TRUE".equals(element.getAttributeValue("WAIT_FOR"));
    String instrument = element.getAttributeValue("INSTRUMENT");
    // The instrument is looked up by the name that writeExternal stores under INSTRUMENT.
    myLastUsedInstrument = InstrumentsManager.byName(instrument);

  }

  @Override
  public void writeExternal(Element element) throws WriteExternalException {
    super.writeExternal(element);

    // Null fields are omitted instead of being written, and readExternal reads absent attributes
    // back as null, so nulls survive a save and load.
    if (mySchemeName != null) {
      element.setAttribute("SCHEME_NAME", mySchemeName);
    }

    if (myBuildConfigurationData != null) {
      if (myBuildConfigurationData.target.projectName != null) {
        element.setAttribute("PROJECT_NAME", myBuildConfigurationData.target.projectName);
      }
      if (myBuildConfigurationData.target.targetName != null) {
        element.setAttribute("TARGET_NAME", myBuildConfigurationData.target.targetName);
      }
      if (myBuildConfigurationData.configurationName != null) {
        element.setAttribute("CONFIG_NAME", myBuildConfigurationData.configurationName);
      }
      if (myBuildConfigurationData.destinationId != null) {
        element.setAttribute("DESTINATION_ID", myBuildConfigurationData.destinationId);
      }
    }

    if (myRunTargetData != null) {
      if (myRunTargetData.projectName != null) {
        element.setAttribute("RUN_TARGET_PROJECT_NAME", myRunTargetData.projectName);
      }
      if (myRunTargetData.targetName != null) {
        element.setAttribute("RUN_TARGET_NAME", myRunTargetData.targetName);
      }
    }

    if (myDebuggerBackend != null) {
      // Written with toString and parsed back with DebuggerBackend.valueOf in readExternal.
      element.setAttribute("DEBUGGER", myDebuggerBackend.toString());
    }

    if (myProgramParameters != null) {
      element.setAttribute("PROGRAM_PARAMS", myProgramParameters);
    }

    if (myWorkingDirectory != null) {
      element.setAttribute("WORKING_DIR", myWorkingDirectory);
    }

    // The environment is written by the same component that reads it in readExternal, so both
    // sides use one format.
    EnvironmentVariablesComponent.writeExternal(element, myEnvs);

    // The boolean flags are written out every time as "TRUE" or "FALSE", the exact strings
    // readExternal compares against.
    element.setAttribute("PASS_PARENT_ENVS", myPassParentEnvs ? "TRUE" : "FALSE");
    element.setAttribute("MAKE_ACTIVE", myMakeActive ? "TRUE" : "FALSE");
    element.setAttribute("WAIT_FOR", myWaitFor ? "TRUE" : "FALSE");
    if (myLastUsedInstrument != null) {
      element.setAttribute("INSTRUMENT", myLastUsedInstrument.getName());
    }
  }

  @Override
  public RunConfiguration clone() {
    // The base clone is taken first, then fields are copied; the data objects are shared by
    // reference, while the environment gets a new map so editing the copy's variables leaves the
    // original untouched.
    AppRunConfiguration result = (AppRunConfiguration)super.clone();
    result.myContainer = myContainer;
    result.myBuildConfigurationData = myBuildConfigurationData;
    result.myRunTargetData = myRunTargetData;
    result.myDebuggerBackend = myDebuggerBackend;
    result.myProgramParameters = myProgramParameters;
    result.myWorkingDirectory = myWorkingDirectory;
    result.myEnvs = new THashMap<>(myEnvs);
    result.myPassParentEnvs = myPassParentEnvs;
    result.myMakeActive = myMakeActive;
    result.myWaitFor = myWaitFor;
    return result;
  }

  public RunProfileState getState(@NotNull Executor executor, @NotNull ExecutionEnvironment env) throws ExecutionException {
    // A new state is created for each execution; it reads this configuration's current fields when
    // the process starts.
    return new AppCommandLineState(env);
  }

  protected ExecutionException unsupportedPlatform(@NotNull OCAppRunParameters parameters) {
    // The platform comes from the resolved build configuration inside the parameters.
    ApplePlatform platform = parameters.config.getPlatform();
    return unsupportedPlatform(platform);
  }

  protected ExecutionException unsupportedPlatform(@NotNull ApplePlatform platform) {
    // The message names the platform family and this configuration type's display name.
    return new ExecutionException(OCBundle.message("run.unsupportedPlatform",
                                                   platform.getFamilyName(),
                                                   getType().getDisplayName()));
  }

  /**
   * Non-static so it can read the outer configuration's fields and call getBuildConfiguration,
   * getProject and getDebuggerBackend.
   */
  public class AppCommandLineState extends CommandLineState {
    public AppCommandLineState(ExecutionEnvironment env) {
      super(env);
      // The console builder is set here because createDebugProcess passes getConsoleBuilder() on
      // to each debug process.
      setConsoleBuilder(TextConsoleBuilderFactory.getInstance().createBuilder(getProject()));
    }

    @NotNull
    @Override
    protected ProcessHandler startProcess() throws ExecutionException {
      // Parameters are built for a plain run, so on macOS the command line is wrapped in arch.
      ProcessHandler handler = createRunProcess(createParameters(false));
      if (handler == null) throw new IllegalStateException();
      return handler;
    }

    @NotNull
    public ProcessHandler createRunProcess(@NotNull final OCAppRunParameters parameters) throws ExecutionException {
      // The handler is configured without detach support, and then ProcessTerminatedListener is
      // attached to report termination for the project.
      ProcessHandler result = doCreateProcessHandler(parameters);
      configProcessHandler(parameters, result, false);
      ProcessTerminatedListener.attach(result, getProject());
      if (result == null) throw new IllegalStateException();
      return result;
    }

    @NotNull
    protected ProcessHandler doCreateProcessHandler(@NotNull OCAppRunParameters parameters)
      throws ExecutionException {

      // A plain run supports only macOS and the iOS simulator; an iOS device, or any other type,
      // ends in unsupportedPlatform.
      switch (parameters.config.getSdk().getPlatformType()) {
        case MACOS:
          GeneralCommandLine cl = parameters.commandLine;
          // createProcess starts the program at once; the command-line string is kept for display.
          OSProcessHandler handler = new OSProcessHandler(cl.createProcess(), cl.getCommandLineString());
          if (handler != null) return handler;
          break;
        case IOS_SIMULATOR:
          IPhoneSimulatorProcessHandler handler2 = new IPhoneSimulatorProcessHandler(parameters, false);
          if (handler2 != null) return handler2;
          break;
        default:
          throw unsupportedPlatform(parameters);
      }
      throw new IllegalStateException();
    }

    @NotNull
    public XDebugProcess startDebugProcess(@NotNull XDebugSession session) throws ExecutionException {
      // Built for debugging, so the arch wrapper is skipped and the debugger receives the real
      // executable.
      OCAppRunParameters parameters = createParameters(true);
      OCDebugProcess result = createDebugProcess(parameters, session);
      // Detach support comes from the debug process, and the handler is configured before start()
      // so its listener is in place when the process begins.
      configProcessHandler(parameters, result.getProcessHandler(), result.isDetachDefault());
      result.start();
      if (result == null) throw new IllegalStateException();
      return result;
    }

    /**
     * Unless detaching is supported, stopping always uses the default behaviour. Activation is
     * tied to the start notification so the application is brought to front only once the process
     * has started. A debug session prints the program's exit code itself, not the debugger's.
     */
    private void configProcessHandler(final OCAppRunParameters parameters, final ProcessHandler handler, boolean detachSupported) {
      if (!detachSupported) {
        handler.putUserData(RunContentManagerImpl.ALWAYS_USE_DEFAULT_STOPPING_BEHAVIOUR_KEY, Boolean.TRUE);
      }
      handler.addProcessListener(new ProcessAdapter() {
        @Override
        public void startNotified(ProcessEvent event) {
          activate(parameters);
        }
      });
    }

    private void activate(@NotNull final OCAppRunParameters parameters) {
      // Runs under a read action because it reads the build configuration's SDK, target and
      // product name.
      ApplicationManager.getApplication().runReadAction(new Runnable() {
        public void run() {
          if (!shouldActivate(parameters)) return;
          try {
            ApplePlatform.Type platform = parameters.config.getSdk().getPlatformType();
            if (platform == ApplePlatform.Type.MACOS) {
              // On macOS, the built product is activated by its product name; on the simulator,
              // the simulator application is activated instead.
              AppleScript.tellWhenRunning("activate", parameters.config.getProductName(), false);
            }
            else if (platform == ApplePlatform.Type.IOS_SIMULATOR) {
              AppleScript.tellWhenRunning("activate", "iPhone Simulator", false);
            }
          }
          catch (ScriptException e) {
            // A failed activation is only logged; the run or debug session goes on.
            OCLog.LOG.info("cannot activate application", e);
          }
        }
      });
    }

    protected boolean shouldActivate(final OCAppRunParameters parameters) {
      // Both the make-active flag and an application target are needed; for example, a
      // command-line tool target is never brought to front.
      return parameters.makeActive && parameters.config.getTarget().isApplication();
    }

    @NotNull
    protected OCDebugProcess createDebugProcess(@NotNull OCAppRunParameters parameters, @NotNull XDebugSession session)
      throws ExecutionException {
      // Unlike a plain run, debugging also supports an iOS device through IPhoneDebugProcess.
      switch (parameters.config.getSdk().getPlatformType()) {
        case MACOS:
          OCDebugProcess process = new OCDebugProcess(parameters, session, getConsoleBuilder());
          if (process != null) return process;
          break;
        case IOS_SIMULATOR:
          IPhoneSimulatorDebugProcess process2 = new IPhoneSimulatorDebugProcess(parameters, session, getConsoleBuilder());
          if (process2 != null) return process2;
          break;
        case IOS:
          IPhoneDebugProcess process3 = new IPhoneDebugProcess(parameters, session, getConsoleBuilder());
          if (process3 != null) return process3;
          break;
        default:
          throw unsupportedPlatform(parameters);
      }
      throw new IllegalStateException();
    }

    public boolean isDestinationBusy() {
      // Returns false when the configuration cannot be resolved or the destination is neither
      // simulator nor device.
      BuildConfiguration config = getBuildConfiguration();
      if (config == null) {
        return false;
      }
      BuildDestination destination = config.getDestination();
      if (destination.isIOSSimulator()) {
        // A simulator counts as busy while a simulator process handler reports it is running.
        return IPhoneSimulatorProcessHandler.isRunning();
      }
      else if (destination.isIOSDevice()) {
        AMDevice device = AMDeviceManager.getInstance().getDevice(destination.getIOSDeviceID());
        // A device counts as busy only when it is found and locked; an unknown device ID gives
        // false.
        return device != null && device.isLocked();
      }
      return false;
    }

    @Nullable
    public String getDestinationName() {
      BuildConfiguration config = getBuildConfiguration();
      // Null when the build configuration cannot be resolved.
      return config == null ? null : config.getDestination().getDisplayName();
    }

    @NotNull
    protected OCAppRunParameters createParameters(boolean forDebug) throws ExecutionException {
      final BuildConfigurationManager.BuildConfigurationProblems problems = new BuildConfigurationManager.BuildConfigurationProblems();
      final BuildConfiguration buildConfig = getBuildConfiguration(problems);
      if (buildConfig == null) {
        // The collected problems become the message of the failure that aborts the launch.
        throw new ExecutionException(problems.getText());
      }
      
      // Checked before any command line is built, so a missing product fails with a clear message.
      checkExecutableExists(buildConfig);

      SimpleProgramParameters params = new SimpleProgramParameters();
      ProgramParametersConfigurator configurator = new ProgramParametersConfigurator(){
        @Override
        protected String getDefaultWorkingDir(@NotNull Project project) {
          // Supplies the build configuration's build path as the default working directory.
          return buildConfig.getConfigurationBuildPath();
        }
      };
      // Fills params from this configuration's program parameters, working directory, environment
      // and pass-parent flag.
      configurator.configureConfiguration(params, AppRunConfiguration.this);

      GeneralCommandLine cl = new GeneralCommandLine();
      cl.setExePath(buildConfig.getExecutableFilePath());
      cl.setCharset(EncodingProjectManager.getInstance(getProject()).getDefaultCharset());
      cl.setWorkDirectory(params.getWorkingDirectory());
      cl.getParametersList().addAll(params.getProgramParametersList().getList());
      // The variables are copied into a new map so appendStandardVars does not change the
      // configuration's own environment map.
      Map<String, String> env = new THashMap<>();
      if (params.getEnv() != null) {
        env.putAll(params.getEnv());
      }
      // Adds the standard variables derived from the build path to the copied environment.
      OCEnvUtil.appendStandardVars(env, buildConfig.getConfigurationBuildPath());
      cl.setEnvParams(env);
      cl.setPassParentEnvs(params.isPassParentEnvs());
      // Subclass hook, called before the arch wrapping so it can change the real executable's
      // command line.
      configureParams(buildConfig, cl);

      // Example: exe "/build/App", params ["-v"] and architecture "x86_64" become exe "arch" with
      // params ["-x86_64", "/build/App", "-v"], so the program runs under the chosen architecture.
      if (!forDebug && buildConfig.getPlatform().isMacOS()) {
        List<String> archParams = new ArrayList<>();
        archParams.add("-" + buildConfig.getRunArchitectureId());
        archParams.add(cl.getExePath());
        archParams.addAll(cl.getParametersList().getList());
        // The old parameters are cleared first, because archParams already holds them after the
        // executable path.
        cl.getParametersList().clearAll();
        cl.addParameters(archParams);
        cl.setExePath("arch");
      }

      // The launch flags are taken from the outer configuration's current fields.
      OCAppRunParameters parameters = new OCAppRunParameters(buildConfig, cl,
                                                         getDebuggerBackend().getAvailable(),
                                                         myMakeActive,
                                                        myWaitFor);
      if (parameters == null) throw new IllegalStateException();
      return parameters;
    }

    protected void configureParams(@NotNull BuildConfiguration buildConfig, @NotNull GeneralCommandLine cl) throws ExecutionException {}

    private void checkExecutableExists(@NotNull BuildConfiguration buildConfig) throws ExecutionException {
      File execFile = buildConfig.getExecutableFile();
      if (execFile == null || !execFile.exists()) {
        // No executable file at all reports the product as not found; a path that does not exist
        // reports that path.
        if (execFile == null) {
          throw new ExecutionException(OCBundle.message("run.productNotFound", buildConfig.getDisplayString()));
        }
        else {
          throw new ExecutionException(OCBundle.message("run.executableNotFound",
                                                        buildConfig.getDisplayString(),
                                                        execFile.getPath()));
        }
      }
    }

    public boolean isiOSPlatform() {
      BuildConfiguration buildConfiguration = getBuildConfiguration();
      // True only for the iOS device platform type; simulator configurations give false.
      return buildConfiguration != null && buildConfiguration.getPlatform().getType() == ApplePlatform.Type.IOS;
    }
  }
}
