package com.jetbrains.objc.psi;

import org.jetbrains.annotations.NotNull;

import java.util.List;

/**
 * ": a(1), b(2)" after a C++ constructor's declarator.
 */
public interface OCConstructorInitializationList extends OCElement {
  /**
   * Each "field(value)" after the colon, as "a(1)" and "b(2)"; never null.
   */
  @NotNull
  List<OCConstructorFieldInitializer> getInitializers();
}
