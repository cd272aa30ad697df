// Part of the stand-in launcher: the build, run and test gestures on a project's run configurations,
// as the IDE's toolbar offers them.
//   configurations PROJECT    lists the run configurations the plug-ins made for the project, with
//                             the execution targets (destinations) the registered providers offer
//   build|clean PROJECT CONFIGURATION [DESTINATION]
//                             selects the configuration and performs the registered action
//                             Xcode.Build or Xcode.Clean on it
//   run [--choose ITEM] EXECUTOR PROJECT CONFIGURATION [DESTINATION]
//                             runs the configuration with the executor (Run, Debug, or a registered
//                             <executor> such as Instruments) through the registered <programRunner>
//                             that accepts it; --choose answers the popup the runner may show
// The command ends once the work it started is done: no background task, process or child process
// left; their output and messages are printed as they come.
package com.intellij.idea;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.ExecutionTarget;
import com.intellij.execution.ExecutionTargetManager;
import com.intellij.execution.Executor;
import com.intellij.execution.RunManagerEx;
import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.execution.executors.DefaultDebugExecutor;
import com.intellij.execution.executors.DefaultRunExecutor;
import com.intellij.execution.process.ProcessAdapter;
import com.intellij.execution.process.ProcessEvent;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.process.ProcessOutputTypes;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.execution.runners.ProgramRunner;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.PlatformDataKeys;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.impl.ApplicationImpl;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.popup.JBPopupFactory;
import com.intellij.openapi.util.Key;
import com.intellij.xdebugger.XDebugProcess;
import com.intellij.xdebugger.XDebuggerManager;
import com.intellij.xdebugger.XDebuggerManagerListener;

import org.jdom.Element;

import java.awt.EventQueue;
import java.awt.SecondaryLoop;
import java.awt.Toolkit;
import java.io.File;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.SwingUtilities;

public class RunCommands {
  static final String USAGE = " | configurations PROJECT | build|clean PROJECT CONFIGURATION [DESTINATION]" +
                              " | run [--choose ITEM] EXECUTOR PROJECT CONFIGURATION [DESTINATION]";
  private static final ExtensionPointName<Executor> EXECUTOR_EP = ExtensionPointName.create("com.intellij.executor");
  private static final ExtensionPointName<ProgramRunner> RUNNER_EP = ExtensionPointName.create("com.intellij.programRunner");

  private final PrintStream myOut;

  public RunCommands(PrintStream out) {
    myOut = out;
  }

  static boolean accepts(String[] args) {
    if (args.length == 0) return false;
    switch (args[0]) {
      case "configurations": return args.length == 2;
      case "build":
      case "clean": return args.length == 3 || args.length == 4;
      case "run": return args.length >= 4;
      default: return false;
    }
  }

  public void run(String[] args) throws Exception {
    List<String> rest = new ArrayList<String>(Arrays.asList(args).subList(1, args.length));
    if (rest.size() > 2 && rest.get(0).equals("--choose")) {
      System.setProperty(JBPopupFactory.CHOICE_PROPERTY, rest.get(1));
      rest = rest.subList(2, rest.size());
    }
    String executorId = args[0].equals("run") ? rest.remove(0) : null;
    File file = new File(rest.get(0));
    Project project = file.exists() ? OpenProjectCommand.open(file) : null;
    if (project == null) {
      myOut.println("Cannot open " + file);
      return;
    }
    RunManagerEx runManager = RunManagerEx.getInstanceEx(project);
    if (args[0].equals("configurations")) {
      for (RunnerAndConfigurationSettings each : runManager.getSortedConfigurations()) {
        myOut.println(each.getName() + "  (" + each.getType().getDisplayName() + ")  destinations: " + names(ExecutionTargetManager.getTargetsFor(project, each)));
      }
      return;
    }
    RunnerAndConfigurationSettings settings = select(project, rest.get(1));
    if (settings == null) return;
    ExecutionTarget target = selectTarget(project, settings, rest.size() > 2 ? rest.get(2) : null);
    if (rest.size() > 2 && target == null) return;

    if (executorId == null) {
      perform(args[0].equals("build") ? "Xcode.Build" : "Xcode.Clean", project);
    }
    else {
      showDebugConsoles(project);
      execute(executorId, project, settings.getConfiguration(), target);
    }
    waitForWork();
  }

  /**
   * Runs the project's configuration of the name with the executor on the configuration's own
   * destination, as the debug command does with Debug; false when there is no such configuration.
   */
  boolean execute(String executorId, Project project, String name) throws Exception {
    RunnerAndConfigurationSettings settings = select(project, name);
    if (settings == null) return false;
    execute(executorId, project, settings.getConfiguration(), selectTarget(project, settings, null));
    return true;
  }

  private RunnerAndConfigurationSettings select(Project project, String name) {
    RunManagerEx runManager = RunManagerEx.getInstanceEx(project);
    RunnerAndConfigurationSettings settings = null;
    for (RunnerAndConfigurationSettings each : runManager.getSortedConfigurations()) {
      if (each.getName().equals(name)) settings = each;
    }
    if (settings == null) {
      myOut.println("No run configuration " + name + " in " + project.getName());
      return null;
    }
    runManager.setSelectedConfiguration(settings);
    return settings;
  }

