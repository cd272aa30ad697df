// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.util.indexing;

public abstract class ScalarIndexExtension<K> extends FileBasedIndexExtension<K, Void> {
}
