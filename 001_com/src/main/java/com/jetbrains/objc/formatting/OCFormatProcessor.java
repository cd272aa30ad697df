/*
 * Holds the inputs shared by one formatting calculation over a node's children: both settings
 * objects, the node, and the element types of the node and of its parent. The constructor reads
 * both types once, so subclasses compare types without walking the tree again.
 */
package com.jetbrains.objc.formatting;

import com.intellij.lang.ASTNode;
import com.intellij.psi.codeStyle.CommonCodeStyleSettings;
import com.intellij.psi.tree.IElementType;
import com.jetbrains.cidr.settings.OCCodeStyleSettings;
import com.jetbrains.objc.lang.OCElementUtil;

/** What a formatting calculation for the children of one node starts from: the settings and the node. */
abstract class OCFormatProcessor extends OCFormatterUtil {
  protected final CommonCodeStyleSettings settings;
  protected final OCCodeStyleSettings ocSettings;
  protected final ASTNode thisNode;
  protected final IElementType thisType;
  protected final IElementType parentType;

  OCFormatProcessor(CommonCodeStyleSettings settings, OCCodeStyleSettings ocSettings, ASTNode thisNode) {
    this.settings = settings;
    this.ocSettings = ocSettings;
    this.thisNode = thisNode;
    thisType = thisNode.getElementType();
    parentType = OCElementUtil.getElementType(thisNode.getTreeParent());
  }
}
