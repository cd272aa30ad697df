package com.intellij.lang.javascript.documentation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Gets the lines of a documentation comment: each tag line that a pattern matches, and the plain
 * lines when it asks for them.
 */
public interface JSDocumentationProcessor {
  /** The tags a comment line may carry. */
  enum MetaDocType {
    /** @throws Type description */
    THROWS
  }

  /** False stops the processing. */
  boolean onPatternMatch(@NotNull MetaDocType type, @Nullable String matchName, @Nullable String matchValue,
                         @Nullable String remainingLineContent, @NotNull String line, @NotNull String patternMatched);

  /** A line that is no tag; false stops the processing. */
  boolean onCommentLine(@NotNull String line);

  /**
   * When false, lines that are not known tags are skipped and onCommentLine is never called.
   */
  boolean needsPlainCommentData();

  /**
   * Called once after the last line, also when a callback has stopped the processing.
   */
  void postProcess();
}
