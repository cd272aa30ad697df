/*
 * Describes a JavaScript type as seen by type inference: its written and resolved text, matching
 * against a type string, optional class resolution, direct assignability and equivalence. Two
 * shared sentinels are declared: ANY, written "*", which accepts every right-hand side, and
 * NO_TYPE, whose text is the NULL_STRING marker and whose resolved text is null. Both sentinels
 * count as equivalent only to themselves, by identity.
 */
package com.intellij.lang.javascript.psi;

import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.types.JSTypeSource;
import com.intellij.util.ProcessingContext;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface JSType {
  String COMMENT_DELIMITERS = "|/";
  JSType ANY = new JSType() {
    public String getResolvedTypeText() {
      return "*";
    }

    @NotNull
    public String getTypeText() {
      return "*";
    }

    public boolean isMatchedByTypeText(String typeText) {
      return "*".equals(typeText);
    }

    public JSClass resolveClass() {
      return null;
    }

    public boolean isDirectlyAssignableType(JSType rightSide, ProcessingContext context) {
      return true;
    }

    public boolean isEquivalentTo(JSType type) {
      return type == this;
    }

    @Nullable
    public JSTypeSource getSource() {
      return null;
    }
  };

  JSType NO_TYPE = new JSType() {
    public String getResolvedTypeText() {
      return null;
    }

    @NotNull
    public String getTypeText() {
      // NO_TYPE returns the marker string so getTypeText keeps its non-null contract while
      // getResolvedTypeText returns null.
      return NULL_STRING;
    }

    public boolean isMatchedByTypeText(String typeText) {
      return NULL_STRING.equals(typeText);
    }

    public JSClass resolveClass() {
      return null;
    }

    @Nullable
    public JSTypeSource getSource() {
      return null;
    }

    public boolean isDirectlyAssignableType(JSType rightSide, ProcessingContext context) {
      return true;
    }

    public boolean isEquivalentTo(JSType type) {
      return type == this;
    }
  };
  /**
   * A compile-time constant, so NO_TYPE can use it above its declaration and sees this value,
   * never null.
   */
  String NULL_STRING = "--null-string--";

  String getResolvedTypeText();

  @NotNull
  String getTypeText();

  boolean isMatchedByTypeText(String typeText);

  @Nullable
  JSClass resolveClass();

  @Nullable
  JSTypeSource getSource();

  boolean isDirectlyAssignableType(JSType rightSide, ProcessingContext context);

  boolean isEquivalentTo(JSType rightSide);
}
