/*
 * Fixes the class-text handler base to Objective-C class symbols, leaving member and context types
 * to subclasses.
 */
package com.jetbrains.cidr.actions.generate;

import com.jetbrains.objc.symbols.OCClassSymbol;
import com.jetbrains.objc.symbols.OCMemberSymbol;

public abstract class OCObjCClassTextActionHandlerBase<M extends OCMemberSymbol, C extends OCClassActionContext<M>>
  extends OCClassTextActionHandlerBase<OCClassSymbol, M, C> {
}
