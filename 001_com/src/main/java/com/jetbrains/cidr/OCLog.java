/*
 * Holds one shared logger for the product, under its own category.
 */
package com.jetbrains.cidr;

import com.intellij.openapi.diagnostic.Logger;

/**
 * The product's log.
 */
public class OCLog {
  public static final Logger LOG = Logger.getInstance("#com.jetbrains.cidr");
}
