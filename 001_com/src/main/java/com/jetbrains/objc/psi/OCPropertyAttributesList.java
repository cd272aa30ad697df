package com.jetbrains.objc.psi;

import java.util.List;
import org.jetbrains.annotations.NotNull;

/**
 * The attributes of a property: "(strong, nonatomic)".
 */
public interface OCPropertyAttributesList extends OCElement {
  /**
   * Never null, so empty parentheses give an empty list.
   */
  @NotNull
  List<OCPropertyAttribute> getAttributes();
}
