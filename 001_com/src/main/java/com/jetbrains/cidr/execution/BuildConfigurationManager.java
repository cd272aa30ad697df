/*
 * Tracks which build configuration the selected run configuration resolves to, caches it, and
 * tells the project when it changes. initComponent registers a run-manager listener whose onChange
 * clears the cache at once, then on the event thread (or directly in unit-test mode) resolves the
 * new configuration, compares it with the last one seen and publishes
 * activeBuildConfigurationChanged on the message bus. When the selected run configuration's build
 * data changes and cannot be resolved, checkAndCreateBuildConfiguration fills a
 * BuildConfigurationProblems with messages and fixes, and checkActiveRunConfiguration turns them
 * into one warning notification whose links apply those fixes.
 */
package com.jetbrains.cidr.execution;

import com.intellij.execution.RunManager;
import com.intellij.execution.RunManagerAdapter;
import com.intellij.execution.RunManagerEx;
import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.execution.impl.EditConfigurationsDialog;
import com.intellij.execution.impl.RunManagerImpl;
import com.intellij.notification.Notification;
import com.intellij.notification.NotificationListener;
import com.intellij.notification.NotificationType;
import com.intellij.openapi.application.Application;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.application.Result;
import com.intellij.openapi.application.WriteAction;
import com.intellij.openapi.components.AbstractProjectComponent;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.startup.StartupManager;
import com.intellij.openapi.util.Comparing;
import com.intellij.openapi.util.Computable;
import com.intellij.openapi.util.NullableComputable;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.SmartList;
import com.intellij.util.StringBuilderSpinAllocator;
import com.jetbrains.cidr.OCBundle;
import com.jetbrains.cidr.OCLog;
import com.jetbrains.cidr.OCNotifications;
import com.jetbrains.cidr.Xcode;
import com.jetbrains.cidr.frameworks.AppleArchitecture;
import com.jetbrains.cidr.frameworks.AppleSdk;
import com.jetbrains.cidr.frameworks.buildSystem.BuildSetting;
import com.jetbrains.cidr.xcode.model.PBXNativeTarget;
import com.jetbrains.cidr.xcode.model.XCBuildConfiguration;
import com.jetbrains.cidr.xcode.model.XcodeMetaData;
import com.jetbrains.cidr.xcode.model.XcodeProjectModificationAdapter;
import com.jetbrains.cidr.xcode.model.XcodeProjectModificationListener;

import java.util.List;

