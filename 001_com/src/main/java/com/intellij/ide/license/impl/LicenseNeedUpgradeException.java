package com.intellij.ide.license.impl;

/**
 * A license for an older major version.
 */
public class LicenseNeedUpgradeException extends ValidationFailedException {
}
