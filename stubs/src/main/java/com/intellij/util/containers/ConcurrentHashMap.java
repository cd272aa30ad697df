// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.util.containers;

public class ConcurrentHashMap<K, V> extends java.util.concurrent.ConcurrentHashMap<K, V> {
}