  /**
   * Makes the named destination the configuration's, as the IDE's target chooser does; without a
   * name the configuration keeps its own.
   */
  private ExecutionTarget selectTarget(Project project, RunnerAndConfigurationSettings settings, String name) throws Exception {
    List<ExecutionTarget> targets = ExecutionTargetManager.getTargetsFor(project, settings);
    ExecutionTarget result = targets.isEmpty() ? null : targets.get(0);
    if (name != null) {
      result = null;
      for (ExecutionTarget each : targets) {
        if (each.getDisplayName().equals(name) || each.getId().equals(name)) result = each;
      }
      if (result == null) {
        myOut.println("No destination " + name + " for " + settings.getName() + "; destinations: " + names(targets));
        return null;
      }
      Element element = new Element("configuration");
      settings.getConfiguration().writeExternal(element);
      element.setAttribute("DESTINATION_ID", result.getId());
      settings.getConfiguration().readExternal(element);
    }
    ExecutionTargetManager.getInstance(project).setActiveTarget(result);
    return result;
  }

  private void perform(String actionId, final Project project) {
    org.w3c.dom.Element element = PluginDescriptor.getInstance().getAction(actionId);
    AnAction action = (AnAction)PluginDescriptor.instantiate(element.getAttribute("class"));
    myOut.println(element.getAttribute("text") + ": " + project.getName());
    // actionPerformed runs without update being called first, unlike the IDE, which updates the
    // action and performs it only when its presentation is enabled.
    action.actionPerformed(new AnActionEvent(new DataContext() {
      public Object getData(String dataId) {
        return PlatformDataKeys.PROJECT.is(dataId) ? project : null;
      }
    }));
  }

  private void execute(String executorId, Project project, RunConfiguration configuration, ExecutionTarget target) {
    // New Run and Debug executors are made here and put ahead of the registered ones, unlike the
    // IDE, which registers both as <executor> extensions and keeps one instance of each.
    List<Executor> executors = new ArrayList<Executor>(Arrays.asList(new DefaultRunExecutor(), new DefaultDebugExecutor()));
    executors.addAll(EXECUTOR_EP.getExtensionList());
    for (Executor executor : executors) {
      if (!executor.getId().equals(executorId)) continue;
      for (ProgramRunner runner : RUNNER_EP.getExtensionList()) {
        if (!runner.canRun(executorId, configuration)) continue;
        myOut.println(executor.getActionName() + ": " + configuration.getName() + (target == null ? "" : " on " + target.getDisplayName()));
        try {
          runner.execute(executor, new ExecutionEnvironment(configuration, project, target), null);
        }
        catch (ExecutionException e) {
          myOut.println("Cannot run " + configuration.getName() + ": " + e.getMessage());
        }
        return;
      }
      myOut.println("No runner for " + configuration.getName() + " with " + executorId);
      return;
    }
    List<String> ids = new ArrayList<String>();
    for (Executor each : executors) ids.add(each.getId());
    myOut.println("No executor " + executorId + "; executors: " + String.join(", ", ids));
  }

  /**
   * Prints the console of a debug session the run starts (an application on a device runs in one)
   * as its tab shows it.
   */
  private void showDebugConsoles(Project project) {
    XDebuggerManager.getInstance(project).addListener(new XDebuggerManagerListener() {
      public void processStarted(XDebugProcess process) {
        process.getProcessHandler().addProcessListener(consolePrinter(myOut));
      }
    });
  }

  /** Prints what a console shows of a process: its output and the messages, not the debugger's own. */
  static ProcessAdapter consolePrinter(final PrintStream out) {
    return new ProcessAdapter() {
      @Override
      public void onTextAvailable(ProcessEvent event, Key outputType) {
        if (outputType == ProcessOutputTypes.STDOUT || outputType == ProcessOutputTypes.STDERR || outputType == ProcessOutputTypes.SYSTEM) {
          out.print(event.getText());
        }
      }
    };
  }

  private static String names(List<ExecutionTarget> targets) {
    List<String> result = new ArrayList<String>();
    for (ExecutionTarget each : targets) result.add(each.getDisplayName());
    return result.isEmpty() ? "none" : String.join(", ", result);
  }

  /**
   * Waits, letting the event queue run, until the work is done twice in a row: no pooled task, no
   * started process handler and no child process left.
   */
  private static void waitForWork() throws Exception {
    if (EventQueue.isDispatchThread()) {
      final SecondaryLoop loop = Toolkit.getDefaultToolkit().getSystemEventQueue().createSecondaryLoop();
      Thread waiter = new Thread(() -> {
        try {
          waitForWork();
        }
        catch (Exception ignored) {
        }
        loop.exit();
      });
      waiter.start();
      loop.enter();
      return;
    }
    ApplicationImpl application = (ApplicationImpl)ApplicationManager.getApplication();
    int idle = 0;
    while (idle < 2) {
      SwingUtilities.invokeAndWait(() -> {});
      boolean busy = application.hasPooledTasks() || ProcessHandler.isAnyRunning() || ProcessHandle.current().children().anyMatch(ProcessHandle::isAlive);
      idle = busy ? 0 : idle + 1;
      Thread.sleep(100);
    }
  }
}
