// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.featureStatistics;

/** Counts the uses of the IDE's features for its tips; the stand-in keeps no counts. */
public class FeatureUsageTracker {
  private static final FeatureUsageTracker INSTANCE = new FeatureUsageTracker();

  public static FeatureUsageTracker getInstance() {
    return INSTANCE;
  }

  public void triggerFeatureUsed(String featureId) {
  }
}
