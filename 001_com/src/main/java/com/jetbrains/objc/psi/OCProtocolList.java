package com.jetbrains.objc.psi;

import java.util.List;
import org.jetbrains.annotations.NotNull;

/**
 * The protocols a class adopts: "<UIApplicationDelegate, NSCoding>".
 */
public interface OCProtocolList extends OCElement {
  /**
   * The names between the angle brackets; never null, possibly empty.
   */
  @NotNull
  List<OCReferenceElement> getProtocols();
}
