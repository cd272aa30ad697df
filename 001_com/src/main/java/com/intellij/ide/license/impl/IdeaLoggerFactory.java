/*
 * Each getLog call wraps a platform Logger named after the category, prefixed with
 * #com.intellij.licensecommon., and forwards info messages to it.
 */
package com.intellij.ide.license.impl;

import com.intellij.licensecommon.log.Log;
import com.intellij.licensecommon.log.LogFactory;
import com.intellij.openapi.diagnostic.Logger;

/**
 * Sends the licensing library's log to the platform's log.
 */
public class IdeaLoggerFactory implements LogFactory {
  public Log getLog(String category) {
    final Logger logger = Logger.getInstance("#com.intellij.licensecommon." + category);
    return new Log() {
      public void info(String message) {
        logger.info(message);
      }
    };
  }
}
