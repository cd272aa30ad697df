/*
 * Debugs a chosen executable file directly. The action is enabled only for a non-directory file
 * that the local file system marks as executable. Running it opens a debug session whose starter
 * builds a command line for that file and starts an OCDebugProcess with it. A failure to start is
 * logged and, when it carries a message, shown as an error notification.
 */
package com.jetbrains.cidr.execution.debugger.actions;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.filters.TextConsoleBuilderFactory;
import com.intellij.notification.NotificationType;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.PlatformDataKeys;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.xdebugger.XDebugProcess;
import com.intellij.xdebugger.XDebugProcessStarter;
import com.intellij.xdebugger.XDebugSession;
import com.intellij.xdebugger.XDebuggerManager;
import com.intellij.xdebugger.impl.XDebugSessionImpl;
import com.jetbrains.cidr.OCLog;
import com.jetbrains.cidr.execution.OCAppRunParameters;
import com.jetbrains.cidr.execution.debugger.OCDebugProcess;
import com.jetbrains.cidr.execution.debugger.OCDebuggerSettings;

import java.io.File;
import java.util.Collections;

import org.jetbrains.annotations.NotNull;

/**
 * Debugs the selected executable in a new session, with the configured debugger and no build
 * configuration, as attaching does for a running process.
 */
public class OCDebugExecutableAction extends AnAction {
  @Override
  public void update(AnActionEvent e) {
    VirtualFile file = e.getData(PlatformDataKeys.VIRTUAL_FILE);
    // The check goes through java.io.File on the virtual file's path, so it reflects the local
    // execute permission.
    e.getPresentation().setEnabled(getEventProject(e) != null && file != null && !file.isDirectory() && new File(file.getPath()).canExecute());
  }

  @Override
  public void actionPerformed(AnActionEvent e) {
    final Project project = getEventProject(e);
    final VirtualFile file = e.getData(PlatformDataKeys.VIRTUAL_FILE);
    if (project == null || file == null) return;
    try {
      // The tab is named after the file; an ExecutionException thrown while the starter builds and
      // starts the process ends up in the catch below.
      XDebuggerManager.getInstance(project).startSessionAndShowTab(file.getName(), null, new XDebugProcessStarter() {
        @NotNull
        @Override
        public XDebugProcess start(@NotNull XDebugSession session) throws ExecutionException {
          GeneralCommandLine commandLine = new GeneralCommandLine(file.getPath());
          // The program runs in its own directory, so relative paths resolve next to the
          // executable.
          commandLine.setWorkDirectory(file.getParent().getPath());
          // The program writes its output at once, as it does when debugged from a run configuration.
          commandLine.setEnvParams(Collections.singletonMap("NSUnbufferedIO", "YES"));
          OCAppRunParameters parameters =
            new OCAppRunParameters(null, commandLine, OCDebuggerSettings.getInstance().getDebugger().getAvailable(), false, false);
          OCDebugProcess process = new OCDebugProcess(parameters, session, TextConsoleBuilderFactory.getInstance().createBuilder(project));
          process.start();
          return process;
        }
      });
    }
    catch (ExecutionException ex) {
      OCLog.LOG.warn(ex);
      // An exception without a message is only logged, because the notification needs text to
      // show.
      if (ex.getMessage() != null) XDebugSessionImpl.NOTIFICATION_GROUP.createNotification(ex.getMessage(), NotificationType.ERROR).notify(project);
    }
  }
}
