/*
 * Defines a run configuration for OCUnit tests that holds an optional test class and test method,
 * saves them as element attributes, checks them against the project's Objective-C symbols, and
 * follows renames of the matching class or method through refactoring listeners. getState creates
 * an inner command-line state. Its configureParams either points the command line at the otest
 * tool, passing the bundle path, or runs the target's TEST_HOST application with the bundle
 * injected through environment variables; both paths pass a "-SenTest" scope argument. Process and
 * debugger creation then compare the executable with the otest path to decide whether to start it
 * directly or defer to the base class.
 */
package com.jetbrains.cidr.execution.ocunit;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.Executor;
import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.configurations.RefactoringListenerProvider;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.execution.configurations.RunProfileState;
import com.intellij.execution.configurations.RuntimeConfigurationError;
import com.intellij.execution.configurations.RuntimeConfigurationException;
import com.intellij.execution.filters.HyperlinkInfo;
import com.intellij.execution.filters.RegexpFilter;
import com.intellij.execution.filters.TextConsoleBuilder;
import com.intellij.execution.filters.TextConsoleBuilderImpl;
import com.intellij.execution.process.OSProcessHandler;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.execution.testframework.sm.SMTestRunnerConnectionUtil;
import com.intellij.execution.testframework.ui.BaseTestsOutputConsoleView;
import com.intellij.execution.ui.ConsoleView;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.InvalidDataException;
import com.intellij.openapi.util.SystemInfo;
import com.intellij.openapi.util.WriteExternalException;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.refactoring.listeners.RefactoringElementAdapter;
import com.intellij.refactoring.listeners.RefactoringElementListener;
import com.intellij.xdebugger.XDebugSession;
import com.jetbrains.cidr.OCBundle;
import com.jetbrains.cidr.OCPathManager;
import com.jetbrains.cidr.Xcode;
import com.jetbrains.cidr.execution.BuildConfiguration;
import com.jetbrains.cidr.execution.OCAppRunParameters;
import com.jetbrains.cidr.execution.OCRunConfiguration;
import com.jetbrains.cidr.execution.debugger.OCDebugProcess;
import com.jetbrains.cidr.frameworks.ApplePlatform;
import com.jetbrains.cidr.frameworks.AppleSdk;
import com.jetbrains.objc.psi.OCClassDeclaration;
import com.jetbrains.objc.psi.OCMethod;
import com.jetbrains.objc.symbols.OCClassSymbol;
import com.jetbrains.objc.symbols.OCMethodSymbol;

import gnu.trove.THashMap;

import java.io.File;
import java.util.Collection;
import java.util.Map;

