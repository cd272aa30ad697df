package com.jetbrains.objc.psi;

/**
 * A @synthesize statement: "@synthesize title = _title, count;".
 */
public interface OCSynthesizeProperty extends OCElement {
}
