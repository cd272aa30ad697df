package com.intellij.ide.license.impl;

/**
 * A license whose term is over.
 */
public class LicenseExpiredException extends ValidationFailedException {
}
