package com.intellij.lang.javascript.index.predefined;

/**
 * Marks the folder of the predefined library files: they are resources beside this class.
 */
public class Marker {
}
