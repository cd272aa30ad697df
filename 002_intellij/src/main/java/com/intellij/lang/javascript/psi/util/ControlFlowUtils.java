/*
 * Decides from the syntax alone whether execution can fall through a statement. A block is judged
 * by its last statement, an if statement by its branches, and jumps never fall through. The two
 * methods call each other for nested blocks and ifs.
 */
package com.intellij.lang.javascript.psi.util;

import com.intellij.lang.javascript.psi.JSBlockStatement;
import com.intellij.lang.javascript.psi.JSBreakStatement;
import com.intellij.lang.javascript.psi.JSContinueStatement;
import com.intellij.lang.javascript.psi.JSIfStatement;
import com.intellij.lang.javascript.psi.JSReturnStatement;
import com.intellij.lang.javascript.psi.JSSourceElement;
import com.intellij.lang.javascript.psi.JSStatement;
import com.intellij.lang.javascript.psi.JSThrowStatement;

/**
 * Whether control can run past the end of a statement.
 */
public class ControlFlowUtils {
  /** False when the block ends in a statement that never completes normally: return, throw, break, continue. */
  public static boolean blockMayCompleteNormally(JSBlockStatement block) {
    JSSourceElement[] statements = block.getStatements();
    // An empty block, or one whose last element is not a statement, may complete.
    return statements.length == 0 || !(statements[statements.length - 1] instanceof JSStatement) ||
           statementMayCompleteNormally((JSStatement)statements[statements.length - 1]);
  }

  public static boolean statementMayCompleteNormally(JSStatement statement) {
    if (statement instanceof JSReturnStatement || statement instanceof JSThrowStatement || statement instanceof JSBreakStatement ||
        statement instanceof JSContinueStatement) {
      return false;
    }
    if (statement instanceof JSBlockStatement) return blockMayCompleteNormally((JSBlockStatement)statement);
    if (statement instanceof JSIfStatement) {
      JSIfStatement ifStatement = (JSIfStatement)statement;
      // An if with no else or no then may fall through; otherwise it falls through when either
      // branch does.
      return ifStatement.getElse() == null || ifStatement.getThen() == null || statementMayCompleteNormally(ifStatement.getThen()) ||
             statementMayCompleteNormally(ifStatement.getElse());
    }
    // Loops, switches and all other statements are taken to complete.
    return true;
  }
}
