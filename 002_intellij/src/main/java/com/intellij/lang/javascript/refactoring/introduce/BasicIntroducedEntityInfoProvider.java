package com.intellij.lang.javascript.refactoring.introduce;

import com.intellij.lang.javascript.psi.JSCallExpression;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil;
import com.intellij.lang.javascript.refactoring.changeSignature.JSChangeSignatureProcessor;
import com.intellij.openapi.util.Conditions;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Names for what a refactoring introduces, made from the expression it stands for.
 */
public class BasicIntroducedEntityInfoProvider {
  public enum NameSuggestOption {
    /** The name of the parameter the expression is passed for is not offered. */
    IgnoreParamName,
    /** The name made from the expression's type comes before the one made from its text. */
    TypeHasHigherPriorityThanName
  }

  /**
   * The names made from the expression: from the name it refers to or the function it calls (its
   * get/is/create prefix dropped), and from its type, in lower camel case; without the excluded
   * ones and those the scope already declares.
   */
  public static Set<String> getNameCandidates(JSExpression expression, JSFunction scope, Collection<String> excluded,
                                              EnumSet<NameSuggestOption> options) {
    // For a call such as obj.getBar(), the name comes from the callee getBar, since the call
    // itself is no reference.
    JSExpression named = expression instanceof JSCallExpression ? ((JSCallExpression)expression).getMethodExpression() : expression;
    String fromName = named instanceof JSReferenceExpression ? ((JSReferenceExpression)named).getReferencedName() : null;
    // The prefix goes only when an upper-case letter follows: "getValue" gives "Value", then
    // "value" below; "getter" and "isolate" stay whole.
    if (fromName != null) fromName = fromName.replaceFirst("^(get|is|create)(?=[A-Z])", "");
    String fromType = JSResolveUtil.getQualifiedExpressionType(expression, expression.getContainingFile());
    // Only the last dotted part is kept: "flash.display.Sprite" gives "Sprite". A type without a
    // dot stays whole, since lastIndexOf returns -1.
    if (fromType != null) fromType = fromType.substring(fromType.lastIndexOf('.') + 1);
    List<String> candidates = new ArrayList<String>();
    // The set keeps insertion order, so whichever of type and name is added first is the first
    // name offered.
    if (options.contains(NameSuggestOption.TypeHasHigherPriorityThanName)) candidates.add(fromType);
    candidates.add(fromName);
    if (!options.contains(NameSuggestOption.TypeHasHigherPriorityThanName)) candidates.add(fromType);
    // When the name and the type give the same candidate, it is kept once, at its first place.
    Set<String> result = new LinkedHashSet<String>();
    for (String each : candidates) {
      // A missing name or type, or one that cannot start an identifier, gives no candidate.
      if (each == null || each.isEmpty() || !Character.isJavaIdentifierStart(each.charAt(0))) continue;
      String name = Character.toLowerCase(each.charAt(0)) + each.substring(1);
      // With a null scope, only the excluded names are checked.
      if (!excluded.contains(name) && (scope == null || JSChangeSignatureProcessor.getCollidingElement(scope, name, Conditions.alwaysTrue()) == null)) {
        result.add(name);
      }
    }
    return result;
  }
}
