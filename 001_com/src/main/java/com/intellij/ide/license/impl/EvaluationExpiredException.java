package com.intellij.ide.license.impl;

/**
 * An evaluation whose days are over.
 */
public class EvaluationExpiredException extends ValidationFailedException {
}
