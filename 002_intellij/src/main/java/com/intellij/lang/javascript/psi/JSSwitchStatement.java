/*
 * Switch statement node; exposes only the expression whose value is switched on.
 */
package com.intellij.lang.javascript.psi;

/**
 * switch (expression) { case ...: ... }.
 */
public interface JSSwitchStatement extends JSStatement {
  JSExpression getSwitchExpression();
}
