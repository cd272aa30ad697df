package com.jetbrains.objc.psi.impl;

import com.intellij.lang.ASTNode;
import com.jetbrains.objc.psi.OCMacroCallArgument;
import org.jetbrains.annotations.NotNull;

/**
 * One argument of a macro call as written between its commas.
 */
public class OCMacroCallArgumentImpl extends OCElementBase implements OCMacroCallArgument {
  /**
   * No behaviour of its own; the call's getArguments finds these by class.
   */
  public OCMacroCallArgumentImpl(@NotNull ASTNode node) {
    super(node);
  }
}
