package com.jetbrains.objc.psi;

/** One property of an @synthesize or @dynamic statement. */
public interface OCSynthesizeProperty extends OCElement {
}
