package com.intellij.ide.license.impl;

/**
 * A stored key that does not decode.
 */
public class LicenseCorruptedException extends ValidationFailedException {
}
