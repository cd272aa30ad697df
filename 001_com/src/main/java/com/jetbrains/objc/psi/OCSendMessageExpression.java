package com.jetbrains.objc.psi;

import com.intellij.psi.PsiElement;
import com.jetbrains.objc.psi.types.OCObjectType;
import com.jetbrains.objc.psi.types.OCType;
import com.jetbrains.objc.psi.types.OCUnknownType;
import com.jetbrains.objc.symbols.OCMethodSymbol;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An Objective-C message send, "[receiver selector:argument]".
 */
public interface OCSendMessageExpression extends OCExpression {
  /**
   * The receiver inside the brackets; null when it is missing.
   */
  @Nullable
  OCExpression getReceiverExpression();

  /**
   * The whole selector, e.g. "setObject:forKey:".
   */
  String getMessageSelector();

  /**
   * The message's parts in order, each a selector part with its argument.
   */
  @NotNull
  List<OCMessageArgument> getArguments();

  ProbableResponders getProbableResponders();

  /**
   * The receiver's object type and whether the class or an instance receives the message; null
   * when the receiver's type is not known.
   */
  @Nullable
  com.jetbrains.objc.psi.types.OCObjectTypeContext getReceiverContext();

  /**
   * The methods that may answer the message, as far as the receiver's type tells.
   */
  interface ProbableResponders {
    /**
     * The method when the receiver's class tells it for sure; otherwise null.
     */
    @Nullable
    OCMethodSymbol getKnownResponder();

    /**
     * Every method of the project's tables with the message's selector.
     */
    @NotNull
    List<OCMethodSymbol> getAllResponders();

    /**
     * The responders of the receiver's kind: class methods for a class, instance methods for an
     * object. Without the receiver's type only a responder known to be the one is.
     */
    @NotNull
    default List<OCMethodSymbol> getFilteredByStaticnessResponders() {
      OCMethodSymbol known = getKnownResponder();
      // Only a known responder passes by default, so an unknown one gives an empty list, never
      // null.
      return known != null ? java.util.Collections.singletonList(known) : java.util.Collections.<OCMethodSymbol>emptyList();
    }

    /** The class of the receiver; null when its type is not known. */
    @Nullable
    default OCObjectType getReceiverType() {
      return null;
    }

    /** The receiver's type as written (a typedef, Class); unknown when not known. */
    @NotNull
    default OCType getReceiverOriginalType() {
      return OCUnknownType.INSTANCE;
    }

    /** Whether the receiver is a class (a class method is sent). */
    default boolean isStaticContext() {
      // By default the receiver counts as an instance with no staticness mismatch.
      return false;
    }

    /** Whether only methods of the other kind respond: an instance method sent to a class, or the reverse. */
    default boolean isStaticnessMismatch() {
      return false;
    }
  }

  /** The expressions of the arguments, those after the last selector part's too (of a variadic method). */
  @NotNull
  default List<OCExpression> getArgumentExpressions() {
    List<OCExpression> result = new java.util.ArrayList<OCExpression>();
    for (OCMessageArgument argument : getArguments()) {
      // Every expression child is taken, so the comma-separated tail of a variadic call is
      // included: "[s format:@"%d %d", a, b]" gives three expressions.
      for (PsiElement child = argument.getFirstChild(); child != null; child = child.getNextSibling()) {
        if (child instanceof OCExpression) result.add((OCExpression)child);
      }
    }
    return result;
  }

  /** The selector parts the arguments follow. */
  @NotNull
  default List<OCArgumentSelector> getArgumentSelectors() {
    List<OCArgumentSelector> result = new java.util.ArrayList<OCArgumentSelector>();
    for (OCMessageArgument argument : getArguments()) result.add(argument.getArgumentSelector());
    return result;
  }

  /** A message that passes more arguments than it has selector parts: the tail of a variadic method. */
  default boolean isVarargCall() {
    // True only when there are more expressions than parts: the example above has 3 expressions
    // and 1 part.
    return getArgumentExpressions().size() > getArguments().size();
  }
}
