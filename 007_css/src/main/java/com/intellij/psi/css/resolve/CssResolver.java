package com.intellij.psi.css.resolve;

/**
 * Context in which selectors are matched against tags; the plain matching of class, id and tag
 * names needs nothing from it.
 */
public interface CssResolver {
}
