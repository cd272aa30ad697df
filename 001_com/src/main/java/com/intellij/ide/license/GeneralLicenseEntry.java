package com.intellij.ide.license;

import org.jetbrains.annotations.NotNull;

/**
 * What the license screen works on: the sources to choose from, the one selected first, and what
 * happens when the user goes on with a source or cancels.
 */
public abstract class GeneralLicenseEntry {
  private final LicenseSource[] mySources;
  private final LicenseSource mySelectedSource;
  private final LicenseFactory myFactory;

  /**
   * The selected source should be one of sources. The screen compares by identity and falls back
   * to the first choice when none matches.
   */
  public GeneralLicenseEntry(LicenseSource[] sources, LicenseSource selectedSource, LicenseFactory factory) {
    mySources = sources;
    mySelectedSource = selectedSource;
    myFactory = factory;
  }

  public LicenseSource[] getSources() {
    return mySources;
  }

  public LicenseSource getSelectedSource() {
    return mySelectedSource;
  }

  public LicenseFactory getFactory() {
    return myFactory;
  }

  /**
   * Called after the screen closes with OK; selected is the source the chosen choice returned and
   * is never null.
   */
  public abstract void proceed(@NotNull LicenseSource selected);

  public abstract void cancel();
}
