/*
 * Runs xcodebuild "build" or "clean" for a build configuration and shows its progress, output and
 * parsed messages in the Messages tool window. The public entry points all go through execute,
 * which gets a progress indicator, then on a pooled thread waits for a single static permit so
 * that only one Xcode build runs at a time, and then calls doExecute on the UI thread. doExecute
 * builds the command line in createBuildProcess, wires up the console and error view via
 * createBuildListenerAndConsole, and starts the process. When the process ends, the output
 * directories are refreshed, and then BuildContext.finished releases the permit and completes the
 * returned result. BuildContext is the state shared by the background task, the pooled thread and
 * the process listeners.
 */
package com.jetbrains.cidr.execution.build;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.filters.RegexpFilter;
import com.intellij.execution.filters.TextConsoleBuilder;
import com.intellij.execution.filters.TextConsoleBuilderFactory;
import com.intellij.execution.process.OSProcessHandler;
import com.intellij.execution.process.ProcessAdapter;
import com.intellij.execution.process.ProcessEvent;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.process.ProcessListener;
import com.intellij.execution.runners.ExecutionUtil;
import com.intellij.execution.ui.ConsoleView;
import com.intellij.ide.errorTreeView.NewErrorTreeViewPanel;
import com.intellij.notification.NotificationGroup;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.progress.EmptyProgressIndicator;
import com.intellij.openapi.progress.ProcessCanceledException;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.Task;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.MessageType;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.IconLoader;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.wm.ToolWindow;
import com.intellij.openapi.wm.ToolWindowId;
import com.intellij.openapi.wm.ToolWindowManager;
import com.intellij.pom.Navigatable;
import com.intellij.ui.content.Content;
import com.intellij.ui.content.ContentFactory;
import com.intellij.ui.content.ContentManager;
import com.intellij.ui.content.ContentManagerAdapter;
import com.intellij.ui.content.ContentManagerEvent;
import com.intellij.ui.content.MessageView;
import com.intellij.ui.errorView.ContentManagerProvider;
import com.intellij.ui.errorView.ErrorViewFactory;
import com.intellij.util.ContentsUtil;
import com.intellij.util.Function;
import com.intellij.util.SmartList;
import com.intellij.util.StringBuilderSpinAllocator;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.ui.MessageCategory;
import com.intellij.util.ui.UIUtil;
import com.jetbrains.cidr.OCBundle;
import com.jetbrains.cidr.OCLog;
import com.jetbrains.cidr.Xcode;
import com.jetbrains.cidr.execution.BuildConfiguration;
import com.jetbrains.cidr.execution.ExecutionResult;
import com.jetbrains.cidr.frameworks.AppleArchitecture;
import com.jetbrains.cidr.xcode.model.PBXProjectFile;
import com.jetbrains.cidr.xcode.model.XCWorkspaceFile;
import com.jetbrains.cidr.xcode.model.XcodeMetaData;

