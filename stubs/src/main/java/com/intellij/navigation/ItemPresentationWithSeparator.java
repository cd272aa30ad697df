// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.navigation;

/** A presentation shown with a separator line above its item. */
public interface ItemPresentationWithSeparator extends ItemPresentation {
}
