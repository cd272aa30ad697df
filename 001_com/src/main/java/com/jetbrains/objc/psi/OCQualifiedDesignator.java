package com.jetbrains.objc.psi;

/**
 * The designator of a designated initializer, as ".field" or "[2]" in "{ .field = 1, [2] = 3 }".
 */
public interface OCQualifiedDesignator extends OCElement {
}
