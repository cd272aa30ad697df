package com.jetbrains.cidr.frameworks;

import com.intellij.openapi.projectRoots.SdkType;

import org.jetbrains.annotations.NotNull;

/**
 * The one SDK type of the SDKs that {@link AppleSdkManager} finds in Xcode.
 */
public class AppleSdkType extends SdkType {
  /**
   * The only instance. The constructor is private, so getInstance is the one way to reach the
   * type.
   */
  private static final AppleSdkType ourInstance = new AppleSdkType();

  private AppleSdkType() {
    super("Apple SDK");
  }

  @NotNull
  public static AppleSdkType getInstance() {
    return ourInstance;
  }
}
