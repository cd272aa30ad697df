package com.jetbrains.objc.refactoring.changeSignature;

/**
 * What a callable is, for Change Signature: it decides how its header and its calls are written.
 */
public enum OCCallableKind {
  FUNCTION,
  METHOD,
  /**
   * BLOCK: the header is "ret (^name)(params)" and calls are "name(args)".
   */
  BLOCK
}
