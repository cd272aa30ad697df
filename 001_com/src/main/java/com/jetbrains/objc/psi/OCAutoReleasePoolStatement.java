/*
 * Declares an autorelease pool statement whose body block may be null.
 */
package com.jetbrains.objc.psi;

import org.jetbrains.annotations.Nullable;

public interface OCAutoReleasePoolStatement extends OCStatement {
   @Nullable
   OCBlockStatement getBody();
}
