package com.jetbrains.objc.lang;

import org.jetbrains.annotations.NotNull;

/**
 * A keyword token; its name is the keyword as written, e.g. "int" or "@interface".
 */
public class OCKeywordElementType extends OCElementType {
  /**
   * The keyword's spelling becomes the type's name.
   */
  public OCKeywordElementType(@NotNull String keyword) {
    super(keyword);
  }
}
