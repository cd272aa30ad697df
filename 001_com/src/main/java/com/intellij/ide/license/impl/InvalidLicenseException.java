package com.intellij.ide.license.impl;

/**
 * A key the user typed that does not decode.
 */
public class InvalidLicenseException extends ValidationFailedException {
}
