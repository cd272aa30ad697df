package com.jetbrains.objc.psi;

import com.jetbrains.objc.symbols.OCMethodSymbol;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An Objective-C message send, "[receiver selector:argument]".
 */
public interface OCSendMessageExpression extends OCExpression {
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
   * The values passed, in order.
   */
  @NotNull
  List<OCExpression> getArgumentExpressions();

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
  }
}
