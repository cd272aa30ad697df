/*
 * Collects the base SDKs configured in a project as usage statistics under the "SDK" group. A read
 * action walks every build configuration of every native target in the Xcode project model and
 * gathers the display names of their base SDKs into a set. Each distinct name then becomes a usage
 * with count 1.
 */
package com.jetbrains.cidr;

import com.intellij.internal.statistic.AbstractApplicationUsagesCollector;
import com.intellij.internal.statistic.CollectUsagesException;
import com.intellij.internal.statistic.beans.GroupDescriptor;
import com.intellij.internal.statistic.beans.UsageDescriptor;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.application.Result;
import com.intellij.openapi.project.Project;
import com.intellij.util.Function;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.cidr.frameworks.AppleSdk;
import com.jetbrains.cidr.xcode.model.PBXNativeTarget;
import com.jetbrains.cidr.xcode.model.XCBuildConfiguration;
import com.jetbrains.cidr.xcode.model.XcodeMetaData;

import gnu.trove.THashSet;

import java.util.Collection;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class OCSdkUsageCollector extends AbstractApplicationUsagesCollector {

  @NotNull
  @Override
  public Set<UsageDescriptor> getProjectUsages(@NotNull final Project project) throws CollectUsagesException {
    if (project == null) {
      throw new IllegalArgumentException(
        "Argument 0 for @NotNull parameter of com/jetbrains/cidr/OCSdkUsageCollector.getProjectUsages must not be" + " null");
    }
    // A set, so an SDK shared by several configurations or targets is reported once; Debug and
    // Release on the same SDK give one name.
    final THashSet<String> sdks = new THashSet<String>();
    // The project model is walked under a read action, which holds the platform read lock;
    // execute() runs it synchronously, so sdks is complete before the mapping below.
    ReadAction action = new ReadAction() {
      @Override
      protected void run(Result result) throws Throwable {
        XcodeMetaData data = XcodeMetaData.getInstance(project);
        Collection<PBXNativeTarget> targets = data.getTargets(PBXNativeTarget.class);
        for (PBXNativeTarget eachTarget : targets) {
          Collection<XCBuildConfiguration> configurations = eachTarget.getBuildConfigurations();
          for (XCBuildConfiguration eachConfig : configurations) {
            final AppleSdk sdk = eachConfig.getBaseSdk();
            // Configurations with no resolved base SDK are skipped rather than counted.
            if (sdk != null) {
              sdks.add(sdk.getDisplayName());
            }
          }
        }
      }
    };
    action.execute();
    // Every count is 1, so the data records which SDKs appear, not how many configurations use
    // them.
    final THashSet<UsageDescriptor> usages = new THashSet<UsageDescriptor>(ContainerUtil.map(sdks, new Function<String, UsageDescriptor>() {
      @Override
      public UsageDescriptor fun(String sdkName) {
        return new UsageDescriptor(sdkName, 1);
      }
    }));
    if (usages == null) {
      throw new IllegalStateException(
        "@NotNull method com/jetbrains/cidr/OCSdkUsageCollector.getProjectUsages must not return null");
    }
    return usages;
  }

  @NotNull
  @Override
  public GroupDescriptor getGroupId() {
    final GroupDescriptor sdk = GroupDescriptor.create("SDK");
    if (sdk == null) {
      throw new IllegalStateException("@NotNull method com/jetbrains/cidr/OCSdkUsageCollector.getGroupId must not return null");
    }
    return sdk;
  }


}
