package com.jetbrains.objc.psi.impl;

import com.intellij.lang.ASTNode;
import com.jetbrains.objc.psi.OCMacroParameterList;
import org.jetbrains.annotations.NotNull;

/**
 * "(a, b)" after a function-like macro's name in its #define.
 */
public class OCMacroParameterListImpl extends OCElementBase implements OCMacroParameterList {
  /**
   * No behaviour of its own; it marks the parameters of a #define.
   */
  public OCMacroParameterListImpl(@NotNull ASTNode node) {
    super(node);
  }
}
