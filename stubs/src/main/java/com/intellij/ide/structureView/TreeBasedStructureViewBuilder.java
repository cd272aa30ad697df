// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.ide.structureView;

public abstract class TreeBasedStructureViewBuilder implements StructureViewBuilder {
  public abstract StructureViewModel createStructureViewModel();
}
