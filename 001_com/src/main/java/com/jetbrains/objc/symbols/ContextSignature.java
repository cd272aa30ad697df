package com.jetbrains.objc.symbols;

import com.intellij.openapi.diagnostic.Logger;
import com.jetbrains.objc.preprocessor.InclusionContext;
import com.jetbrains.objc.psi.OCLanguageKind;

import gnu.trove.THashSet;
import gnu.trove.TObjectIntHashMap;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;

/**
 * Records which macros were tested as defined, tested as undefined, or expanded, together with the
 * language kind, so that two inclusion contexts can be compared by equals and hashCode.
 */
public class ContextSignature implements InclusionContext.SignatureBuilder, Serializable {
  private static final Logger LOG = Logger.getInstance("#com.jetbrains.objc.symbols.ContextSignature");
  public final THashSet<String> defined = new THashSet<String>();
  public final THashSet<String> notDefined = new THashSet<String>();
  public final TObjectIntHashMap<String> definitions = new TObjectIntHashMap<String>();
  private static final long serialVersionUID = 2729713967753089378L;
  public OCLanguageKind languageKind;

  public int hashCode = 0;

  public ContextSignature() {
  }

  public ContextSignature(OCLanguageKind languageKind) {
    this.languageKind = languageKind;
    hashCode = languageKind != null ? languageKind.hashCode() : 0;
  }

  public void compact() {
    defined.compact();
    notDefined.compact();
    definitions.compact();
  }

  @Override
  public void defined(@NotNull String name, boolean value) {
    if (value) {
      defined.add(realloc(name));
      // The hash is folded in call order, so the same names recorded in a different order can give
      // equal signatures with different hash codes. Repeated names also change the hash without
      // changing the sets.
      hashCode = 31 * hashCode + name.hashCode();
    } else {
      notDefined.add(realloc(name));
      // The extra factor of 31 keeps an undefined check from hashing the same way as a defined
      // check of the same name.
      hashCode = 31 * hashCode + 31 * name.hashCode();
    }
  }

  // Stores a separate copy of the given string.
  private static String realloc(String str) {
    return new String(str);
  }

  @Override
  public void definition(@NotNull String name, @NotNull OCMacroSymbol result) {
    definition(name, result.getSubstitution().hashCode());
  }

  private void definition(String name, int hash) {
    definitions.put(realloc(name), hash);
    hashCode = 31 * hashCode + 17 * name.hashCode() + 19 * hash;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) return true;
    if (!(o instanceof ContextSignature)) return false;
    ContextSignature sign = (ContextSignature)o;
    if (languageKind != sign.languageKind) return false;
    if (!defined.equals(sign.defined)) return false;
    if (!notDefined.equals(sign.notDefined)) return false;
    if (!definitions.equals(sign.definitions)) return false;
    return true;
  }

  /**
   * Returns the running value built up by the recording calls instead of hashing the sets again.
   */
  @Override
  public int hashCode() {
    return hashCode;
  }
}
