package com.intellij.ide.license;

import com.intellij.openapi.application.impl.ApplicationInfoImpl;

/**
 * The application component that decides at start whether the product may run. The platform calls
 * startUp before its window opens and goes on only through the action's proceed().
 */
public abstract class LicenseManager {
  public interface StartupAction {
    void proceed();

    void cancel();
  }

  /**
   * The product runs only once the action's proceed() is called; cancel() ends startup instead.
   */
  public abstract void startUp(StartupAction action);

  public abstract void register();

  /**
   * Whether the running build is an early-access build, as the application info reports it.
   */
  public boolean isEap() {
    return ApplicationInfoImpl.getShadowInstance().isEAP();
  }
}