import org.jdom.Element;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class OCUnitRunConfiguration extends OCRunConfiguration implements RefactoringListenerProvider {
  /**
   * Null means every test in the target; the setter stores null instead of blank text, so the rest
   * of the class only has to test for null.
   */
  @Nullable private String myTestClass;
  /**
   * Only meaningful together with a test class: writeExternal saves it only when a class is set,
   * and configureParams ignores it without one.
   */
  @Nullable private String myTestMethod;


  public OCUnitRunConfiguration(Project project, ConfigurationFactory factory, String name) {
    super(project, factory, name);
  }

  @Nullable
  public String getTestClass() {
    return myTestClass;
  }

  public void setTestClass(@Nullable String testClass) {
    // nullize with true also turns whitespace-only input into null, so "  " behaves exactly like
    // no class.
    myTestClass = StringUtil.nullize(testClass, true);
  }

  @Nullable
  public String getTestMethod() {
    return myTestMethod;
  }

  public void setTestMethod(@Nullable String testMethod) {
    myTestMethod = StringUtil.nullize(testMethod, true);
  }

  @Override
  public String suggestedName() {
    // With class FooTests and method testBar the name is "-[FooTests testBar]"; a method without a
    // class falls through to the else branch and is not shown.
    if (myTestClass != null && myTestMethod != null) {
      return formatTestMethod();
    } else {
      // Falls back to the target-based name; if that is null too, the generic all-tests message is
      // used.
      final String scope = myTestClass != null ? myTestClass : suggestNameForTarget();
      return scope == null ? OCBundle.message("ocunit.defaultName.allTests")
                           : OCBundle.message("ocunit.defaultName.allTestsIn", scope);
    }
  }

  @NotNull
  private String formatTestMethod() {
    return "-[" + myTestClass + " " + myTestMethod + "]";
  }

  @Override
  public void readExternal(Element element) throws InvalidDataException {
    super.readExternal(element);
    // A missing attribute yields null, which the setters keep as "no value".
    setTestClass(element.getAttributeValue("TEST_CLASS"));
    setTestMethod(element.getAttributeValue("TEST_METHOD"));
  }

  @Override
  public void writeExternal(Element element) throws WriteExternalException {
    super.writeExternal(element);
    // The method is nested under the class check, so a method set without a class is not saved and
    // is lost after a reload.
    if (myTestClass != null) {
      element.setAttribute("TEST_CLASS", myTestClass);
      if (myTestMethod != null) {
        element.setAttribute("TEST_METHOD", myTestMethod);
      }
    }
  }

  @Override
  public RunConfiguration clone() {
    // The clone shares the same String values, which cannot change because Java strings are
    // immutable.
    final OCUnitRunConfiguration result = (OCUnitRunConfiguration)super.clone();
    result.myTestClass = myTestClass;
    result.myTestMethod = myTestMethod;
    return result;
  }

  @Override
  public void checkConfiguration() throws RuntimeConfigurationException {
    super.checkConfiguration();
    // No class means the whole target runs, so there is nothing further to resolve.
    if (myTestClass == null) {
      return;
    }

    final OCClassSymbol classSymbol = OCUnitUtil.findClassSymbol(getProject(), myTestClass);
    if (classSymbol == null) {
      throw new RuntimeConfigurationError(OCBundle.message("ocunit.classNotFound", myTestClass));
    }
    if (!OCUnitUtil.isTestClass(classSymbol)) {
      throw new RuntimeConfigurationError(OCBundle.message("ocunit.classIsNotATest", myTestClass));
    }
    if (myTestMethod == null) {
      return;
    }

    // Passing collects every method symbol of the class with that name; the check passes as soon
    // as one of them is a test method. No symbols gives "not found", and symbols that are all
    // non-test give "not a test".
    final Collection<OCMethodSymbol> methodSymbols = OCUnitUtil.collectMethods(classSymbol, false, myTestMethod);
    if (methodSymbols.isEmpty()) {
      throw new RuntimeConfigurationError(OCBundle.message("ocunit.methodNotFound", formatTestMethod()));
    }
    for (OCMethodSymbol each : methodSymbols) {
      if (OCUnitUtil.isTestMethod(each)) {
        return;
      }
    }
    throw new RuntimeConfigurationError(OCBundle.message("ocunit.methodIsNotATest", formatTestMethod()));
  }

  @Override
  public RefactoringElementListener getRefactoringElementListener(final PsiElement element) {
    // Read when the listener is created, so the name is regenerated after a refactoring only if it
    // was the generated one before it.
    final boolean isGeneratedName = isGeneratedName();
    if (element instanceof OCClassDeclaration) {
      // Matches by simple class name only; a listener is returned just for the configured class.
      if (myTestClass != null && myTestClass.equals(((OCClassDeclaration)element).getName())) {
        return new RefactoringElementAdapter() {
          protected void elementRenamedOrMoved(@NotNull final PsiElement newElement) {
            if (newElement instanceof OCClassDeclaration) {
              setTestClass(((OCClassDeclaration)newElement).getName());
              if (isGeneratedName) {
                setName(suggestedName());
              }
            }
          }

          public void undoElementMovedOrRenamed(@NotNull final PsiElement newElement, @NotNull final String oldQualifiedName) {
            setTestClass(oldQualifiedName);
            if (isGeneratedName) {
              setName(suggestedName());
            }
          }
        };
      }
    } else if (element instanceof OCMethod && myTestMethod != null && myTestMethod.equals(((OCMethod)element).getName())) {
      return new RefactoringElementAdapter() {
        protected void elementRenamedOrMoved(@NotNull final PsiElement newElement) {
          if (newElement instanceof OCMethod) {
            setTestMethod(((OCMethod)newElement).getName());
            if (isGeneratedName) {
              setName(suggestedName());
            }
          }
        }

        public void undoElementMovedOrRenamed(@NotNull final PsiElement newElement, @NotNull final String oldQualifiedName) {
          // the method name follows '#' in the qualified name
          final int methodIdx = oldQualifiedName.indexOf("#") + 1;
          if (methodIdx > 0 && methodIdx < oldQualifiedName.length()) {
            setTestMethod(oldQualifiedName.substring(methodIdx));
            if (isGeneratedName) {
              setName(suggestedName());
            }
          }
        }
      };
    }
    // Null tells the platform this configuration is not affected by the refactoring of this
    // element.
    return null;
  }

  public RunProfileState getState(@NotNull final Executor executor, @NotNull final ExecutionEnvironment env) throws ExecutionException {
    // A new state is made on each call and keeps the executor so the test console can be built for
    // it.
    return new OCUnitCommandLineState(env, executor);
  }

  private class OCUnitCommandLineState extends OCCommandLineState {
    @NotNull private final ExecutionEnvironment myEnv;
    @NotNull private final Executor myExecutor;

    public OCUnitCommandLineState(@NotNull final ExecutionEnvironment env, @NotNull final Executor executor) {
      super(env);
      myEnv = env;
      myExecutor = executor;
    }

    @Override
    public TextConsoleBuilder getConsoleBuilder() {
      return new TextConsoleBuilderImpl(getProject()) {
        @Override
        protected ConsoleView createConsole() {
          // The console is a structured test-runner console keyed by this configuration type's id.
          final BaseTestsOutputConsoleView console =
            SMTestRunnerConnectionUtil.createConsole(getType().getId(), new OCUnitConsoleProperties(OCUnitRunConfiguration.this, myExecutor),
                                                     myEnv.getRunnerSettings(), myEnv.getConfigurationSettings());
          // Turns "path:line:" text in test output into clickable links; the path is normalized
          // before the file link is built.
          console.addMessageFilter(new RegexpFilter(getProject(), "$FILE_PATH$:$LINE$:\\.*") {
            @Override
            protected HyperlinkInfo createOpenFileHyperlink(final String _filePath, final int line, final int column) {
              return super.createOpenFileHyperlink(OCUnitConsoleProperties.normalizePath(_filePath), line, column);
            }
          });
          return console;
        }
      };
    }

    @Override
    @NotNull
    protected ProcessHandler doCreateProcessHandler(@NotNull final OCAppRunParameters parameters) throws ExecutionException {
      // When the executable is otest, the process is started directly from the command line;
      // otherwise the base class's process handling is used.
      if (shouldRunOnMac(parameters)) {
        final GeneralCommandLine cl = parameters.commandLine;
        return new OSProcessHandler(cl.createProcess(), cl.getCommandLineString());
      } else {
        return super.doCreateProcessHandler(parameters);
      }
    }

    @Override
    @NotNull
    protected OCDebugProcess createDebugProcess(@NotNull final OCAppRunParameters parameters, @NotNull final XDebugSession session) throws ExecutionException {
      // Debugging in the simulator is refused when Xcode is older than version 4 on Mac OS Lion;
      // the message includes Xcode's major version.
      if (parameters.config.getPlatform().isIOSSimulator() && Xcode.getVersion().lessThan(4) && SystemInfo.isMacOSLion) {
        throw new ExecutionException(OCBundle.message("run.simulatorDoesNotSupportDebug", Xcode.getVersion().major));
      }
      if (shouldRunOnMac(parameters)) {
        return new OCDebugProcess(parameters, session, getConsoleBuilder());
      } else {
        return super.createDebugProcess(parameters, session);
      }
    }

    // true when the command line launches the otest tool directly rather than a test host
    private boolean shouldRunOnMac(final OCAppRunParameters parameters) throws ExecutionException {
      // Throws for platforms other than Mac OS and the iOS simulator, because getOTestBinaryPath
      // does.
      return FileUtil.pathsEqual(getOTestBinaryPath(parameters.config), parameters.commandLine.getExePath());
    }

    @Override
    protected void configureParams(@NotNull final BuildConfiguration buildConfig, @NotNull final GeneralCommandLine cl) throws ExecutionException {
      final ApplePlatform platform = buildConfig.getSdk().getPlatform();
      // The destination is checked before the environment or executable is touched, so an
      // incompatible destination leaves the command line unchanged.
      if (!getType().isCompatibleWith(buildConfig.getDestination())) {
        throw unsupportedPlatform(platform);
      }

      Map<String, String> env = cl.getEnvParams();
      // A map is created when the command line has none, so the puts below end up in the launched
      // process's environment.
      if (env == null) cl.setEnvParams(env = new THashMap<String, String>());

      final String testHost = getTestHost(buildConfig);
      final String productFile = buildConfig.getProductFilePath();
      final String testScope;
      if (myTestClass != null) {
        // Class FooTests with method testBar gives "FooTests/testBar", the class alone gives
        // "FooTests", and no class gives "All".
        testScope = myTestMethod == null ? myTestClass : myTestClass + "/" + myTestMethod;
      } else {
        testScope = "All";
      }
      // The default fallback framework path; only the simulator test-host branch replaces it.
      String fallbackPath = Xcode.getSubFilePath("/Library/Frameworks");
      if (StringUtil.isEmptyOrSpaces(testHost)) {
        // no test host: run the test bundle with otest
        if (platform.isMacOS()) {
          @SuppressWarnings("ConstantConditions") final String gc = buildConfig.getBuildSetting("GCC_ENABLE_OBJC_GC").getString();
          // A GC setting that is missing or "unsupported" sets OBJC_DISABLE_GC to YES; any other
          // value leaves garbage collection alone.
          if (gc == null || "unsupported".equals(gc)) {
            env.put("OBJC_DISABLE_GC", "YES");
          }
        }
        else if (platform.isIOSSimulator()) {
          final AppleSdk sdk = buildConfig.getSdk();
          final String sdkRoot = sdk.getHomePath();
          // Both variables point at the SDK home so the simulator libraries are loaded from the
          // SDK.
          env.put("DYLD_ROOT_PATH", sdkRoot);
          env.put("IPHONE_SIMULATOR_ROOT", sdkRoot);

          final File simulatorHomeDir = OCPathManager.getUserApplicationSupportSubFile("iPhone Simulator/" + sdk.getVersionString());
          // A directory that cannot be created only logs a warning; CFFIXED_USER_HOME is still set
          // to that path.
          if (!simulatorHomeDir.exists() && !simulatorHomeDir.mkdirs()) {
            OCUnitLog.LOG.warn("Cannot create application's home directory at " + simulatorHomeDir);
          }
          env.put("CFFIXED_USER_HOME", simulatorHomeDir.getPath());
        }
        else {
          throw unsupportedPlatform(platform);
        }
        cl.setExePath(getOTestBinaryPath(buildConfig));
        cl.addParameters("-SenTest", testScope);
        // otest gets the scope after -SenTest and the test bundle path as its last argument.
        cl.addParameter(productFile);
      }
      else {
        // test host given: inject the test bundle into the host application
        final String insertLibrary;
        if (platform.isMacOS()) {
          // Xcode 3 uses DevToolsBundleInjection; every other version uses IDEBundleInjection.
          if (Xcode.getVersion().is(3)) {
            insertLibrary = Xcode.getSubFilePath("Library/PrivateFrameworks/DevToolsBundleInjection.framework/DevToolsBundleInjection");
          }
          else {
            insertLibrary = Xcode.getSubFilePath("Library/PrivateFrameworks/IDEBundleInjection.framework/IDEBundleInjection");
          }
        }
        else if (platform.isIOSSimulator()) {
          if (Xcode.getVersion().is(3)) {
            // Host-based tests in the simulator are refused with Xcode 3.
            throw new ExecutionException(OCBundle.message("run.simulatorDoesNotSupportHostTests", Xcode.getVersion().major));
          }
          insertLibrary = platform.getDeveloperSubFilePath("Library/PrivateFrameworks/IDEBundleInjection.framework/IDEBundleInjection");
          fallbackPath = platform.getDeveloperSubFilePath("Library/PrivateFrameworks");
        }
        else {
          throw unsupportedPlatform(platform);
        }
        // The injection library, the host path and the bundle path go into the environment; the
        // host itself becomes the executable and, unlike otest, gets no bundle argument.
        env.put("DYLD_INSERT_LIBRARIES", insertLibrary);
        env.put("XCInjectBundleInto", testHost);
        env.put("XCInjectBundle", productFile);
        cl.setExePath(testHost);
        cl.addParameters("-SenTest", testScope);
      }
      // Set after both branches, so every launch that was not stopped by an exception gets a
      // fallback framework path.
      env.put("DYLD_FALLBACK_FRAMEWORK_PATH", fallbackPath);
    }

    private String getTestHost(final BuildConfiguration buildConfig) {
      // An empty or blank result is what configureParams treats as "no test host".
      return buildConfig.getBuildSetting("TEST_HOST").getAbsolutePath();
    }

    @NotNull
    private String getOTestBinaryPath(@NotNull final BuildConfiguration buildConfig) throws ExecutionException {
      final ApplePlatform platform = buildConfig.getSdk().getPlatform();
      // Mac OS uses otest from Xcode's Tools directory, the simulator uses the copy inside the
      // SDK, and any other platform type throws.
      switch (platform.getType()) {
        case MACOS:
          return Xcode.getSubFilePath("Tools/otest");
        case IOS_SIMULATOR:
          return buildConfig.getSdk().getSubFilePath("Developer/usr/bin/otest");
        default:
          throw unsupportedPlatform(platform);
      }
    }
  }
}
