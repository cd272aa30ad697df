// Stand-in for the IDE platform's interface of this name: only the members this project calls.
// A usage as the usage view lists it.
package com.intellij.usages;

public interface Usage {
}
