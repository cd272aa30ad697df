package com.jetbrains.objc.symbols;

/**
 * The group of symbols a name is looked up among (as the fields of a struct); callers pass null
 * for all of them.
 */
public class OCSymbolGroupContext {
}
