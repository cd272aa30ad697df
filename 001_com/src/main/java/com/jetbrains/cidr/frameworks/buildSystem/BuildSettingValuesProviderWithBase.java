package com.jetbrains.cidr.frameworks.buildSystem;

import com.jetbrains.cidr.xcode.Dictionary;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Values of a spec layered over those of the spec it is based on: its own settings win.
 */
public abstract class BuildSettingValuesProviderWithBase implements BuildSettingValuesProvider {
  @Nullable
  protected abstract BuildSettingValuesProvider getBase();

  @NotNull
  protected abstract Dictionary getSettings();

  @NotNull
  public Dictionary getDeclaredBuildSettingValues() {
    final BuildSettingValuesProvider base = getBase();
    // A new dictionary on each call, so callers can change it without touching either source.
    final Dictionary result = new Dictionary();
    // Base values go in first, so the next putAll overwrites every key the spec sets itself.
    if (base != null) result.putAll(base.getDeclaredBuildSettingValues());
    result.putAll(getSettings());
    return result;
  }
}
