// Stand-in for the IDE platform's class of this name: only the members this project calls.
package com.intellij.psi.tree;

import com.intellij.lang.LighterASTNode;
import com.intellij.lang.LighterLazyParseableNode;
import com.intellij.util.diff.FlyweightCapableTreeStructure;

public interface ILightLazyParseableElementType {
  FlyweightCapableTreeStructure<LighterASTNode> parseContents(LighterLazyParseableNode chameleon);
}