import javax.swing.event.HyperlinkEvent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class BuildConfigurationManager extends AbstractProjectComponent {
  @NotNull
  public static BuildConfigurationManager getInstance(@NotNull Project project) {
    return project.getComponent(BuildConfigurationManager.class);
  }

  /**
   * Guards myActiveConfigurationCache; a null field means "not computed yet", while a Ref holding
   * null means "computed, and no configuration is active".
   */
  private final Object myActiveConfigurationCacheLock = new Object();
  private volatile Ref<BuildConfiguration> myActiveConfigurationCache = null;

  public BuildConfigurationManager(Project project) {
    super(project);
  }

  @Override
  public void initComponent() {
    final MyRunManagerAdapter listener = new MyRunManagerAdapter();
    final RunManagerEx runManager = RunManagerEx.getInstanceEx(myProject);
    runManager.addRunManagerListener(listener);
    // The startup pass records the initial configuration with fireEvent false, so opening a
    // project publishes no change event.
    StartupManager.getInstance(myProject).registerStartupActivity(new Runnable() {
      @Override
      public void run() {
        listener.onChange(false);
      }
    });
    // A build-settings change does not change the selected run configuration itself, so it is
    // re-announced as changed; that reaches runConfigurationChanged below, and onChange(true)
    // re-resolves and may fire an event.
    myProject.getMessageBus().connect().subscribe(XcodeProjectModificationListener.TOPIC, new XcodeProjectModificationAdapter() {
      @Override
      public void buildSettingsChanged() {
        RunnerAndConfigurationSettings selected = runManager.getSelectedConfiguration();
        if (selected != null) {
          ((RunManagerImpl)runManager).fireRunConfigurationChanged(selected);
        }
      }
    });
  }

  private class MyRunManagerAdapter extends RunManagerAdapter {
    /**
     * Last configuration and data seen by the deferred update; only that runnable reads and writes
     * them, and it compares the next result against them.
     */
    BuildConfiguration myActiveBuildConfiguration = null;
    BuildConfigurationData myActiveBuildConfigurationData = null;

    @Override
    public void runConfigurationSelected() {
      onChange(true);
    }

    @Override
    public void runConfigurationRemoved(RunnerAndConfigurationSettings settings) {
      onChange(true);
    }

    @Override
    public void runConfigurationChanged(RunnerAndConfigurationSettings settings) {
      onChange(true);
    }

    /**
     * fireEvent is false only for the startup pass; all listener callbacks pass true.
     */
    private void onChange(final boolean fireEvent) {
      synchronized (myActiveConfigurationCacheLock) {
        // Cleared right away rather than in the deferred runnable, so a getActiveConfiguration
        // call made before the update runs already recomputes.
        myActiveConfigurationCache = null;
      }

      Runnable update = new Runnable() {
        @Override
        public void run() {
          // The runnable may run after invokeLater has outlived the project.
          if (myProject.isDisposed()) return;

          final AppRunConfiguration newRunConfiguration = getActiveRunConfiguration();
          BuildConfigurationData oldBuildConfigData = myActiveBuildConfigurationData;
          final BuildConfigurationData newBuildConfigData =
            newRunConfiguration == null ? null : newRunConfiguration.getBuildConfigurationData();

          BuildConfiguration oldBuildConfig = myActiveBuildConfiguration;
          final BuildConfiguration newBuildConfig = getActiveConfiguration();

          // Stored before any check, so the next update compares against these values even if the
          // steps below return early.
          myActiveBuildConfiguration = newBuildConfig;
          myActiveBuildConfigurationData = newBuildConfigData;

          // The warning is rebuilt only when the selected data differs, so re-selecting a
          // configuration with equal data does not show it again.
          if (!Comparing.equal(oldBuildConfigData, newBuildConfigData)) {
            checkActiveRunConfiguration();
          }

          if (oldBuildConfig == null && newBuildConfig == null) return;

          // Three cases count as a change: a configuration appeared, one disappeared, or
          // isConfigurationChanged reports a difference; a now-resolvable configuration also
          // closes any open warning.
          if (oldBuildConfig == null || newBuildConfig == null || newBuildConfig.isConfigurationChanged(oldBuildConfig)) {
            if (newBuildConfig != null) {
              closeActiveNotification();
            }
            if (fireEvent) {
              fireSelectedConfigurationChanged(oldBuildConfig, newBuildConfig);
            }
          }
        }
      };
      Application application = ApplicationManager.getApplication();
      // Unit tests run the update synchronously so results can be checked right after the listener
      // call.
      if (application.isUnitTestMode()) update.run();
      else application.invokeLater(update, ModalityState.NON_MODAL);
    }
  }

  private void checkActiveRunConfiguration() {
    final BuildConfigurationProblems problems = new BuildConfigurationProblems();
    // A resolvable configuration needs no warning; only failures go on to build the message.
    if (checkAndCreateBuildConfiguration(getActiveRunConfiguration(), problems) != null) return;

    String content;
    StringBuilder builder = StringBuilderSpinAllocator.alloc();
    try {
      if (problems.hasProblems()) {
        builder.append(problems.getHtmlProblems()).append("<br><br>");
      }
      // Special fixes sit on their own line and others are joined by two non-breaking spaces; for
      // fixes [sdkFix (special), Edit, Open] the loop yields sdkFix, a line break, then Edit and
      // Open separated by spaces.
      final int size = problems.getFixes().size();
      for (int i = 0; i < size; i++) {
        final BuildConfigurationProblems.Fix each = problems.getFixes().get(i);
        if (each.special && i > 0) {
          builder.append("<br>");
        }
        // The link target is the fix name, which hyperlinkUpdate hands back to findFix, so names
        // must be unique within one problems object.
        builder.append("<a href=\"").append(StringUtil.escapeQuotes(each.getName())).append("\">").append(each.getName()).append("</a>");
        if (i < size - 1) {
          if (each.special) {
            builder.append("<br>");
          }
          else {
            builder.append("&nbsp;&nbsp;");
          }
        }
      }
      content = builder.toString();
    }
    finally {
      StringBuilderSpinAllocator.dispose(builder);
    }

    NotificationListener listener = new NotificationListener() {
      @Override
      public void hyperlinkUpdate(@NotNull Notification notification, @NotNull HyperlinkEvent event) {
        // The listener keeps the problems object alive, so its fix objects can still be applied
        // for as long as the notification is shown.
        final BuildConfigurationProblems.Fix fix = problems.findFix(event.getDescription());
        if (fix == null) {
          OCLog.LOG.error("Fix not found for: " + event.getDescription());
          return;
        }
        fix.apply();
      }
    };
    showConfigurationNotification(problems.getTitle(), content, listener);
  }

  private void showConfigurationNotification(@NotNull final String title, @NotNull final String content,
                                             @Nullable final NotificationListener listener) {
    // Expiring the previous one first keeps only one warning from this component visible;
    // myActiveNotification then points at the new one.
    closeActiveNotification();
    Notification notification = OCNotifications.IMPORTANT_MESSAGES.createNotification(title, content, NotificationType.WARNING, listener);
    notification.notify(myProject);
    myActiveNotification = notification;
  }

  private @Nullable Notification myActiveNotification = null;

  private void closeActiveNotification() {
    final Notification notification = myActiveNotification;
    if (notification != null) {
      notification.expire();
    }
  }

  public void showConfigurationsDialog() {
    final EditConfigurationsDialog dialog = new EditConfigurationsDialog(myProject);
    dialog.show();
  }

  /**
   * Shows a title-less "not selected" warning and then opens the modal run configuration editor.
   */
  public void showConfigurationDialogAndWarning() {
    showConfigurationNotification("", OCBundle.message("build.configuration.notSelected"), null);
    showConfigurationsDialog();
  }

  /**
   * Runs under a read action; the cache lock makes concurrent callers compute the value at most
   * once per invalidation by onChange.
   */
  public @Nullable BuildConfiguration getActiveConfiguration() {
    return ApplicationManager.getApplication().runReadAction(new NullableComputable<BuildConfiguration>() {
      @Override
      public BuildConfiguration compute() {
        Ref<BuildConfiguration> result;
        synchronized (myActiveConfigurationCacheLock) {
          result = myActiveConfigurationCache;
          if (result == null) {
            AppRunConfiguration runConfiguration = getActiveRunConfiguration();
            result = new Ref<BuildConfiguration>(runConfiguration == null ? null : runConfiguration.getBuildConfiguration());
            myActiveConfigurationCache = result;
          }
        }
        return result.get();
      }
    });
  }

  /**
   * Selections that are not AppRunConfiguration, or no selection at all, count as having no build
   * configuration.
   */
  private @Nullable AppRunConfiguration getActiveRunConfiguration() {
    RunnerAndConfigurationSettings selected = RunManager.getInstance(myProject).getSelectedConfiguration();
    if (selected == null || !(selected.getConfiguration() instanceof AppRunConfiguration)) return null;
    return (AppRunConfiguration)selected.getConfiguration();
  }

  public @Nullable AppleSdk getActiveSdk() {
    final BuildConfiguration config = getActiveConfiguration();
    return config == null ? null : config.getSdk();
  }

  /**
   * Validates the run configuration's build data, then resolves target, build configuration and
   * destination through the run configuration type's helper; problems may be null to resolve
   * without collecting messages, and each failure returns null.
   */
  public @Nullable BuildConfiguration checkAndCreateBuildConfiguration(@Nullable final AppRunConfiguration runConfiguration,
                                                                final @Nullable BuildConfigurationProblems problems) {
    final BuildConfigurationData data = runConfiguration == null ? null : runConfiguration.getBuildConfigurationData();

    // Title becomes "not selected" when there is no data and "invalid" otherwise; with no data
    // nothing is added to the problem list, so only the title and fixes describe it.
    Computable<Boolean> dataCheck = new Computable<Boolean>() {
      @Override
      public Boolean compute() {
        if (data == null) {
          if (problems != null) {
            problems.title = OCBundle.message("build.configuration.notSelected");
          }
          return false;
        }

        if (problems != null) {
          problems.title = OCBundle.message("build.configuration.invalid");
        }

        // Project and target name together form the target; a missing target and a missing
        // configuration name each add their own message, so both can appear.
        if (data.target.projectName == null || data.target.targetName == null || data.configurationName == null) {
          if (problems != null) {
            if (data.target.projectName == null || data.target.targetName == null) {
              problems.problems.add(OCBundle.message("build.configuration.parameterNotSpecified", OCBundle.message("build.configuration.target")));
            }
            if (data.configurationName == null) {
              problems.problems.add(OCBundle.message("build.configuration.parameterNotSpecified", OCBundle.message("build.configuration.configuration")));
            }
          }
          return false;
        }

        return true;
      }
    };

    // The boxed result is compared by identity with Boolean.TRUE, which autoboxing of true yields.
    boolean validData = dataCheck.compute() == Boolean.TRUE;
    BuildConfiguration result = null;
    if (data != null && validData) {
      result = ApplicationManager.getApplication().runReadAction(new NullableComputable<BuildConfiguration>() {
        @Override
        public BuildConfiguration compute() {
          BuildConfigurationHelper helper = runConfiguration.getType().getHelper(myProject);
          final PBXNativeTarget target = helper.findTarget(data.target);

          if (target == null) {
            if (problems != null) {
              problems.problems.add(
                OCBundle.message("build.configuration.parameterNotFound", OCBundle.message("build.configuration.target"), data.target.getDisplayString())
              );
            }
            return null;
          }

          final XCBuildConfiguration config = helper.findConfiguration(target, data.configurationName);

          if (config == null) {
            if (problems != null) {
              problems.problems.add(OCBundle.message("build.configuration.parameterNotFound", OCBundle.message("build.configuration.configuration"),
                                                     data.configurationName));
            }
            return null;
          }

          // A missing destination has two causes: the base SDK cannot be found at all, or it
          // exists but no destination fits it and the architecture.
          final BuildDestination destination = helper.findDestination(config, data.destinationId);

          if (destination == null) {
            if (problems != null) {
              final AppleSdk sdk = config.getBaseSdk();
              if (sdk == null) {
                final String sdkName = config.getBaseSdkBuildSetting().getString();
                problems.problems.add(OCBundle.message("build.configuration.parameterNotFound", OCBundle.message("sdk"), sdkName));
                final AppleSdk availableSdk = helper.findAvailableSdk(config);
                if (availableSdk != null) {
                  // Marked special so it gets its own line in the warning; applying it writes the
                  // found SDK's name into the base SDK build setting inside a write action.
                  problems.fixes.add(new BuildConfigurationProblems.Fix(
                    OCBundle.message("build.configuration.fixSdk", availableSdk.getDisplayName(), target.getName()), true) {
                    @Override
                    public void apply() {
                      new WriteAction() {
                        @Override
                        protected void run(Result result) throws Throwable {
                          final BuildSetting buildSetting = config.getBaseSdkBuildSetting();
                          buildSetting.setUnresolvedString(availableSdk.getName());
                          config.setBuildSetting(buildSetting);
                        }
                      }.execute();
                    }
                  });
                }
              }
              else {
                final AppleArchitecture arch = BuildConfigurationHelper.findSuitableArchitecture(config, sdk);
                // With no suitable architecture, the raw unresolved architecture setting is shown
                // instead.
                final String archName = arch == null ? config.getArchitectureBuildSetting().getUnresolvedString() : arch.getName();
                problems.problems.add(OCBundle.message("build.configuration.suitableDestinationNotFoundForSDKAndArch", sdk.getDisplayName(), archName));
              }
            }
            return null;
          }

          return new BuildConfiguration(target, config, destination, runConfiguration.getSchemeName());
        }
      });
    }
    // Every failure offers Edit; Open in Xcode is offered only when the data passed the basic
    // check, so fix order is resolution fixes, then Edit, then Open.
    if (result == null && problems != null) {
      problems.fixes.add(new BuildConfigurationProblems.Fix(OCBundle.message("build.configuration.edit"), false) {
        @Override
        public void apply() {
          showConfigurationsDialog();
        }
      });
      if (validData) {
        problems.fixes.add(new BuildConfigurationProblems.Fix(OCBundle.message("project.openInXcode"), false) {
          @Override
          public void apply() {
            Xcode.openProjectInXcode(myProject, null);
          }
        });
      }
    }
    return result;
  }

  /**
   * The modification count is bumped before publishing, so listeners that read it during the event
   * already see the new count.
   */
  private void fireSelectedConfigurationChanged(BuildConfiguration oldConfiguration, BuildConfiguration newConfiguration) {
    XcodeMetaData.getInstance(myProject).getModificationTracker().getBuildConfigurationChangesTracker().incModificationCount();

    XcodeProjectModificationListener publisher;
    publisher = myProject.getMessageBus().syncPublisher(XcodeProjectModificationListener.TOPIC);
    publisher.activeBuildConfigurationChanged(oldConfiguration, newConfiguration);
  }

  /**
   * Collects a title, readable problem lines and named fixes; checkAndCreateBuildConfiguration
   * fills it and checkActiveRunConfiguration renders it.
   */
  public static class BuildConfigurationProblems {
    private @NotNull String title;
    private final @NotNull List<String> problems = new SmartList<String>();
    private final @NotNull List<Fix> fixes = new SmartList<Fix>();

    public @NotNull String getTitle() {
      return title;
    }

    public @NotNull List<String> getProblems() {
      return problems;
    }

    public boolean hasProblems() {
      return !problems.isEmpty();
    }

    public @NotNull String getHtmlProblems() {
      return StringUtil.join(problems, "<br>");
    }

    public @NotNull String getTextProblems() {
      return StringUtil.join(problems, "\n");
    }

    public @NotNull String getText() {
      String result = getTitle();
      if (hasProblems()) {
        result += "\n" + getTextProblems();
      }
      return result;
    }

    public @NotNull List<Fix> getFixes() {
      return fixes;
    }

    /**
     * Returns the first fix with that exact name; a null name matches none and gives null.
     */
    public @Nullable Fix findFix(@Nullable String name) {
      for (Fix each : fixes) {
        if (each.name.equals(name)) {
          return each;
        }
      }
      return null;
    }

    public abstract static class Fix {
      private final @NotNull String name;
      /**
       * Special fixes are laid out on their own line by checkActiveRunConfiguration.
       */
      private final boolean special;

      protected Fix(@NotNull String name, boolean special) {
        this.name = name;
        this.special = special;
      }

      public abstract void apply();

      @NotNull
      public String getName() {
        return name;
      }
    }
  }
}
