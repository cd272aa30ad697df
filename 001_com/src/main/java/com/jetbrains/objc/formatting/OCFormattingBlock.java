/*
 * Builds the formatter's block tree for Objective-C files, one block per AST node, and decides
 * each child's indent, wrap and alignment. The constructor turns the brace-placement settings for
 * this node's kind of braced construct into a brace indent and a default child indent.
 * buildChildren walks the non-whitespace children in order: processChild picks an indent (mostly
 * through calcChildIndent), asks an OCWrappingProcessor for wrap and alignment, and creates either
 * a plain block or the nested OCBlockFormattingBlock. Wrapping data is chained from each block to
 * its parent's, and spacing between two AST blocks is delegated to OCSpacingProcessor.
 */
package com.jetbrains.objc.formatting;

import com.intellij.formatting.ASTBlock;
import com.intellij.formatting.Alignment;
import com.intellij.formatting.Block;
import com.intellij.formatting.ChildAttributes;
import com.intellij.formatting.Indent;
import com.intellij.formatting.Spacing;
import com.intellij.formatting.Wrap;
import com.intellij.lang.ASTNode;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.intellij.psi.PsiFile;
import com.intellij.psi.codeStyle.CodeStyleSettings;
import com.intellij.psi.codeStyle.CommonCodeStyleSettings;
import com.intellij.psi.formatter.FormatterUtil;
import com.intellij.psi.formatter.common.AbstractBlock;
import com.intellij.psi.impl.source.codeStyle.IndentHelper;
import com.intellij.psi.impl.source.tree.LeafElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import com.intellij.util.SmartList;
import com.jetbrains.cidr.settings.OCCodeStyleSettings;
import com.jetbrains.objc.OCFileType;
import com.jetbrains.objc.lang.OCElementTypes;
import com.jetbrains.objc.lang.OCElementUtil;
import com.jetbrains.objc.lang.OCLanguage;
import com.jetbrains.objc.lang.OCTokenTypes;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class OCFormattingBlock extends AbstractBlock {
  @NotNull protected final CommonCodeStyleSettings mySettings;
  @NotNull protected final OCCodeStyleSettings myOCSettings;
  @NotNull protected final Project myProject;
  protected final Indent myIndent;
  /**
   * Starts as the none indent and is replaced only when the constructor's brace-placement
   * callbacks pick a shifted placement.
   */
  protected Indent myBracesIndent;
  /**
   * Starts as the constructor argument, but the namespace and shifted-brace callbacks may
   * overwrite it before any child is built.
   */
  protected Indent myChildIndent;
  /**
   * Each block gets its own instance built from the parent's data (null at the root), and the same
   * instance is handed to the wrapping processor in buildChildren.
   */
  private OCWrappingData myWrappingData;

  /**
   * Root block for a whole file: no parent, an absolute none indent so top-level code starts at
   * column zero, a none child indent, and no wrap or alignment.
   */
  public OCFormattingBlock(@NotNull final PsiFile file, @NotNull CodeStyleSettings settings) {
    this(null, settings.getCommonSettings(OCLanguage.getInstance()), settings.getCustomSettings(OCCodeStyleSettings.class),
         file.getProject(), file.getNode(), Indent.getAbsoluteNoneIndent(), Indent.getNoneIndent(), null, null);
  }

  public OCFormattingBlock(@Nullable OCFormattingBlock parent,
                           @NotNull CommonCodeStyleSettings settings, @NotNull OCCodeStyleSettings ocSettings,
                           @NotNull Project project,
                           @NotNull ASTNode node,
                           Indent indent,
                           Indent childIndent,
                           @Nullable Wrap wrap,
                           @Nullable Alignment alignment) {
    super(node, wrap, alignment);
    mySettings = settings;
    myOCSettings = ocSettings;
    myProject = project;
    myIndent = indent;
    myBracesIndent = Indent.getNoneIndent();
    myChildIndent = childIndent;
    myWrappingData = new OCWrappingData(parent == null ? null : parent.myWrappingData);

    // The callback that OCFormatterUtil.processBraced runs for this node only mutates
    // myBracesIndent and myChildIndent; its return values are all null and are not used.
    OCFormatterUtil.processBraced(myNode.getTreeParent(), myNode.getElementType(), false,
                                  new OCFormatterUtil.LeftBracesProcessor<Object>() {

        @Override
        public Object processNamespace() {
          // Namespace members always get INDENT_NAMESPACE_MEMBERS extra spaces on top of any brace
          // shift; with INDENT_SIZE 4 and 2 extra spaces, NEXT_LINE_SHIFTED gives 6,
          // NEXT_LINE_SHIFTED2 gives 10, and any other placement gives 2 with unshifted braces.
          switch (myOCSettings.NAMESPACE_BRACE_PLACEMENT) {
            case CommonCodeStyleSettings.NEXT_LINE_SHIFTED:
              myBracesIndent = Indent.getNormalIndent();
              myChildIndent = Indent.getSpaceIndent(mySettings.getIndentOptions().INDENT_SIZE + myOCSettings.INDENT_NAMESPACE_MEMBERS);
              break;
            case CommonCodeStyleSettings.NEXT_LINE_SHIFTED2:
              myBracesIndent = Indent.getNormalIndent();
              myChildIndent = Indent.getSpaceIndent(mySettings.getIndentOptions().INDENT_SIZE * 2 + myOCSettings.INDENT_NAMESPACE_MEMBERS);
              break;
            default:
              myChildIndent = Indent.getSpaceIndent(myOCSettings.INDENT_NAMESPACE_MEMBERS);
              break;
          }
          return null;
        }

        @Override
        public Object processInterfaceOrStructure() {
          return calcIndents(mySettings.CLASS_BRACE_STYLE);
        }

        @Override
        public Object processMethod() {
          return calcIndents(myOCSettings.METHOD_BRACE_PLACEMENT);
        }

        @Override
        public Object processFunctionOrBlock() {
          return calcIndents(myOCSettings.FUNCTION_BRACE_PLACEMENT);
        }

        @Override
        public Object processGeneral() {
          return calcIndents(mySettings.BRACE_STYLE);
        }

        // Only the two shifted placements change anything; every other placement keeps braces at
        // the none indent and children at the indent passed in. With NEXT_LINE_SHIFTED2 and
        // INDENT_SIZE 4, braces move one normal indent and children move 8 spaces.
        private Object calcIndents(int placement) {
          switch (placement) {
            case CommonCodeStyleSettings.NEXT_LINE_SHIFTED:
              myBracesIndent = myChildIndent = Indent.getNormalIndent();
              break;
            case CommonCodeStyleSettings.NEXT_LINE_SHIFTED2:
              myBracesIndent = Indent.getNormalIndent();
              myChildIndent = getDoubleIndent(mySettings);
              break;
          }
          return null;
        }
      });
  }

  @Override
  protected List<Block> buildChildren() {
    // Leaf nodes have no children, so they produce the shared empty block list.
    if (myNode.getFirstChildNode() == null) {
      return EMPTY;
    }
    List<Block> result = new SmartList<Block>();
    ASTNode each = myNode.getFirstChildNode();

    // One processor is created per call and shared by every child of this node, so all sibling
    // wraps and alignments come from the same instance.
    OCWrappingProcessor wrappingCalculator = new OCWrappingProcessor(mySettings, myOCSettings, myNode, myWrappingData);
    while (each != null) {
      // Whitespace-only and zero-length children get no block; the gaps between kept blocks are
      // handled through getSpacing instead.
      if (!FormatterUtil.containsWhiteSpacesOnly(each) && each.getTextLength() > 0) {
        processChild(each, wrappingCalculator, result);
      }
      each = each.getTreeNext();
    }
    return result;
  }

  protected void processChild(ASTNode child, OCWrappingProcessor wrappingCalculator, List<Block> result) {
    final IElementType thisType = myNode.getElementType();
    final IElementType childType = child.getElementType();

    Indent childIndent;
    if (childType == OCTokenTypes.CONDITIONALLY_NOT_COMPILED_COMMENT) {
      childIndent = null;
    }
    else if (OCFormatterUtil.isDirective(child)) {
      childIndent = Indent.getAbsoluteNoneIndent();
    }
    else if (mySettings.KEEP_FIRST_COLUMN_COMMENT &&
             OCTokenTypes.COMMENTS.contains(childType) &&
             IndentHelper.getInstance().getIndent(myProject, OCFileType.INSTANCE, child, true) == 0) {
      childIndent = Indent.getAbsoluteNoneIndent();
    }
    else {
      childIndent = calcChildIndent(thisType, child, childType);
    }
    final Pair<Wrap, Alignment> wrapAndAlignment = wrappingCalculator.calculate(child, childType);

    // Statements, variable lists or structures and namespaces get the block subclass with a normal
    // child indent that is not relative to the direct parent; every other child gets a plain block
    // whose none child indent the constructor may still replace for braced constructs.
    if (OCElementTypes.STATEMENTS.contains(childType) || OCFormatterUtil.isVariablesListOrStructure(childType) || OCFormatterUtil.isNamespace(childType)) {
      result.add(new OCBlockFormattingBlock(this, mySettings, myOCSettings, myProject, child, childIndent, Indent.getNormalIndent(false),
                                            wrapAndAlignment.first, wrapAndAlignment.second));
    }
    else {
      result.add(new OCFormattingBlock(this, mySettings, myOCSettings, myProject, child, childIndent, Indent.getNoneIndent(),
                                       wrapAndAlignment.first, wrapAndAlignment.second));
    }
  }

  /**
   * The checks run in order and the first match wins: brackets and parentheses, then braces,
   * visibility keywords, structure names, class members, block-expression children, continuation
   * cases, and finally the default child indent. A left parenthesis followed by a type element, as
   * in a cast, skips the parenthesis rule.
   */
  protected Indent calcChildIndent(IElementType thisType, ASTNode child, IElementType childType) {
    if (childType == OCTokenTypes.LBRACKET || childType == OCTokenTypes.RBRACKET) {
      return Indent.getNoneIndent();
    }
    else if (OCFormatterUtil.isLBrace(childType) || OCFormatterUtil.isRBrace(childType)) {
      return myBracesIndent;
    }
    else if ((childType == OCTokenTypes.LPAR && !FormatterUtil.isFollowedBy(child, OCElementTypes.TYPE_ELEMENT)) || childType == OCTokenTypes.RPAR) {
      return Indent.getNoneIndent();
    }
    else {
      Indent indent = getVisibilityKeywordIndent(child);
      if (indent != null) return indent;
      if (OCFormatterUtil.isStructureOrNamespace(thisType) && childType == OCTokenTypes.IDENTIFIER) {
        return Indent.getNoneIndent();
      }
      else if (OCElementTypes.CLASSES.contains(thisType) &&
               (OCFormatterUtil.isClassMember(child) ||
                (childType == OCElementTypes.INSTANCE_VARIABLES_LIST &&
                 !myOCSettings.INDENT_INTERFACE_MEMBERS_EXCEPT_IVARS_BLOCK))) {
        // An IMPLEMENTATION uses the implementation-members spacing and any other class type the
        // interface-members spacing; the instance-variables block is indented this way only when
        // INDENT_INTERFACE_MEMBERS_EXCEPT_IVARS_BLOCK is off.
        final int spaces = thisType == OCElementTypes.IMPLEMENTATION ? myOCSettings.INDENT_IMPLEMENTATION_MEMBERS :
                           myOCSettings.INDENT_INTERFACE_MEMBERS;
        return Indent.getIndent(Indent.Type.SPACES, spaces, false, true);
      }
      else if (thisType == OCElementTypes.BLOCK_EXPRESSION) {
        return Indent.getNoneIndent();
      }
      else if (isContinuation(thisType, child, childType)) {
        return Indent.getContinuationIndent();
      }
      else {
        return myChildIndent;
      }
    }
  }

  @Nullable
  protected Indent getVisibilityKeywordIndent(@Nullable ASTNode child) {
    if (OCFormatterUtil.isVisibilityKeyword(child)) {
      return Indent.getSpaceIndent(myOCSettings.INDENT_VISIBILITY_KEYWORDS);
    }
    return null;
  }

  /**
   * True for parameter and argument lists, every child of an argument list, superclass references,
   * protocol lists, compound initializers, message argument values, and most children after the
   * first in expressions and selector parts.
   */
  private boolean isContinuation(IElementType thisType, ASTNode child, IElementType childType) {
    if (childType == OCElementTypes.PARAMETER_LIST ||
        childType == OCElementTypes.PARAMETER_DECLARATION ||
        childType == OCElementTypes.ARGUMENT_LIST ||
        (thisType == OCElementTypes.ARGUMENT_LIST) ||
        (OCElementTypes.EXPRESSIONS.contains(thisType) && child.getTreePrev() != null) ||
        thisType == OCElementTypes.SUPER_CLASS_REF ||
        thisType == OCElementTypes.PROTOCOL_LIST ||
        thisType == OCElementTypes.COMPOUND_INITIALIZER) {
      return true;
    }
    final IElementType parentType = OCElementUtil.getElementType(myNode.getTreeParent());
    // A declarator inside a declaration or function predefinition is a continuation only when a
    // previous sibling with non-empty text exists, so a declarator with no previous sibling or
    // only an empty one keeps the default indent.
    if ((parentType == OCElementTypes.DECLARATION || parentType == OCElementTypes.FUNCTION_PREDEFINITION) &&
        (thisType == OCElementTypes.DECLARATOR) &&
        myNode.getTreePrev() != null && !myNode.getTreePrev().getText().isEmpty()) {
      return true;
    }
    if (OCFormatterUtil.isMessageArgumentValue(child)) {
      return true;
    }
    // The second and later selector parts of a multi-part selector are continued lines, while the
    // first one is not.
    if (childType == OCElementTypes.METHOD_SELECTOR_PART && FormatterUtil.isPrecededBy(child, OCElementTypes.METHOD_SELECTOR_PART)) {
      return true;
    }
    if (thisType == OCElementTypes.METHOD_SELECTOR_PART && child.getTreePrev() != null) {
      return true;
    }
    return false;
  }

  /**
   * Twice INDENT_SIZE as plain spaces, for example 4 becomes 8.
   */
  private static Indent getDoubleIndent(CommonCodeStyleSettings settings) {
    return Indent.getSpaceIndent(settings.getIndentOptions().INDENT_SIZE * 2);
  }

  @Override
  @NotNull
  public ChildAttributes getChildAttributes(int newChildIndex) {
    // Index zero falls back to AbstractBlock; any other index copies the previous sub-block's
    // indent and alignment, so newChildIndex - 1 must be a valid sub-block index.
    if (newChildIndex == 0) {
      final ChildAttributes childAttributes = super.getChildAttributes(newChildIndex);
      if (childAttributes != null) {
        return childAttributes;
      }
    }
    else {
      final ASTBlock prev = (ASTBlock)getSubBlocks().get(newChildIndex - 1);
      Indent indent = prev.getIndent();
      // Enter after a method selector part gives a continuation indent, so a new selector part is
      // indented like the earlier ones.
      if (prev.getNode().getElementType() == OCElementTypes.METHOD_SELECTOR_PART) {
        indent = Indent.getContinuationIndent();
      }
      final ChildAttributes attributes = new ChildAttributes(indent, prev.getAlignment());
      if (attributes != null) {
        return attributes;
      }
    }
    //noinspection ConstantConditions
    throw new IllegalStateException("@NotNull method com/jetbrains/objc/formatting/OCFormattingBlock.getChildAttributes must not return null");
  }

  @Override
  public Spacing getSpacing(Block child1, Block child2) {
    // Spacing is computed only when both neighbours are AST blocks; any other pair gets null.
    if ((child1 instanceof ASTBlock) && (child2 instanceof ASTBlock)) {
      return new OCSpacingProcessor(mySettings, myOCSettings, myNode, child1, child2).getResult();
    }
    return null;
  }

  @Override
  public Indent getIndent() {
    return myIndent;
  }

  @Override
  protected Indent getChildIndent() {
    return myChildIndent;
  }

  @Override
  public boolean isLeaf() {
    // Only nodes that are leaf elements in the tree count as leaves; composite nodes do not, even
    // ones with no children.
    return myNode instanceof LeafElement;
  }

  /**
   * Block used for statements, variable lists or structures and namespaces; it adds rules for
   * braces, control statements and switch bodies.
   */
  private static class OCBlockFormattingBlock extends OCFormattingBlock {
    /**
     * Set to true on a left brace and to false on a right brace while calcChildIndent visits
     * children in order, so children between the braces get the child indent and others get a
     * continuation indent.
     */
    private boolean myInsideBraces;

    public OCBlockFormattingBlock(@Nullable OCFormattingBlock parent,
                                  @NotNull CommonCodeStyleSettings settings, @NotNull OCCodeStyleSettings ocSettings,
                                  @NotNull Project project, @NotNull ASTNode node, Indent indent, Indent childIndent, Wrap wrap,
                                  Alignment alignment) {
      super(parent, settings, ocSettings, project, node, indent, childIndent, wrap, alignment);
    }

    @Override
    protected Indent calcChildIndent(IElementType thisType, ASTNode child, IElementType childType) {
      if (OCFormatterUtil.isLBrace(childType) || OCFormatterUtil.isRBrace(childType)) {
        myInsideBraces = OCFormatterUtil.isLBrace(childType);
        return myBracesIndent;
      }
      else if (child.getTreePrev() == null) {
        return Indent.getNoneIndent();
      }
      else {
        Indent indent = getVisibilityKeywordIndent(child);
        if (indent != null) return indent;
        if (OCFormatterUtil.isStructureOrNamespace(thisType) && childType == OCTokenTypes.IDENTIFIER) {
          return Indent.getNoneIndent();
        }
        else if (OCFormatterUtil.isControlSection(childType)) { // if(){ ~ }
          return Indent.getNoneIndent();
        }
        else if (thisType == OCElementTypes.IF_STATEMENT && childType == OCElementTypes.IF_STATEMENT &&
                 mySettings.SPECIAL_ELSE_IF_TREATMENT) {
          return Indent.getNoneIndent();
        }
        else if (!OCFormatterUtil.isBlock(thisType) && OCFormatterUtil.isKeyword(child) && !OCFormatterUtil.isInsideAnyBraces(child)) {
          return Indent.getNoneIndent();
        }
        else if (OCFormatterUtil.isControlStatement(thisType) &&
                 OCElementTypes.STATEMENTS.contains(childType) &&
                 !OCFormatterUtil.isBlock(childType) &&
                 (OCElementTypes.FOR_STATEMENT != thisType || FormatterUtil.isPrecededBy(child, OCTokenTypes.RPAR))) {
          return myChildIndent;
        }
        else if (OCElementTypes.IF_STATEMENT == thisType &&
                 childType == OCElementTypes.MACRO_CALL &&
                 FormatterUtil
                   .isPrecededBy(child, TokenSet.orSet(TokenSet.create(OCTokenTypes.RPAR), OCElementTypes.STATEMENTS))
          ) {
          return Indent.getNoneIndent();
        }
        else if (OCElementUtil.getElementType(myNode.getTreeParent()) == OCElementTypes.SWITCH_STATEMENT) {
          return getIndentInsideSwitch(OCFormatterUtil.isBlock(childType) || childType == OCElementTypes.CASE_STATEMENT);
        }
        else if (OCFormatterUtil.isBlock(childType)) {
          return OCFormatterUtil.isBlock(thisType) ? myChildIndent : Indent.getNoneIndent();
        }
        else {
          return myInsideBraces ? myChildIndent : Indent.getContinuationIndent();
        }
      }
    }

    /**
     * With INDENT_CASE_FROM_SWITCH on, case labels get the child indent and their content twice
     * INDENT_SIZE (4 becomes 8); with it off, labels stay at none and content gets the child
     * indent.
     */
    private Indent getIndentInsideSwitch(boolean caseIndent) {
      if (mySettings.INDENT_CASE_FROM_SWITCH) {
        return caseIndent ? myChildIndent : getDoubleIndent(mySettings);
      }
      else {
        return caseIndent ? Indent.getNoneIndent() : myChildIndent;
      }
    }

    @Override
    @NotNull
    public ChildAttributes getChildAttributes(int newChildIndex) {
      // Enter handling starts from the default child indent and overrides it based on the type of
      // the sub-block just before the caret.
      Indent indent = myChildIndent;

      // Index zero has no previous sub-block, so it uses the default attributes.
      if (newChildIndex == 0) {
        return super.getChildAttributes(newChildIndex);
      }
      final IElementType prevType = ((ASTBlock)getSubBlocks().get(newChildIndex - 1)).getNode().getElementType();
      if (OCElementUtil.getElementType(myNode.getTreeParent()) == OCElementTypes.SWITCH_STATEMENT) {
        // A new line right after the switch's left brace, a block, a return or a break is treated
        // as a place for a case label.
        boolean isCase = OCFormatterUtil.isLBrace(prevType) ||
                         OCFormatterUtil.isBlock(prevType) ||
                         prevType == OCElementTypes.RETURN_STATEMENT ||
                         prevType == OCElementTypes.BREAK_STATEMENT;
        indent = getIndentInsideSwitch(isCase);
      } else if (myNode.getElementType() == OCElementTypes.DO_WHILE_STATEMENT &&
                 OCElementTypes.STATEMENTS.contains(prevType)) {
        indent = Indent.getNoneIndent();
      } else if (OCFormatterUtil.isRBrace(prevType) || OCFormatterUtil.isBlock(prevType)) {
        indent = Indent.getNoneIndent();
      }

      final ChildAttributes attributes = new ChildAttributes(indent, null);
      if (attributes != null) {
        return attributes;
      }
      //noinspection ConstantConditions
      throw new IllegalStateException("@NotNull method com/jetbrains/objc/formatting/OCFormattingBlock$OCBlockFormattingBlock.getChildAttributes must not return null");
    }
  }
}
