/*
 * Lets the user pick a running process from a searchable popup and attach a debugger to it in a
 * new debug tab. The action handler first collects the process list under a blocking modal
 * progress task, then shows the list, and choosing an entry starts an XDebugger session whose
 * starter creates and starts an OCAttachedMacOSDebugProcess for that process. Failures to start
 * the session are logged and, when they carry a message, shown as an error notification.
 */
package com.jetbrains.cidr.execution.debugger.actions;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.filters.TextConsoleBuilderFactory;
import com.intellij.execution.process.UnixProcessManager;
import com.intellij.notification.NotificationType;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.progress.Task;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.popup.JBPopupFactory;
import com.intellij.openapi.ui.popup.ListPopup;
import com.intellij.openapi.ui.popup.PopupStep;
import com.intellij.openapi.ui.popup.util.BaseListPopupStep;
import com.intellij.util.Processor;
import com.intellij.xdebugger.XDebugProcess;
import com.intellij.xdebugger.XDebugProcessStarter;
import com.intellij.xdebugger.XDebugSession;
import com.intellij.xdebugger.XDebuggerManager;
import com.intellij.xdebugger.impl.DebuggerSupport;
import com.intellij.xdebugger.impl.XDebugSessionImpl;
import com.intellij.xdebugger.impl.actions.DebuggerActionHandler;
import com.intellij.xdebugger.impl.actions.XDebuggerActionBase;
import com.jetbrains.cidr.OCLog;
import com.jetbrains.cidr.execution.debugger.OCAttachedMacOSDebugProcess;
import com.jetbrains.cidr.execution.debugger.ProcessInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import org.jetbrains.annotations.NotNull;

public class AttachToRunningProcess extends XDebuggerActionBase {
  @NotNull
  @Override
  protected DebuggerActionHandler getHandler(@NotNull DebuggerSupport debuggerSupport) {
    // The handler is enabled unconditionally; all of its work happens in perform, which gathers
    // the processes before anything is shown.
    final DebuggerActionHandler handler = new DebuggerActionHandler() {
      @Override
      public void perform(@NotNull final Project project, final AnActionEvent event) {
        // This call blocks until the modal task ends, so the popup is always built from a fully
        // collected list.
        final List<ProcessInfo> processList = acquireProcessListUnderModalProgress(project);

        final ListPopup listPopUp = JBPopupFactory.getInstance().
            createListPopup(new BaseListPopupStep<ProcessInfo>("Processes List", processList) {
              @Override
              public boolean isSpeedSearchEnabled() {
                return true;
              }

              @Override
              public PopupStep onChosen(final ProcessInfo selectedValue, final boolean finalChoice) {
                // The session is started before the popup step finishes, passing the project
                // captured by perform.
                startDebugSessionByAttachingToPID(project, selectedValue);
                return super.onChosen(selectedValue, finalChoice);
              }
            });
        listPopUp.showCenteredInCurrentWindow(project);
      }

      @Override
      public boolean isEnabled(@NotNull Project project, AnActionEvent event) {
        return true;
      }
    };
    return handler;
  }

  private static void startDebugSessionByAttachingToPID(final Project project, final ProcessInfo processInfo) {
    try {
      // The starter is called back with the new session; the debug process needs that session, so
      // it can only be created inside start.
      XDebuggerManager.getInstance(project).startSessionAndShowTab(processInfo.getProcessName(), null, new XDebugProcessStarter() {
            @NotNull
            @Override
            public XDebugProcess start(@NotNull final XDebugSession session) throws ExecutionException {
              OCAttachedMacOSDebugProcess process =
                  new OCAttachedMacOSDebugProcess(processInfo, session, TextConsoleBuilderFactory.getInstance().createBuilder(project));
              process.start();

              return process;
            }
          });
    }
    catch (ExecutionException e) {
      OCLog.LOG.warn(e);

      final String message = e.getMessage();
      // Exceptions without a message are only logged, not shown to the user.
      if (message != null)
        XDebugSessionImpl.NOTIFICATION_GROUP.createNotification(message, NotificationType.ERROR).notify(project);
    }
  }

  private static List<ProcessInfo> acquireProcessListUnderModalProgress(final Project project) {
    final List<ProcessInfo> result = new ArrayList<ProcessInfo>();

    // The task is modal and cannot be cancelled, and it completes before run returns, which is why
    // the shared result list can be returned right after.
    ProgressManager.getInstance().run(new Task.Modal(project, "Getting Processes List", false) {
      @Override
      public void run(@NotNull ProgressIndicator progressIndicator) {
        UnixProcessManager.processPSOutput(UnixProcessManager.getPSCmd(false, true), new Processor<String>() {
          @Override
          public boolean process(String line) {
            // Each ps output line is parsed by whitespace tokens; a line whose first two tokens
            // are not integers makes Scanner throw.
            final Scanner scanner = new Scanner(line);
            scanner.nextInt(); // skip the first column
            // For a line such as "501 123 /bin/app" the pid is 123 and nextLine yields "
            // /bin/app", keeping the leading space.
            final int pid = scanner.nextInt();
            // the rest of the line is the command
            final String commandLine =
                scanner.nextLine();

            final ProcessInfo processInfo = new ProcessInfo(commandLine, pid);
            result.add(processInfo);

            return false;
          }
        });
      }
    });

    return result;
  }
}