import java.io.File;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class XcodeBuild {
  private static final NotificationGroup LOG_NOTIFICATION_GROUP = NotificationGroup.logOnlyGroup("Xcode Build Log");
  private static final NotificationGroup TOOL_WINDOW_NOTIFICATION_GROUP = NotificationGroup.toolWindowGroup("Xcode Build", ToolWindowId.MESSAGES_WINDOW, true);

  /**
   * Marks the Content tab that holds a build's console, so the show-console action and the
   * disposal logic can find that tab again by comparing the stored console.
   */
  private static final Key<Object> CONSOLE_KEY = Key.create(XcodeBuild.class.getName() + ".CONSOLE_KEY");
  /**
   * One permit shared by every project and every build or clean, so a second request waits in
   * waitAndStart until finished or error releases the permit.
   */
  private static final Semaphore ourBuildSemaphore = new Semaphore(1);

  public static ExecutionResult<Boolean> build(@NotNull Project project, @NotNull final BuildConfiguration configuration) {
    return build(project, configuration, null);
  }

  public static ExecutionResult<Boolean> build(@NotNull Project project, @NotNull final BuildConfiguration configuration,
                                               @Nullable final ProcessListener listener) {
    return execute(project, configuration, "build", OCBundle.message("build"), listener);
  }

  public static ExecutionResult<Boolean> clean(@NotNull Project project, @NotNull final BuildConfiguration configuration) {
    return clean(project, configuration, null);
  }

  public static ExecutionResult<Boolean> clean(@NotNull Project project, @NotNull final BuildConfiguration configuration,
                                               @Nullable final ProcessListener listener) {
    return execute(project, configuration, "clean", OCBundle.message("build.clean"), listener);
  }

  /**
   * Returns at once with an unfinished result; a caller learns the outcome by reading it, which is
   * true only for exit code 0, false for a cancellation or a failed build, and an exception for a
   * setup failure.
   */
  private static ExecutionResult<Boolean> execute(@NotNull final Project project,
                                                  @NotNull final BuildConfiguration configuration,
                                                  @NotNull final String buildAction,
                                                  @NotNull final String taskName,
                                                  @Nullable final ProcessListener additionalProcessListener) {
    // Guards context.processHandler, so that a cancel either happens before doExecute runs (and is
    // caught by the isCanceled check on the UI thread) or sees the created handler and destroys
    // it.
    final Object processCreationLock = new Object();
    final BuildContext context = new BuildContext(project);
    // Headless runs get no visible progress task, so an empty indicator stands in and nothing
    // watches for cancellation.
    if (ApplicationManager.getApplication().isHeadlessEnvironment()) {
      context.indicator = new EmptyProgressIndicator();
    }
    else {
      final ExecutionResult<ProgressIndicator> indicatorResult = new ExecutionResult<ProgressIndicator>();
      UIUtil.invokeLaterIfNeeded(new Runnable() {
        @Override
        public void run() {
          // This background task only keeps the progress bar alive and turns a cancel into killing
          // the process; it loops until myResult is done.
          new Task.Backgroundable(project, taskName, true) {
            @Override
            public void run(@NotNull ProgressIndicator indicator) {
              indicatorResult.set(indicator);
              boolean wasCanceled = false;
              while (true) {
                if (context.myResult.isDone()) return;
                // wasCanceled makes destroyProcess run once, on the first poll that sees the
                // cancel; later polls just wait for the termination listener to complete the
                // result.
                if (!wasCanceled && indicator.isCanceled()) {
                  wasCanceled = true;
                  synchronized (processCreationLock) {
                    final ProcessHandler process = context.processHandler;
                    if (process != null) process.destroyProcess();
                  }
                }
                try {
                  Thread.sleep(100);
                }
                catch (InterruptedException e) {
                  // An interrupt of the sleeping task thread is treated as a cancellation of the
                  // task.
                  throw new ProcessCanceledException(e);
                }
              }
            }

            @Override
            public NotificationInfo getNotificationInfo() {
              // Before the build finishes, finishMessage is null, so no notification is produced.
              String message = context.finishMessage;
              return message == null ? null : new NotificationInfo(taskName, message, "");
            }
          }.queue();
        }
      });

      try {
        // The indicator is taken from indicatorResult, which the background task fills as the
        // first step of its run; if that retrieval throws, the failure goes into the result and no
        // build is attempted.
        context.indicator = indicatorResult.get();
        context.indicator.setText(OCBundle.message("build.starting"));
        context.indicator.setText2("");
      }
      catch (ExecutionException e) {
        context.myResult.setException(e);
        return context.myResult;
      }
    }

    ApplicationManager.getApplication().executeOnPooledThread(new Runnable() {
      @Override
      public void run() {
        // Waiting for the permit happens here, off the UI thread; a false return means the user
        // cancelled while waiting, and the result is already set to false.
        if (!context.waitAndStart()) return;

        UIUtil.invokeLaterIfNeeded(new Runnable() {
          @Override
          public void run() {
            // Held across the whole of doExecute, so the cancel watcher blocks until
            // processHandler has been assigned or creation has failed.
            synchronized (processCreationLock) {
              // A cancel that arrived after the permit was taken must still give the permit back,
              // which finished(false) does.
              if (context.indicator.isCanceled()) {
                context.finished(false);
                return;
              }
              try {
                doExecute(project, configuration, buildAction, taskName, context, additionalProcessListener);
              }
              catch (Throwable e) {
                // Any failure while setting up, including a rethrown ExecutionException from
                // process creation, releases the permit and completes the result exceptionally.
                context.error(e);
              }
            }
          }
        });
      }
    });

    return context.myResult;
  }

  /**
   * Shared between the watcher task, the pooled thread, the UI thread and the process listeners;
   * each build gets its own instance, and exactly one of finished or error should complete it once
   * the permit is held.
   */
  private static class BuildContext {
    private final Project project;
    @NotNull private final ExecutionResult<Boolean> myResult = new ExecutionResult<Boolean>();
    @NotNull public ProgressIndicator indicator;
    @Nullable public ProcessHandler processHandler;
    @Nullable public String finishMessage;

    private BuildContext(Project project) {
      this.project = project;
    }


    /**
     * Polls the semaphore in 100 ms steps so that checkCanceled can end the wait; on cancel the
     * permit was never taken, so nothing is released.
     */
    public boolean waitAndStart() {
      try {
        indicator.pushState();
        indicator.setText(OCBundle.message("build.waiting"));
        indicator.setText2("");
        while (true) {
          indicator.checkCanceled();
          try {
            if (ourBuildSemaphore.tryAcquire(100, TimeUnit.MILLISECONDS)) break;
          }
          catch (InterruptedException e) {
            throw new ProcessCanceledException();
          }
        }
      } catch (ProcessCanceledException e) {
        myResult.set(false);
        return false;
      }
      indicator.popState();
      return true;
    }

    /**
     * Releasing before setting the result lets the next queued build start; setting the result
     * also ends the watcher loop. The build counter is bumped on the UI thread and skipped for a
     * disposed project.
     */
    public void finished(boolean success) {
      ourBuildSemaphore.release();
      myResult.set(success);
      UIUtil.invokeLaterIfNeeded(new Runnable() {
        @Override
        public void run() {
          if (!project.isDisposed()) {
            XcodeMetaData.getInstance(project).getModificationTracker().getBuildsTracker().incModificationCount();
          }
        }
      });
    }

    /**
     * Unlike finished, does not bump the builds tracker, since no build ran.
     */
    public void error(Throwable e) {
      ourBuildSemaphore.release();
      myResult.setException(e);
    }
  }

  private static void doExecute(@NotNull final Project project, @NotNull final BuildConfiguration configuration,
                                   @NotNull final String buildAction, @NotNull final String taskName,
                                   @NotNull final BuildContext context,
                                   @Nullable ProcessListener additionalProcessListener)
          throws ExecutionException {
    // initialize message view before executing
    MessageView.SERVICE.getInstance(project);
    // Only the event log is told that the build started; the finish notification at the end goes
    // to the Messages tool window balloon.
    LOG_NOTIFICATION_GROUP
            .createNotification(OCBundle.message("build.started", taskName), MessageType.INFO)
            .notify(project);

    final PBXProjectFile projectFile = configuration.getProjectFile();
    // Unsaved editor text and project metadata are written to disk first, since xcodebuild reads
    // the files, not the IDE's in-memory state.
    FileDocumentManager.getInstance().saveAllDocuments();
    projectFile.getMetaData().save();

    try {
      context.processHandler = createBuildProcess(configuration, buildAction);
    }
    catch (ExecutionException e) {
      // Shows the failure in the Messages window, then rethrows so execute's catch releases the
      // permit and fails the result.
      ExecutionUtil.handleExecutionError(project, ToolWindowId.MESSAGES_WINDOW, taskName, e);
      throw e;
    }
    // Added before startNotify, like every listener here, so no output or termination event is
    // missed.
    if (additionalProcessListener != null) {
      context.processHandler.addProcessListener(additionalProcessListener);
    }

    final XcodeBuildListener buildListener = createBuildListenerAndConsole(project, configuration, taskName, context.processHandler, context.indicator);
        
    // refresh file system after build finishes, since build contents is not under VFS anyway
    final List<File> toRefresh = new SmartList<File>();
    final XcodeMetaData metaData = XcodeMetaData.getInstance(project);
    // With derived data in use, only that directory is refreshed; otherwise each project's base
    // directory, where the build products live beside the project.
    if (metaData.shouldUseDerivedBuildLocation()) {
      ContainerUtil.addIfNotNull(toRefresh, metaData.getDerivedDataDir());
    }
    else {
      for (PBXProjectFile file : metaData.getAllProjects()) {
        VirtualFile baseDir = file.getBaseDir();
        ContainerUtil.addIfNotNull(toRefresh, new File(baseDir.getPath()));
      }
    }
        
    context.processHandler.addProcessListener(new ProcessAdapter() {
      @Override
      public void processTerminated(final ProcessEvent event) {
        context.indicator.setText(OCBundle.message("build.refreshing", taskName));
        context.indicator.setText2("");
        // The refresh is asynchronous and recursive; the result is only completed in its callback,
        // so a caller that sees the result done can find the new build products in the VFS.
        LocalFileSystem.getInstance().refreshIoFiles(toRefresh, true, true, new Runnable() {
          @Override
          public void run() {
            int exitCode = event.getExitCode();
            // Only exit code 0 is success. For example, exit code 65 without a cancel gives the
            // finished-with-error message carrying 65, while any non-zero code after a cancel
            // gives the canceled message.
            boolean success = exitCode == 0;
            boolean canceled = context.indicator.isCanceled();
            if (success) {
              context.finishMessage = OCBundle.message("build.finished", taskName);
            }
            else {
              context.finishMessage = canceled
                                      ? OCBundle.message("build.canceled", taskName)
                                      : OCBundle.message("build.finished.withError", taskName, exitCode);
            }
            // Completes the result and frees the permit before the notification and the build
            // listener update.
            context.finished(success);
            TOOL_WINDOW_NOTIFICATION_GROUP
                    .createNotification(context.finishMessage, success ? MessageType.INFO : MessageType.ERROR)
                    .notify(project);
            buildListener.finished(success, context.finishMessage);
          }
        });
      }
    });
    // The process is created unstarted in createBuildProcess; output only begins flowing here,
    // after every listener is attached.
    context.processHandler.startNotify();
  }

  private static ProcessHandler createBuildProcess(@NotNull final BuildConfiguration configuration,
                                            @NotNull final String buildAction) throws ExecutionException {
    final GeneralCommandLine cmd = new GeneralCommandLine();
    final File[] tempWorkspaceFile = {null};
    final Exception[] exception = {null};
    // The project model, scheme and build settings are read inside a read action.
    ApplicationManager.getApplication().runReadAction(new Runnable() {
      @Override
      public void run() {
        PBXProjectFile projectFile = configuration.getProjectFile();

        cmd.setExePath(Xcode.getSubFilePath("usr/bin/xcodebuild"));
        // Working directory is the project's base directory, which also resolves the bare project
        // file name used for Xcode versions before 4.
        cmd.setWorkDirectory(projectFile.getBaseDir().getPath());

        // From Xcode 4 on, a scheme chooses the container: the workspace if one exists, else the
        // root project or workspace file; without a scheme, or if neither exists, the
        // configuration's own .xcodeproj path is used with -target.
        if (Xcode.getVersion().isOrGreaterThan(4)) {
          String schemeName = configuration.getSchemeName();

          boolean containerSet = false;
          if (schemeName != null) {
            XcodeMetaData metaData = XcodeMetaData.getInstance(configuration.getProject());
            final XCWorkspaceFile workspace = metaData.getWorkspaceFile();
            if (workspace != null) {
              cmd.addParameters("-workspace", workspace.getXCWorkspaceFile().getPath());
              containerSet = true;
            }
            else {
              final VirtualFile rootProjectFile = metaData.getProjectOrWorkspaceFile();
              if (rootProjectFile != null) {
                cmd.addParameters("-project", rootProjectFile.getPath());
                containerSet = true;
              }
            }
          }

          if (!containerSet) {
            cmd.addParameters("-project", projectFile.getXcodeProjFile().getPath());
          }

          if (schemeName != null) {
            cmd.addParameters("-scheme", schemeName);
          }
          else {
            cmd.addParameters("-target", configuration.getTargetName());
          }
        }
        else {
          // For older Xcode only the file name is passed, relying on the working directory set
          // above.
          cmd.addParameters("-project", projectFile.getXcodeProjFileName());
          cmd.addParameters("-target", configuration.getTargetName());
        }

        cmd.addParameters("-configuration", configuration.getConfigurationName());
        cmd.addParameters("-sdk", configuration.getSdk().getName());
        // SYMROOT and OBJROOT are passed as build setting overrides, so products and intermediates
        // land where the configuration expects them.
        cmd.addParameter("SYMROOT=" + configuration.getBuildSetting("SYMROOT").getString());
        cmd.addParameter("OBJROOT=" + configuration.getBuildSetting("OBJROOT").getString());

        List<AppleArchitecture> realArchitectures = configuration.getRealBuildArchitecturesForXcodeBuild();
        // With an empty list no ARCHS or ONLY_ACTIVE_ARCH override is passed, and the project's
        // own settings apply.
        if (!realArchitectures.isEmpty()) {
          StringBuilder buffer = StringBuilderSpinAllocator.alloc();
          try {
            // Ids are joined with spaces; for example architectures with ids i386 and x86_64 yield
            // the parameter ARCHS=i386 x86_64.
            buffer.append(StringUtil.join(realArchitectures, new Function<AppleArchitecture, String>() {
              @Override
              public String fun(AppleArchitecture each) {
                return each.getId();
              }
            }, " "));

            String archs = buffer.toString();
            cmd.addParameters("ARCHS=" + archs);
            if (configuration.getPlatform().isIOSSimulator()) {
              // activate sim binary for all requested architectures
              cmd.addParameters("VALID_ARCHS=" + archs);
            }
          } finally {
            StringBuilderSpinAllocator.dispose(buffer);
          }

          // Without this, xcodebuild may build only the active architecture instead of every
          // architecture listed in ARCHS.
          cmd.addParameter("ONLY_ACTIVE_ARCH=NO");
        }

        cmd.addParameter("TEST_AFTER_BUILD=NO");

        // The action, "build" or "clean", is the last argument, after all options and setting
        // overrides.
        cmd.addParameters(buildAction);
      }
    });
    
    if (exception[0] != null) throw new ExecutionException(exception[0]);

    String commandLineString = cmd.getCommandLineString();
    // The full command line is logged and also used as the handler's presentable name.
    OCLog.LOG.info(commandLineString);
    final Process process = cmd.createProcess();
    OSProcessHandler result = new OSProcessHandler(process, commandLineString);
    result.addProcessListener(new ProcessAdapter() {
      @Override
      public void processTerminated(ProcessEvent event) {
        // Deletes a temporary workspace file on termination when one was recorded in
        // tempWorkspaceFile.
        if (tempWorkspaceFile[0] != null) FileUtil.delete(tempWorkspaceFile[0]);
      }
    });
    return result;
  }

  @NotNull
  public static XcodeBuildListener createBuildListenerAndConsole(@NotNull final Project project,
                                                                 @NotNull final BuildConfiguration configuration,
                                                                 @NotNull final String title,
                                                                 @NotNull final ProcessHandler processHandler,
                                                                 @NotNull final ProgressIndicator indicator) {
    // Everything lives in the Messages tool window: a tab for the error tree, plus an optional tab
    // for the raw console.
    final ToolWindow toolWindow = ToolWindowManager.getInstance(project).getToolWindow(ToolWindowId.MESSAGES_WINDOW);
    final ContentManager contentManager = toolWindow.getContentManager();

    TextConsoleBuilder builder = TextConsoleBuilderFactory.getInstance().createBuilder(project);
    // Output lines of the form path:line: text, and clang's "In file included from path:line:"
    // lines, become links to the source file.
    builder.addFilter(new RegexpFilter(project, "^$FILE_PATH$:$LINE$: .*"));
    builder.addFilter(new RegexpFilter(project, "^In file included from $FILE_PATH$:$LINE$:"));
    final ConsoleView console = builder.getConsole();

    // Reuses the tab already tagged with this console if there is one; otherwise opens a new tab
    // that does not dispose the console when closed, since the console's lifetime is managed by
    // the error view tab's disposer.
    final AnAction[] consoleActions = {new AnAction(OCBundle.message("build.action.showConsole"), null, IconLoader.getIcon("/debugger/console.png")) {
      @Override
      public void actionPerformed(AnActionEvent e) {
        for (Content each : contentManager.getContents()) {
          if (each.getUserData(CONSOLE_KEY) == console) {
            contentManager.setSelectedContent(each);
            return;
          }
        }

        Content content = ContentFactory.SERVICE.getInstance().createContent(console.getComponent(), title + " Console", true);
        content.setShouldDisposeContent(false);
        content.putUserData(CONSOLE_KEY, console);
        ContentsUtil.addContent(contentManager, content, true);
      }
    }};

    final NewErrorTreeViewPanel errorView = (NewErrorTreeViewPanel)ErrorViewFactory.SERVICE.getInstance().createErrorTreeView(project, null, true, AnAction.EMPTY_ARRAY, consoleActions, new ContentManagerProvider() {
      @Override
      public ContentManager getParentContent() {
        return contentManager;
      }
    });
    // Stop in the error view cancels the indicator; the watcher task in execute then destroys the
    // process.
    errorView.setProcessController(new NewErrorTreeViewPanel.ProcessController() {
      @Override
      public void stopProcess() {
        indicator.cancel();
      }

      @Override
      public boolean isProcessStopped() {
        return indicator.isCanceled() || !indicator.isRunning();
      }
    });

    final Content content = ContentFactory.SERVICE.getInstance().createContent(errorView.getComponent(), title, true);

    // Replaces the tab from the previous build, since each run creates a new error view tab with
    // the same title.
    ContentsUtil.addOrReplaceContent(contentManager, content, true);

    Disposer.register(content, errorView);
    // When the error tab is disposed, the console follows an open console tab if there is one, so
    // it stays usable there; otherwise it is disposed at once.
    Disposer.register(content, new Disposable() {
      @Override
      public void dispose() {
        for (Content each : contentManager.getContents()) {
          if (each.getUserData(CONSOLE_KEY) == console) {
            Disposer.register(each, console);
            return;
          }
        }
        Disposer.dispose(console);
      }
    });
    
    if (ApplicationManager.getApplication().isUnitTestMode()) {
      // in tests the content is disposed along with the project
      Disposer.register(project, content);
    }

    contentManager.addContentManagerListener(new ContentManagerAdapter() {
      @Override
      public void contentRemoved(ContentManagerEvent event) {
        if (event.getContent() != content) return;
        contentManager.removeContentManagerListener(this);
      }

      @Override
      public void contentRemoveQuery(ContentManagerEvent event) {
        if (event.getContent() != content) return;
        // Closing the tab is only questioned while the build is still running and not already
        // cancelled.
        if (indicator.isCanceled() || processHandler.isProcessTerminated() || processHandler.isProcessTerminating()) return;
        int result = Messages.showOkCancelDialog(project, OCBundle.message("build.inProgress.cancelQuestion"), OCBundle.message("build.inProgress"), Messages.getQuestionIcon());
        // A result of 0, the OK choice, cancels the build and lets the tab close; any other answer
        // consumes the event, which keeps the tab open.
        if (result == 0) {
          indicator.cancel();
        }
        else {
          event.consume();
        }
      }
    });
    final MyMessageViewAdapter messageViewAdapter = new MyMessageViewAdapter(errorView, toolWindow, content, project);
    final XcodeBuildListener listener = new XcodeBuildListener(project, configuration, messageViewAdapter, indicator);
    // The build listener parses the output and reports messages through messageViewAdapter; the
    // console receives the same raw output.
    processHandler.addProcessListener(listener);
    console.attachToProcess(processHandler);
    processHandler.addProcessListener(new ProcessAdapter() {
      @Override
      public void processTerminated(final ProcessEvent event) {
        UIUtil.invokeLaterIfNeeded(new Runnable() {
          @Override
          public void run() {
            if (contentManager.isDisposed()) return;
            // A successful build's tab is removed only when it was not marked to be kept and the
            // user is not looking at it, meaning the window is inactive or another tab is
            // selected.
            if (event.getExitCode() == 0 && !messageViewAdapter.shouldRetainAfterFinish && (!toolWindow.isActive() || !content.isSelected())) {
              contentManager.removeContent(content, true);
            }
          }
        });
      }
    });
    return listener;
  }

  /**
   * Turns parsed build messages into entries of the error tree and brings the tab forward once, on
   * the first message that deserves attention.
   */
  private static class MyMessageViewAdapter implements MessageViewAdapter {
    private boolean hasActivated;
    private final NewErrorTreeViewPanel myErrorView;
    private final ToolWindow myToolWindow;
    private final Content myContent;
    private final Project myProject;

    public boolean shouldRetainAfterFinish = true;

    public MyMessageViewAdapter(@NotNull NewErrorTreeViewPanel errorView, @NotNull ToolWindow toolWindow, @NotNull Content content, @NotNull Project project) {
      myErrorView = errorView;
      myToolWindow = toolWindow;
      myContent = content;
      myProject = project;
    }

    @Override
    public void addMessage(final int category, @NotNull final String message, @Nullable final String path, final int line, final int column, @Nullable final String pathGroup) {
      UIUtil.invokeLaterIfNeeded(new Runnable() {
        @Override
        public void run() {
          if (!myContent.isValid()) return;

          VirtualFile groupFile = findFile(pathGroup);
          VirtualFile file = findFile(path);
          // When either path resolves to a file, the entry links to it; otherwise it is grouped
          // under the raw path text, or under pathGroup when path is null, with a navigatable that
          // goes nowhere.
          if (groupFile != null || file != null) {
            myErrorView.addMessage(category, StringUtil.splitByLines(message), groupFile, file, line, column, null);
          }
          else {
            String groupString = path == null ? pathGroup : path;
            myErrorView.addMessage(category, StringUtil.splitByLines(message), groupString, new Navigatable() {
              @Override
              public void navigate(boolean requestFocus) {
              }

              @Override
              public boolean canNavigate() {
                return false;
              }

              @Override
              public boolean canNavigateToSource() {
                return false;
              }
            }, null, null, null);
          }

          showMessagesIfNecessary(category);
        }
      });
    }

    @Override
    public void addMessage(final int category, @Nullable final String group, @NotNull final String message,
                           @NotNull final Navigatable navigatable) {
      UIUtil.invokeLaterIfNeeded(new Runnable() {
        @Override
        public void run() {
          if (!myContent.isValid()) return;
          
          myErrorView.addMessage(category, StringUtil.splitByLines(message), group, navigatable, null, null, null);
          showMessagesIfNecessary(category);
        }
      });
    }

    @Nullable
    private VirtualFile findFile(String path) {
      // Relative paths are taken against the project base directory; with no base directory they
      // cannot be resolved and null is returned.
      if (path == null) return null;

      if (!FileUtil.isAbsolute(path)) {
        VirtualFile baseDir = myProject.getBaseDir();
        if (baseDir == null) return null;
        path = new File(baseDir.getPath(), path).getPath();
      }
      VirtualFile result = LocalFileSystem.getInstance().refreshAndFindFileByPath(path);
      // Files of a binary type are not linked, so the message falls back to the plain-text
      // grouping.
      if (result != null && result.getFileType().isBinary()) return null;
      return result;
    }

    private void showMessagesIfNecessary(int category) {
      // hasActivated limits the automatic tool window activation and first-message selection to
      // once per build, so later errors do not steal focus again.
      if (!hasActivated && shouldShowMessages(category)) {
        shouldRetainAfterFinish = true;
        hasActivated = true;
        myToolWindow.activate(null, false, false);
        myToolWindow.getContentManager().setSelectedContent(myContent, false, false, true);
        myErrorView.selectFirstMessage();
      }
    }

    private boolean shouldShowMessages(int category) {
      if (category == MessageCategory.ERROR) return true;
      // Warnings only bring the view forward when the error view is not hiding warnings;
      // information and other categories never do.
      if (category == MessageCategory.WARNING) return !myErrorView.isHideWarnings();
      return false;
    }
  }

}
