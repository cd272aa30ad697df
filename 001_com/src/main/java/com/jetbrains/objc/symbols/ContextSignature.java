/*
 * Records a preprocessor context as a language kind plus three collections: names seen as defined,
 * names seen as not defined, and macro names mapped to the hash of their substitution. Each
 * recording call updates a running hash, so hashCode() returns it directly, while equals compares
 * the language kind and all three collections.
 */
package com.jetbrains.objc.symbols;

import com.intellij.openapi.diagnostic.Logger;
import com.jetbrains.objc.preprocessor.InclusionContext;
import com.jetbrains.objc.psi.OCLanguageKind;

import gnu.trove.THashSet;
import gnu.trove.TObjectIntHashMap;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;

public class ContextSignature implements InclusionContext.SignatureBuilder, Serializable {
  private static final Logger LOG = Logger.getInstance("#com.jetbrains.objc.symbols.ContextSignature");
  public final THashSet<String> defined = new THashSet<String>();
  public final THashSet<String> notDefined = new THashSet<String>();
  public final TObjectIntHashMap<String> definitions = new TObjectIntHashMap<String>();
  private static final long serialVersionUID = 2729713967753089378L;
  public OCLanguageKind languageKind;

  /**
   * Running sum kept by the recording methods; the no-argument constructor leaves it at 0 with no
   * language kind, the same as the other constructor given null.
   */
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
      // The hash is a sum over newly recorded names, so it does not depend on call order or repeats.
      if (defined.add(realloc(name))) hashCode += name.hashCode();
    } else {
      // Weighting by 31 makes a name under "not defined" add a different term than the same name
      // under "defined".
      if (notDefined.add(realloc(name))) hashCode += 31 * name.hashCode();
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
    // Redefining a name first removes its old term, so with old hash 5 and new hash 7 the net
    // change is 19*(7-5) = 38.
    if (definitions.containsKey(name)) hashCode -= 17 * name.hashCode() + 19 * definitions.get(name);
    definitions.put(realloc(name), hash);
    hashCode += 17 * name.hashCode() + 19 * hash;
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

  @Override
  public int hashCode() {
    return hashCode;
  }
}
