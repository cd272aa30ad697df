/*
 * Builds the formatting model for CSS, either for a whole CSS file or for the given element inside
 * an XML file. createModel reads the project's CSS code-style settings and, when value alignment
 * is on, measures the longest property name. It then wraps a CssRootBlock in a document-based
 * model. Each CssFormatterBlock lazily turns its PSI children into sub-blocks through a visitor,
 * picking a block subclass by element kind. Each subclass then decides the spacing between
 * neighbouring children and the indent and alignment of a newly typed child. Settings and
 * alignments pass from parent blocks down to the blocks they create.
 */
package com.intellij.psi.css.impl.util.editor;

import com.intellij.formatting.ASTBlock;
import com.intellij.formatting.Alignment;
import com.intellij.formatting.Block;
import com.intellij.formatting.ChildAttributes;
import com.intellij.formatting.FormattingDocumentModel;
import com.intellij.formatting.FormattingModel;
import com.intellij.formatting.FormattingModelBuilder;
import com.intellij.formatting.Indent;
import com.intellij.formatting.Spacing;
import com.intellij.formatting.Wrap;
import com.intellij.lang.ASTNode;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiErrorElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileFactory;
import com.intellij.psi.codeStyle.CodeStyleSettings;
import com.intellij.psi.codeStyle.CodeStyleSettingsManager;
import com.intellij.psi.css.CssDeclaration;
import com.intellij.psi.css.CssElement;
import com.intellij.psi.css.CssElementVisitor;
import com.intellij.psi.css.CssImport;
import com.intellij.psi.css.CssRuleset;
import com.intellij.psi.css.CssSelector;
import com.intellij.psi.css.CssString;
import com.intellij.psi.css.codeStyle.CssCodeStyleSettings;
import com.intellij.psi.css.impl.CssElementTypes;
import com.intellij.psi.css.impl.parsing.CssParserExtension;
import com.intellij.psi.css.impl.util.completion.AngleUserLookup;
import com.intellij.psi.css.impl.util.completion.FrequencyUserLookup;
import com.intellij.psi.css.impl.util.completion.LengthUserLookup;
import com.intellij.psi.css.impl.util.completion.MiscUserLookup;
import com.intellij.psi.css.impl.util.completion.TimeUserLookup;
import com.intellij.psi.formatter.DocumentBasedFormattingModel;
import com.intellij.psi.formatter.FormatterUtil;
import com.intellij.psi.impl.source.tree.LeafElement;
import com.intellij.psi.templateLanguages.OuterLanguageElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.xml.XmlFile;
import com.intellij.psi.xml.XmlToken;
import com.intellij.psi.xml.XmlTokenType;
import com.intellij.util.IncorrectOperationException;
import com.intellij.util.LocalTimeCounter;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CssFormattingModelBuilder implements FormattingModelBuilder {
  /**
   * Used only to report a failed PSI replacement when a non-physical file is committed.
   */
  private static final Logger LOG = Logger.getInstance("#com.intellij.psi.css.impl.util.editor.CssFormattingModelBuilder");

  /**
   * Forwards every call to an inner DocumentBasedFormattingModel; the only added behaviour sits in
   * the anonymous subclass's commitChanges.
   */
  static class CssFormattingModel implements FormattingModel {
    private final FormattingModel myModel;

    /**
     * The code style container and file type are taken from the CSS settings and the file, so the
     * document model formats with the same settings that the blocks read.
     */
    public CssFormattingModel(final PsiFile file, final CssCodeStyleSettings settings, final Block rootBlock) {
      this.myModel = new DocumentBasedFormattingModel(rootBlock, file.getProject(), settings.getContainer(), file.getFileType(), file) {
        // for a non-physical file the formatted document text is reparsed and swapped into the file
        @Override
        public void commitChanges() {
          super.commitChanges();
          if (!file.isPhysical()) {
            final Document document = getDocument();
            final FileType fileType = file.getFileType();
            // The name "b." plus the default extension only gives the temporary file the right
            // file type; its text is the document after the base commit, so the reparse sees the
            // formatted result.
            final PsiFile psiFile =
              PsiFileFactory.getInstance(file.getProject())
                .createFileFromText("b." + fileType.getDefaultExtension(), fileType, document.getText(),
                                    LocalTimeCounter.currentTime(), false, false);
            try {
              // Swaps the old top node for the reparsed one. A failure is logged rather than
              // thrown, so the formatting call itself still returns normally.
              file.getFirstChild().replace(psiFile.getFirstChild());
            }
            catch (IncorrectOperationException e) {
              LOG.error(e);
            }
          }
        }
      };
    }

    public void commitChanges() {
      myModel.commitChanges();
    }

    @NotNull
    public Block getRootBlock() {
      return this.myModel.getRootBlock();
    }

    @NotNull
    public FormattingDocumentModel getDocumentModel() {
      return this.myModel.getDocumentModel();
    }

    public TextRange replaceWhiteSpace(final TextRange textRange, final String whiteSpace) {
      return this.myModel.replaceWhiteSpace(textRange, whiteSpace);
    }

    public TextRange shiftIndentInsideRange(TextRange textRange, int indent) {
      return this.myModel.shiftIndentInsideRange(textRange, indent);
    }
  }

  /**
   * A block with no children, so the formatter treats its whole node text as one unit. Selectors,
   * strings, expressions, charset rules and single tokens are built this way and keep their inner
   * text as written.
   */
  static class CssSimpleBlock extends CssFormatterBlock {
    private static final List<Block> ourEmptyBlockList = new ArrayList<Block>(0);

    CssSimpleBlock(ASTNode node, final CssCodeStyleSettings settings, Indent indent, int maxPropertyLength) {
      this(node, settings, indent, maxPropertyLength, null);
    }

    CssSimpleBlock(ASTNode node, CssCodeStyleSettings settings, Indent indent, int maxPropertyLength, Alignment alignment) {
      super(node, settings, indent, maxPropertyLength, alignment, null);
    }

    /**
     * With no children there is never a pair to space, so null is returned unconditionally.
     */
    @Nullable
    public Spacing getSpacing(Block child1, Block child2) {
      return null;
    }

    /**
     * All instances return the same static empty list.
     */
    @NotNull
    public List<Block> getSubBlocks() {
      return ourEmptyBlockList;
    }

    @NotNull
    public ChildAttributes getChildAttributes(int newChildIndex) {
      return new ChildAttributes(Indent.getNoneIndent(), null);
    }

    @Override
    public String toString() {
      return myNode.getText();
    }
  }

  /**
   * Formats a declaration, an import or, through its subclass, a term list. The spacing rules are
   * tested in order, and the first one that matches wins.
   */
  static class CssPropertyBlock extends CssFormatterBlock {
    /**
     * The declaration's property name length, or -1 for imports and term lists. Only a value other
     * than -1 turns on the colon rule for VALUE_ALIGNMENT 1.
     */
    private final int myNameLength;

    CssPropertyBlock(ASTNode node, CssCodeStyleSettings settings, Indent indent, int maxPropertyLength, int nameLength,
                     Alignment alignment, Alignment childAlignment) {
      super(node, settings, indent, maxPropertyLength, alignment, childAlignment);
      this.myNameLength = nameLength;
    }

    /**
     * Returns null for any child that is not a CssFormatterBlock, such as a LeafBlock, which
     * leaves that pair's spacing to the formatter's default.
     */
    @Nullable
    public Spacing getSpacing(final Block child1, final Block child2) {
      if (!(child1 instanceof CssFormatterBlock) || !(child2 instanceof CssFormatterBlock)) {
        return null;
      }
      final CssFormatterBlock b1 = (CssFormatterBlock)child1;
      final CssFormatterBlock b2 = (CssFormatterBlock)child2;
      final CssCodeStyleSettings settings = getSettings();
      // This check must come before the general no-space-before-colon rule further down. For
      // example, with VALUE_ALIGNMENT 1, "color:red" becomes "color :" plus value, because exactly
      // one space goes before the colon, which is then aligned across sibling declarations.
      if (settings.VALUE_ALIGNMENT == 1 &&
          b2.myType == CssElementTypes.CSS_COLON) {
        if (this.myNameLength != -1) {
          return Spacing.createSpacing(1, 1, 0, false, 0);
        }
      }
      if (settings.VALUE_ALIGNMENT == 2 &&
          b1.myType == CssElementTypes.CSS_COLON &&
          this.myNameLength != -1) {
      }
      // Nothing follows a minus, an opening parenthesis or an asterisk, and nothing follows a plus
      // when a number comes next, so signed values such as "-1" and "+2" stay joined.
      if (b1.myType == CssElementTypes.CSS_MINUS ||
          b1.myType == CssElementTypes.CSS_LPAREN ||
          b1.myType == CssElementTypes.CSS_ASTERISK ||
          (b1.myType == CssElementTypes.CSS_PLUS && b2.myType == CssElementTypes.CSS_NUMBER)) {
        return Spacing.createSpacing(0, 0, 0, false, 0);
      }
      // Because && binds tighter than ||, the last term only applies when a number or comment
      // start is followed by an identifier that passes one of the five suffix checks. It keeps
      // such an identifier attached to the number before it.
      if (b2.myType == CssElementTypes.CSS_COLON ||
          b2.myType == CssElementTypes.CSS_LPAREN ||
          b2.myType == CssElementTypes.CSS_RPAREN ||
          b2.myType == CssElementTypes.CSS_SEMICOLON ||
          b2.myType == CssElementTypes.CSS_COMMA ||
          b2.myType == CssElementTypes.CSS_PERCENT ||
          (b1.myType == CssElementTypes.CSS_NUMBER || b1.myType == XmlTokenType.XML_COMMENT_START) &&
          b2.myType == CssElementTypes.CSS_IDENT &&
          (LengthUserLookup.isLengthSuffix(b2.myNode.getText()) ||
           MiscUserLookup.isMiscSuffix(b2.myNode.getText()) ||
           AngleUserLookup.isAngleSuffix(b2.myNode.getText()) ||
           FrequencyUserLookup.isFrequencySuffix(b2.myNode.getText()) ||
           TimeUserLookup.isTimeSuffix(b2.myNode.getText()))) {
        return Spacing.createSpacing(0, 0, 0, false, 0);
      }
      // Reached only when no earlier rule matched. With SPACE_AFTER_COLON set, "a:b" gets one
      // space after the colon; otherwise the value follows it directly.
      if (b1.myType == CssElementTypes.CSS_COLON) {
        return settings.SPACE_AFTER_COLON ? Spacing.createSpacing(1, 1, 0, false, 0) : Spacing.createSpacing(0, 0, 0, false, 0);
      }
      return Spacing.createSpacing(1, 1, 0, false, 0);
    }

    @NotNull
    public ChildAttributes getChildAttributes(int newChildIndex) {
      return new ChildAttributes(Indent.getNoneIndent(), null);
    }
  }

  /**
   * Formats a selector ruleset. Its children include the selector blocks, the braces, the
   * semicolons, the comments and the declarations.
   */
  static class CssRulesetBlock extends CssFormatterBlock {
    CssRulesetBlock(ASTNode node, CssCodeStyleSettings settings, Indent indent, int maxPropertyLength, Alignment alignment) {
      super(node, settings, indent, maxPropertyLength, alignment, null);
    }

    @Nullable
    public Spacing getSpacing(final Block child1, final Block child2) {
      if (!(child1 instanceof CssFormatterBlock) || !(child2 instanceof CssFormatterBlock)) {
        return null;
      }
      final CssFormatterBlock b1 = (CssFormatterBlock)child1;
      final CssFormatterBlock b2 = (CssFormatterBlock)child2;
      // Semicolons and commas always attach to the previous child, before any line-break rule is
      // tried.
      if (b2.myType == CssElementTypes.CSS_SEMICOLON || b2.myType == CssElementTypes.CSS_COMMA) {
        return Spacing.createSpacing(0, 0, 0, false, 0);
      }
      // Reads as: after "{"; after ";" unless the next child is a single-line comment; after a
      // comment; or before "}". So a one-line comment that follows a semicolon skips this branch
      // and stays on the declaration's line through the CSS_COMMENT rule below.
      if (b1.myType == CssElementTypes.CSS_LBRACE ||
          b1.myType == CssElementTypes.CSS_SEMICOLON &&
          (b2.myType != CssElementTypes.CSS_COMMENT || b2.myNode.getText().indexOf('\n') != -1)
          ||
          b1.myType == CssElementTypes.CSS_COMMENT || b2.myType == CssElementTypes.CSS_RBRACE) {
        // With KEEP_SINGLE_LINE_BLOCKS, one space is enough and existing line breaks are kept, so
        // "a { b: c }" can stay on one line. Otherwise every such pair starts a new line and keeps
        // at most one blank line.
        if (this.getSettings().KEEP_SINGLE_LINE_BLOCKS) {
          return Spacing.createSpacing(1, 1, 0, true, 0);
        }
        return Spacing.createSpacing(2, 2, 1, true, 1);
      }
      // After a comma in a selector list, one space is used, and a line break already there is
      // kept.
      if (b1.myType == CssElementTypes.CSS_COMMA) {
        return Spacing.createSpacing(1, 1, 0, true, 0);
      }
      if (b2.myType == CssElementTypes.CSS_LBRACE) {
        return this.getSpacingBeforeLBrace();
      }
      // XML-style comment tokens are joined directly to the previous child.
      if (b2.myType == XmlTokenType.XML_COMMENT_CHARACTERS || b2.myType == XmlTokenType.XML_COMMENT_START) {
        return Spacing.createSpacing(0, 0, 0, false, 0);
      }
      // Reached for a single-line comment right after a semicolon. It puts one space before the
      // comment, keeps an existing line break and keeps at most one blank line.
      if (b2.myType == CssElementTypes.CSS_COMMENT) {
        return Spacing.createSpacing(1, 1, 0, true, 1);
      }
      return Spacing.createSpacing(1, 1, 0, false, 0);
    }

    @NotNull
    public ChildAttributes getChildAttributes(int newChildIndex) {
      // Looks at the block just before the insertion point; with no such block, no indent is used.
      if (newChildIndex == 0) {
        return new ChildAttributes(Indent.getNoneIndent(), null);
      }
      // Each sub-block is a CssFormatterBlock or a LeafBlock, and both implement ASTBlock, so this
      // cast holds for any child built by getSubBlocks.
      final Block prevBlock = this.getSubBlocks().get(newChildIndex - 1);
      final PsiElement element = ((ASTBlock)prevBlock).getNode().getPsi();
      Indent indent = Indent.getNoneIndent();
      // A new child indents after any token other than a comma. After a comma, which appears only
      // in a selector list, the next selector stays at the left.
      if (element instanceof XmlToken && ((XmlToken)element).getTokenType() != CssElementTypes.CSS_COMMA) {
        indent = Indent.getNormalIndent();
      }
      return new ChildAttributes(indent, null);
    }
  }

  /**
   * Inherits all of the media block's spacing and indent rules, but its at-keyword rule checks
   * CSS_BAD_AT_RULE instead of the media symbol.
   */
  static class CssBadAtRuleBlock extends CssMediaBlock {
    CssBadAtRuleBlock(ASTNode node, final CssCodeStyleSettings settings, Indent indent, int maxPropertyLength) {
      super(node, settings, indent, maxPropertyLength);
    }

    protected IElementType getAtKeywordElementType() {
      return CssElementTypes.CSS_BAD_AT_RULE;
    }
  }

  static class CssFontFaceBlock extends CssFormatterBlock {
    CssFontFaceBlock(ASTNode node, CssCodeStyleSettings settings, Indent indent, int maxPropertyLength) {
      super(node, settings, indent, maxPropertyLength);
    }

    public boolean shouldIndentContent() {
      return true;
    }

    /**
     * Pairs that match no rule return null, so their spacing is left to the formatter. After a
     * semicolon a declaration starts a new line, and the line after "{" and the line before "}"
     * are treated the same way.
     */
    public Spacing getSpacing(final Block child1, final Block child2) {
      if (!(child1 instanceof CssFormatterBlock) || !(child2 instanceof CssFormatterBlock)) {
        return null;
      }
      final CssFormatterBlock b1 = (CssFormatterBlock)child1;
      final CssFormatterBlock b2 = (CssFormatterBlock)child2;
      if (b2.myType == CssElementTypes.CSS_LBRACE) {
        return this.getSpacingBeforeLBrace();
      }
      if (b1.myType == CssElementTypes.CSS_FONTFACE_SYM) {
        return Spacing.createSpacing(1, 1, 0, false, 0);
      }
      if (b1.myType == CssElementTypes.CSS_LBRACE) {
        return Spacing.createSpacing(2, 2, 1, true, 1);
      }
      if (b2.myType == CssElementTypes.CSS_RBRACE) {
        return Spacing.createSpacing(2, 2, 1, true, 1);
      }
      // Only a declaration after a semicolon is forced onto a new line; any other pair after a
      // semicolon falls through to null.
      if (b2.myType == CssElementTypes.CSS_DECLARATION && b1.myType == CssElementTypes.CSS_SEMICOLON) {
        return Spacing.createSpacing(2, 2, 1, true, 1);
      }
      return null;
    }

    @NotNull
    public ChildAttributes getChildAttributes(int newChildIndex) {
      return new ChildAttributes(Indent.getNormalIndent(), null);
    }
  }

  static class CssPageBlock extends CssMediaBlock {
    CssPageBlock(ASTNode node, final CssCodeStyleSettings settings, Indent indent, int maxPropertyLength) {
      super(node, settings, indent, maxPropertyLength);
    }

    public boolean shouldIndentContent() {
      return true;
    }

    protected IElementType getAtKeywordElementType() {
      return CssElementTypes.CSS_PAGE_SYM;
    }

    /**
     * Unlike the media block's rules, the at-keyword test uses CSS_PAGE_SYM directly, and pairs
     * that match no rule return null.
     */
    public Spacing getSpacing(final Block child1, final Block child2) {
      if (!(child1 instanceof CssFormatterBlock) || !(child2 instanceof CssFormatterBlock)) {
        return null;
      }
      final CssFormatterBlock b1 = (CssFormatterBlock)child1;
      final CssFormatterBlock b2 = (CssFormatterBlock)child2;
      if (b1.myType == CssElementTypes.CSS_PAGE_SYM) {
        return Spacing.createSpacing(1, 1, 0, false, 0);
      }
      // Joins a colon to the identifier after it, so a page pseudo-class such as ":first" is
      // written without a gap.
      if (b1.myType == CssElementTypes.CSS_COLON && b2.myType == CssElementTypes.CSS_IDENT) {
        return Spacing.createSpacing(0, 0, 0, false, 0);
      }
      if (b2.myType == CssElementTypes.CSS_LBRACE) {
        return this.getSpacingBeforeLBrace();
      }
      if (b1.myType == CssElementTypes.CSS_LBRACE) {
        return Spacing.createSpacing(2, 2, 1, true, 1);
      }
      if (b2.myType == CssElementTypes.CSS_RBRACE) {
        return Spacing.createSpacing(2, 2, 1, true, 1);
      }
      if (b2.myType == CssElementTypes.CSS_DECLARATION && b1.myType == CssElementTypes.CSS_SEMICOLON) {
        return Spacing.createSpacing(2, 2, 1, true, 1);
      }
      return null;
    }

    @NotNull
    public ChildAttributes getChildAttributes(int newChildIndex) {
      return new ChildAttributes(Indent.getNormalIndent(), null);
    }
  }

  static class CssMediaBlock extends CssFormatterBlock {
    CssMediaBlock(final ASTNode node, final CssCodeStyleSettings settings, final Indent indent, final int maxPropertyLength) {
      super(node, settings, indent, maxPropertyLength);
    }

    public boolean shouldIndentContent() {
      return true;
    }

    /**
     * Overridden by subclasses so that the "one space after the at-keyword" rule in getSpacing
     * matches their own keyword token.
     */
    protected IElementType getAtKeywordElementType() {
      return CssElementTypes.CSS_MEDIA_SYM;
    }

    @Nullable
    public Spacing getSpacing(final Block child1, final Block child2) {
      if (!(child1 instanceof CssFormatterBlock) || !(child2 instanceof CssFormatterBlock)) {
        return null;
      }
      final CssFormatterBlock b1 = (CssFormatterBlock)child1;
      final CssFormatterBlock b2 = (CssFormatterBlock)child2;
      // The brace rule comes first, so "@media screen{" gets the configured placement before any
      // other rule is checked.
      if (b2.myType == CssElementTypes.CSS_LBRACE) {
        return this.getSpacingBeforeLBrace();
      }
      if (b1.myType == this.getAtKeywordElementType()) {
        return Spacing.createSpacing(1, 1, 0, false, 0);
      }
      if (b1.myType == CssElementTypes.CSS_COMMA && b2.myType == CssElementTypes.CSS_IDENT) {
        return Spacing.createSpacing(1, 1, 0, false, 0);
      }
      if (b1.myType == CssElementTypes.CSS_LBRACE) {
        return Spacing.createSpacing(2, 2, 1, true, 1);
      }
      if (b2.myType == CssElementTypes.CSS_RBRACE) {
        return Spacing.createSpacing(2, 2, 1, true, 1);
      }
      // After a nested ruleset or page block, BLANK_LINES_BETWEEN_BLOCKS + 1 line feeds are
      // required. For example, a setting of 1 gives 2 line feeds, which means one blank line
      // between blocks.
      if (b1.myType == CssElementTypes.CSS_RULESET ||
          b1.myType == CssElementTypes.CSS_PAGE) {
        final int lfs = this.getSettings().BLANK_LINES_BETWEEN_BLOCKS + 1;
        return Spacing.createSpacing(2, 2, lfs, true, 1);
      }
      return null;
    }

    /**
     * A new child is always indented one level. When it follows a ruleset, it also takes that
     * ruleset's alignment, so it lines up with the ruleset.
     */
    @NotNull
    public ChildAttributes getChildAttributes(final int newChildIndex) {
      if (newChildIndex != 0) {
        final Block prevBlock = this.getSubBlocks().get(newChildIndex - 1);
        if (prevBlock instanceof CssRulesetBlock) {
          return new ChildAttributes(Indent.getNormalIndent(), prevBlock.getAlignment());
        }
      }
      return new ChildAttributes(Indent.getNormalIndent(), null);
    }
  }

  /**
   * Formats a declaration's value. The name length is always -1, so the parent class's
   * VALUE_ALIGNMENT 1 colon rule never fires here. The block's own alignment comes from the
   * declaration's child alignment in mode 2.
   */
  static class CssTermListBlock extends CssPropertyBlock {
    CssTermListBlock(ASTNode node, CssCodeStyleSettings settings, Indent indent, int maxPropertyLength, int nameLength, Alignment alignment) {
      super(node, settings, indent, maxPropertyLength, nameLength, alignment, null);
    }

    public Spacing getSpacing(final Block child1, final Block child2) {
      if (!(child1 instanceof CssFormatterBlock) || !(child2 instanceof CssFormatterBlock)) {
        return null;
      }
      final CssFormatterBlock b1 = (CssFormatterBlock)child1;
      final CssFormatterBlock b2 = (CssFormatterBlock)child2;
      // Colons and periods inside a value, as in a function argument or a number split into
      // tokens, are written with no space around them.
      if (b1.myType == CssElementTypes.CSS_COLON || b2.myType == CssElementTypes.CSS_COLON || b1.myType == CssElementTypes.CSS_PERIOD ||
          b2.myType == CssElementTypes.CSS_PERIOD) {
        return Spacing.createSpacing(0, 0, 0, false, 0);
      }
      // Text on either side of a slash, or next to template-language text, is left exactly as
      // written. Every other pair uses the declaration rules.
      if (b1.myType == CssElementTypes.CSS_SLASH || b2.myType == CssElementTypes.CSS_SLASH || b1.myNode instanceof OuterLanguageElement ||
          b2.myNode instanceof OuterLanguageElement) return Spacing.getReadOnlySpacing();
      return super.getSpacing(child1, child2);
    }
  }

  static class ImportListBlock extends CssFormatterBlock {
    ImportListBlock(final ASTNode node, final CssCodeStyleSettings settings, final int maxPropertyLength) {
      super(node, settings, Indent.getNoneIndent(), maxPropertyLength);
    }

    @Nullable
    public Spacing getSpacing(final Block child1, final Block child2) {
      // Every pair of children is one space apart on a new line. Existing line breaks are not kept
      // and blank lines are removed, so each import ends up on its own line.
      return Spacing.createSpacing(1, 1, 1, false, 0);
    }

    @NotNull
    public ChildAttributes getChildAttributes(final int newChildIndex) {
      return new ChildAttributes(Indent.getNoneIndent(), null);
    }
  }

  static class CssRootBlock extends CssFormatterBlock {
    CssRootBlock(ASTNode node, final CssCodeStyleSettings settings, final int maxPropertyLength) {
      super(node, settings, null, maxPropertyLength);
    }

    @Nullable
    public Spacing getSpacing(final Block child1, final Block child2) {
      if (child1 instanceof ASTBlock && child2 instanceof ASTBlock) {
        final ASTNode leftNode = ((ASTBlock) child1).getNode();
        final IElementType left = leftNode.getElementType();
        final IElementType right = ((ASTBlock) child2).getNode().getElementType();
        final ASTNode parent = leftNode.getTreeParent();

        // A bad at-rule that the parser marked with this user-data flag is given a single space
        // while existing line breaks are kept, so it is not forced onto a line of its own.
        if (left == CssElementTypes.CSS_BAD_AT_RULE && Boolean.TRUE.equals(leftNode.getUserData(CssParserExtension.DO_NOT_MOVE_AT_RULE_TO_SEPARATE_LINE))) {
          return Spacing.createSpacing(1, 1, 0, true, 1);
        }

        IElementType parentType = null;
        if (parent != null) {
          parentType = parent.getElementType();
        }

        // These rules apply when the left child is a token whose parent is a namespace rule, that
        // is, when the rule's tokens were flattened into root sub-blocks. The namespace keyword
        // starts a line, a single space goes around the prefix and before the URI string, and no
        // space goes before ";".
        if (parentType == CssElementTypes.CSS_NAMESPACE) {
          if (right == CssElementTypes.CSS_NAMESPACE_SYM) return Spacing.createSpacing(0, 0, 1, true, 1);
          if (left == CssElementTypes.CSS_IDENT || right == CssElementTypes.CSS_IDENT || right == CssElementTypes.CSS_STRING) {
            return Spacing.createSpacing(1, 1, 0, true, 0);
          }
          if (right == CssElementTypes.CSS_SEMICOLON) return Spacing.createSpacing(0, 0, 0, false, 0);
        }
      }
      // Children that are neither a simple block nor a property block get
      // BLANK_LINES_BETWEEN_BLOCKS + 1 line feeds after them. For example, a setting of 2 gives 3
      // line feeds between two rulesets, while simple or property blocks need just 1.
      final int lfs = child1 instanceof CssSimpleBlock || child1 instanceof CssPropertyBlock ? 1 : this.getSettings().
        BLANK_LINES_BETWEEN_BLOCKS + 1;
      return Spacing.createSpacing(2, 2, lfs, true, 1);
    }

    /**
     * Top-level content is never indented. A new child after a ruleset takes that ruleset's
     * alignment.
     */
    @NotNull
    public ChildAttributes getChildAttributes(final int newChildIndex) {
      if (newChildIndex != 0) {
        final Block prevBlock = this.getSubBlocks().get(newChildIndex - 1);
        if (prevBlock instanceof CssRulesetBlock) {
          return new ChildAttributes(Indent.getNoneIndent(), prevBlock.getAlignment());
        }
      }
      return new ChildAttributes(Indent.getNoneIndent(), null);
    }
  }

  /**
   * The base of all CSS blocks. It holds the node, the settings, the indent and the alignments,
   * and it builds its sub-blocks once, on first request.
   */
  abstract static class CssFormatterBlock implements ASTBlock {
    protected ASTNode myNode;
    private final CssCodeStyleSettings mySettings;
    private Alignment myAlignment;
    /**
     * The alignment that this block's colon tokens (VALUE_ALIGNMENT 1) or term list
     * (VALUE_ALIGNMENT 2) are built with. Declaration and import blocks get the alignment their
     * parent created for all its children, so these line up across sibling declarations.
     */
    private Alignment myChildAlignment;
    Indent myIndent;
    private Wrap myWrap;
    private List<Block> mySubBlocks;
    /**
     * The node's element type, cached at construction. The spacing rules of the parent block
     * compare it with token types.
     */
    protected IElementType myType;
    /**
     * Set from the longest property name found by createModel, and passed unchanged to every block
     * that is created.
     */
    protected int myMaxPropertyLength;

    CssFormatterBlock(ASTNode node, CssCodeStyleSettings settings, Indent indent, int maxPropertyLength, Alignment alignment, Alignment childAlignment) {
      this.myNode = node;
      this.mySettings = settings;
      this.myIndent = indent;
      this.myMaxPropertyLength = maxPropertyLength;
      this.myType = this.myNode.getElementType();
      this.myAlignment = alignment;
      this.myChildAlignment = childAlignment;
    }

    CssFormatterBlock(ASTNode node, CssCodeStyleSettings settings, Indent indent, int maxPropertyLength) {
      this(node, settings, indent, maxPropertyLength, null, null);
    }

    public CssCodeStyleSettings getSettings() {
      return this.mySettings;
    }

    public String toString() {
      return this.myNode != null ? this.myNode.getText() : super.toString();
    }

    public boolean shouldIndentContent() {
      return false;
    }

    @NotNull
    public TextRange getTextRange() {
      return this.myNode.getTextRange();
    }

    public ASTNode getNode() {
      return this.myNode;
    }

    @NotNull
    public List<Block> getSubBlocks() {
      // The visitor runs only on the first call, and later calls return the cached list. The tree
      // must not change between calls for the blocks to match the text.
      if (this.mySubBlocks == null) {
        mySubBlocks = new ArrayList<Block>(0);
        // In either value alignment mode, one alignment is created per getSubBlocks call. It is
        // then handed to every declaration and import child of this block, which makes them line
        // up together.
        final Alignment alignment =
          mySettings.VALUE_ALIGNMENT == 2 ||
          mySettings.VALUE_ALIGNMENT == 1
            ? Alignment.createAlignment(true)
            : null;
        this.myNode.getPsi().acceptChildren(
          new CssElementVisitor() {
            // Tracks rulesets within this one build. The first ruleset gets no alignment, and each
            // later ruleset gets a new alignment of its own.
            private boolean mySeenRuleset;

            @Override
            public void visitCssString(final CssString cssStringElement) {
              CssFormatterBlock.this.mySubBlocks.add(new CssSimpleBlock(cssStringElement.getNode(), CssFormatterBlock.this.mySettings,
                                                                        Indent.getNoneIndent(),
                                                                        CssFormatterBlock.this.myMaxPropertyLength));
            }

            @Override
            public void visitCssImport(final CssImport cssImport) {
              CssFormatterBlock.this.mySubBlocks.add(new CssPropertyBlock(cssImport.getNode(), CssFormatterBlock.this.mySettings,
                                                                          Indent.getNoneIndent(),
                                                                          CssFormatterBlock.this.myMaxPropertyLength, -1, null,
                                                                          alignment));
            }

            // Each CSS token becomes a simple block. A colon token is given this block's child
            // alignment in VALUE_ALIGNMENT 1, so that colons line up.
            public void visitXmlToken(final XmlToken xmlToken) {
              Indent indent = CssFormatterBlock.this.getTokenIndent(xmlToken);
              CssFormatterBlock.this.mySubBlocks.add(
                new CssSimpleBlock(
                  xmlToken.getNode(), CssFormatterBlock.this.mySettings, indent, CssFormatterBlock.this.myMaxPropertyLength,
                  CssFormatterBlock.this.mySettings.VALUE_ALIGNMENT == 1 &&
                  xmlToken.getTokenType() == CssElementTypes.CSS_COLON
                    ? CssFormatterBlock.this.myChildAlignment
                    : null));
            }

            @Override
            public void visitCssRuleset(final CssRuleset ruleset) {
              // Rulesets are indented only inside blocks whose shouldIndentContent is true, which
              // are the media, page and font-face blocks. Rulesets under the root or under other
              // blocks get no indent.
              final Indent indent = CssFormatterBlock.this.shouldIndentContent() ? Indent.getNormalIndent() : Indent.getNoneIndent();
              CssFormatterBlock.this.mySubBlocks.add(new CssRulesetBlock(ruleset.getNode(), CssFormatterBlock.this.mySettings, indent,
                                                                         CssFormatterBlock.this.myMaxPropertyLength,
                                                                         mySeenRuleset ? Alignment.createAlignment() : null));
              mySeenRuleset = true;
            }

            @Override
            public void visitCssSelector(final CssSelector cssSelector) {
              // Only the selector's direct children are checked. If one is template-language text,
              // each child becomes its own block so the formatter can work around it. Otherwise
              // the selector stays one block.
              PsiElement start = cssSelector.getFirstChild();

              boolean containsOuterLanguageElements = false;
              for (PsiElement child = start; child != null; child = child.getNextSibling()) {
                if (child instanceof OuterLanguageElement) {
                  containsOuterLanguageElements = true;
                  break;
                }
              }
              if (containsOuterLanguageElements) {
                cssSelector.acceptChildren(this);
              }
              else {
                CssFormatterBlock.this.mySubBlocks.add(new CssSimpleBlock(cssSelector.getNode(), CssFormatterBlock.this.mySettings,
                                                                          Indent.getNoneIndent(),
                                                                          CssFormatterBlock.this.myMaxPropertyLength));
              }
            }

            public void visitCssTermList(final PsiElement termList) {
              // The flag ends up true if any child is an error element, or if the term list has no
              // children. In that case the children are visited one by one; otherwise the whole
              // value becomes a single term list block.
              boolean invalidTermOnly = true;

              for (PsiElement child = termList.getFirstChild(); child != null; child = child.getNextSibling()) {
                invalidTermOnly = child instanceof PsiErrorElement;
                if (invalidTermOnly) break;
              }
              if (invalidTermOnly) {
                termList.acceptChildren(this);
              }
              else {
                CssFormatterBlock.this.mySubBlocks.add(new CssTermListBlock(termList.getNode(),
                                                                            CssFormatterBlock.this.mySettings,
                                                                            Indent.getNormalIndent(),
                                                                            CssFormatterBlock.this.myMaxPropertyLength, -1,
                                                                            CssFormatterBlock.this.mySettings.VALUE_ALIGNMENT == 2
                                                                              ? CssFormatterBlock.this.myChildAlignment
                                                                              : null));
              }
            }

            // The property name length allows the single-space-before-colon rule. The shared
            // alignment becomes the declaration's child alignment, so its colon or value lines up
            // with those of its siblings.
            @Override
            public void visitCssDeclaration(CssDeclaration declaration) {
              CssFormatterBlock.this.mySubBlocks.add(new CssPropertyBlock(declaration.getNode(), CssFormatterBlock.this.mySettings,
                                                                          Indent.getNormalIndent(),
                                                                          CssFormatterBlock.this.myMaxPropertyLength,
                                                                          declaration.getPropertyName().length(), null, alignment));
            }

            private void visitMediaGroup(final PsiElement mediaGroup) {
              final Indent indent = CssFormatterBlock.this.shouldIndentContent() ? Indent.getNormalIndent() : Indent.getNoneIndent();
              CssFormatterBlock.this.mySubBlocks.add(new CssMediaBlock(mediaGroup.getNode(), CssFormatterBlock.this.mySettings, indent,
                                                                       CssFormatterBlock.this.myMaxPropertyLength));
            }

            private void visitPageDeclaration(final PsiElement pageDeclaration) {
              final Indent indent = CssFormatterBlock.this.shouldIndentContent() ? Indent.getNormalIndent() : Indent.getNoneIndent();
              CssFormatterBlock.this.mySubBlocks.add(new CssPageBlock(pageDeclaration.getNode(), CssFormatterBlock.this.mySettings, indent,
                                                                      CssFormatterBlock.this.myMaxPropertyLength));
            }

            private void visitCssImportList(@NotNull final PsiElement importList) {
              CssFormatterBlock.this.mySubBlocks.add(new ImportListBlock(importList.getNode(), CssFormatterBlock.this.mySettings,
                                                                         CssFormatterBlock.this.myMaxPropertyLength));
            }

            private void visitBadAtRule(@NotNull final PsiElement badAtRule) {
              CssFormatterBlock.this.mySubBlocks.add(new CssSimpleBlock(badAtRule.getNode(), CssFormatterBlock.this.mySettings,
                                                                        Indent.getNoneIndent(), CssFormatterBlock.this.myMaxPropertyLength));
            }

            private void visitCssExpression(@NotNull final PsiElement cssExpression) {
              CssFormatterBlock.this.mySubBlocks.add(new CssSimpleBlock(cssExpression.getNode(), CssFormatterBlock.this.mySettings,
                                                                        Indent.getNoneIndent(), CssFormatterBlock.this.myMaxPropertyLength));
            }


            private void visitCssFontFace(@NotNull final PsiElement fontFaceElement) {
              final Indent indent = CssFormatterBlock.this.shouldIndentContent() ? Indent.getNormalIndent() : Indent.getNoneIndent();
              CssFormatterBlock.this.mySubBlocks.add(new CssFontFaceBlock(fontFaceElement.getNode(), CssFormatterBlock.this.mySettings,
                                                                          indent, CssFormatterBlock.this.myMaxPropertyLength));
            }

            private void visitCharset(@NotNull final PsiElement charset) {
              CssFormatterBlock.this.mySubBlocks.add(new CssSimpleBlock(charset.getNode(), CssFormatterBlock.this.mySettings,
                                                                        Indent.getNoneIndent(), CssFormatterBlock.this.myMaxPropertyLength));
            }

            // Elements dispatched here add no block.
            public void visitComment(final PsiComment comment) {
            }

            // CSS elements are sent to a handler by their element type, and unrecognised CSS
            // elements are entered recursively. Non-CSS elements become leaf blocks with a normal
            // indent, but whitespace-only ones are skipped. Template text and bad characters
            // become simple blocks with no indent.
            public void visitElement(final PsiElement element) {
              if (element instanceof CssElement) {
                final ASTNode elNode = element.getNode();
                if (elNode != null && CssElementTypes.CSS_MEDIA == elNode.getElementType()) {
                  this.visitMediaGroup(element); 
                } else if (elNode != null && CssElementTypes.CSS_PAGE == elNode.getElementType()) {
                  this.visitPageDeclaration(element);
                } else if (elNode != null && CssElementTypes.CSS_IMPORT_LIST == elNode.getElementType()) {
                  this.visitCssImportList(element);
                } else if (elNode != null && CssElementTypes.CSS_BAD_AT_RULE == elNode.getElementType()) {
                  this.visitBadAtRule(element);
                } else if (elNode != null && CssElementTypes.CSS_TERM_LIST == elNode.getElementType()) {
                  this.visitCssTermList(element);
                } else if (elNode != null && CssElementTypes.CSS_EXPRESSION == elNode.getElementType()) {
                  this.visitCssExpression(element);
                } else if (elNode != null && CssElementTypes.CSS_FONTFACE == elNode.getElementType()) {
                  this.visitCssFontFace(element);
                } else if (elNode != null && CssElementTypes.CSS_CHARSET == elNode.getElementType()) {
                  this.visitCharset(element);
                }
                else {
                  element.acceptChildren(this);
                }
              }
              else if (!(element instanceof OuterLanguageElement) && (element.getNode() == null ||
                        element.getNode().getElementType() != CssElementTypes.CSS_BAD_CHARACTER)) {
                // A node that holds only whitespace gets no block, so gaps stay under the control
                // of the spacing rules.
                final ASTNode node = element.getNode();
                if (!FormatterUtil.containsWhiteSpacesOnly(node)) {
                  final Indent indent = Indent.getNormalIndent();
                  CssFormatterBlock.this.mySubBlocks.add(new LeafBlock(node, indent));
                }
              }
              else {
                // Template-language text and bad characters keep their text as it is, and no
                // indent is applied to them.
                final ASTNode node = element.getNode();
                CssFormatterBlock.this.mySubBlocks.add(new CssSimpleBlock(node, CssFormatterBlock.this.mySettings, Indent.getNoneIndent(),
                                                                          CssFormatterBlock.this.myMaxPropertyLength));
              }
            }
          }
        );
      }
      return this.mySubBlocks;
    }

    /**
     * Colons get the child alignment only in VALUE_ALIGNMENT 1. Each call for a closing brace
     * returns a newly created alignment, and every other token type gets null.
     */
    @Nullable
    private Alignment getAlignmentForToken(IElementType tokenType) {
      if (tokenType == CssElementTypes.CSS_COLON) {
        if (this.mySettings.VALUE_ALIGNMENT == 1) {
          return this.myChildAlignment;
        }
      }
      else if (tokenType == CssElementTypes.CSS_RBRACE) {
        return Alignment.createAlignment();
      }
      return null;
    }

    /**
     * Comments inside any block other than the file's own block are indented. A closing brace is
     * indented only when ALIGN_CLOSING_BRACE_WITH_PROPERTIES is set, which puts it at the level of
     * the declarations.
     */
    private Indent getTokenIndent(XmlToken xmlToken) {
      if (xmlToken.getTokenType() == CssElementTypes.CSS_COMMENT && this.myType != CssElementTypes.CSS_FILE) {
        return Indent.getNormalIndent();
      }
      else if (xmlToken.getTokenType() == CssElementTypes.CSS_RBRACE && this.getSettings().ALIGN_CLOSING_BRACE_WITH_PROPERTIES) {
        return Indent.getNormalIndent();
      }
      return Indent.getNoneIndent();
    }

    /**
     * For example, with BRACE_PLACEMENT 1 and SPACE_BEFORE_OPENING_BRACE on, this asks for one
     * line feed and one space. With BRACE_PLACEMENT 0 and the space option off, the "{" joins the
     * selector directly. Existing line breaks are not kept.
     */
    protected Spacing getSpacingBeforeLBrace() {
      final CssCodeStyleSettings settings = this.getSettings();
      final int lfs = settings.BRACE_PLACEMENT == 1 ? 1 : 0;
      final int spaces = settings.SPACE_BEFORE_OPENING_BRACE ? 1 : 0;
      return Spacing.createSpacing(spaces, spaces, lfs, false, 0);
    }

    private static boolean isMultiLineComment(final XmlToken xmlToken) {
      return xmlToken.getTokenType() == CssElementTypes.CSS_COMMENT && xmlToken.getText().indexOf('\n') != -1;
    }

    @Nullable
    public Wrap getWrap() {
      return this.myWrap;
    }

    @Nullable
    public Indent getIndent() {
      return this.myIndent;
    }

    @Nullable
    public Alignment getAlignment() {
      return this.myAlignment;
    }

    public boolean isIncomplete() {
      return false;
    }

    /**
     * A block counts as a leaf only when its node is a leaf element. A simple block over a
     * composite node, such as a selector, has no children but is not reported as a leaf.
     */
    public boolean isLeaf() {
      return this.myNode instanceof LeafElement;
    }
  }

  /**
   * Wraps a non-CSS child node, such as XML text embedded in the tree. It has no children and no
   * alignment, wrap or spacing of its own.
   */
  private static class LeafBlock implements ASTBlock {
    private static final ArrayList<Block> EMPTY_SUB_BLOCKS = new ArrayList<Block>();
    private final ASTNode myNode;
    private final Indent myIndent;

    private LeafBlock(final ASTNode node, final Indent indent) {
      this.myNode = node;
      this.myIndent = indent;
    }

    public ASTNode getNode() {
      return this.myNode;
    }

    @NotNull
    public TextRange getTextRange() {
      return this.myNode.getTextRange();
    }

    @NotNull
    public List<Block> getSubBlocks() {
      return EMPTY_SUB_BLOCKS;
    }

    public Wrap getWrap() {
      return null;
    }

    public Indent getIndent() {
      return this.myIndent;
    }

    public Alignment getAlignment() {
      return null;
    }

    public Spacing getSpacing(final Block child1, final Block child2) {
      return null;
    }

    /**
     * Text typed inside the leaf gets the leaf's own indent.
     */
    @NotNull
    public ChildAttributes getChildAttributes(int newChildIndex) {
      return new ChildAttributes(this.getIndent(), null);
    }

    public boolean isIncomplete() {
      return false;
    }

    public boolean isLeaf() {
      return true;
    }
  }

  /**
   * The settings argument is not read. The CSS settings come from the project of the element
   * instead.
   */
  @NotNull public FormattingModel createModel(final PsiElement element, final CodeStyleSettings settings) {
    final CssCodeStyleSettings cssSettings =
      (CssCodeStyleSettings)CodeStyleSettingsManager.getSettings(element.getProject()).getCustomSettings(CssCodeStyleSettings.class);
    final PsiFile file = element.getContainingFile();
    // Inside an XML file, only the given element is formatted, while for a CSS file the whole file
    // is. The model itself is always built over the containing file.
    final PsiElement effectiveElement = file instanceof XmlFile ? element : file;
    // A one-element array, so that the anonymous visitor can update the maximum. It stays 0 when
    // value alignment is off.
    final int[] maxPropertyName = new int[] {0};
    if (cssSettings.VALUE_ALIGNMENT == 2 ||
        cssSettings.VALUE_ALIGNMENT == 1) {
      // Visits all descendants recursively, not only direct children. For example, declarations
      // "color" and "background" leave the maximum at 10.
      effectiveElement.acceptChildren(new CssElementVisitor() {
        public void visitCssDeclaration(CssDeclaration declaration) {
          super.visitCssDeclaration(declaration);
          maxPropertyName[0] = Math.max(maxPropertyName[0], declaration.getPropertyName().length());
        }

        public void visitElement(final PsiElement element) {
          element.acceptChildren(this);
        }
      });
    }
    // The root block is created here. Its children are built the first time the formatter asks for
    // them.
    return new CssFormattingModel(file, cssSettings, new CssRootBlock(effectiveElement.getNode(), cssSettings, maxPropertyName[0]));
  }

  /**
   * The range is not computed for any offset; the method returns null every time.
   */
  public TextRange getRangeAffectingIndent(final PsiFile psiFile, final int offset, final ASTNode elementAtOffset) {
    return null;
  }
}
