package com.jetbrains.cidr.actions.quickfixes;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.objc.psi.OCProtocolList;
import com.jetbrains.objc.symbols.OCClassSymbol;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Declares that a class adopts a protocol: the protocol's name goes into the protocol list of its
 * interface, or a new list after the class's name and superclass.
 */
public class OCAddSuperProtocolIntentionAction extends OCQuickFix {
  @Nullable private final OCClassSymbol myClass;
  private final String myProtocol;
  private final boolean myImport;

  public OCAddSuperProtocolIntentionAction(@Nullable OCClassSymbol clazz, @NotNull String protocol, boolean importProtocol) {
    myClass = clazz;
    myProtocol = protocol;
    myImport = importProtocol;
  }

  @Override
  protected String getTextInternal() {
    return "Add '" + myProtocol + "' to the protocols of " + (myClass == null ? "the class" : myClass.getNameWithKindLowercase());
  }

  @NotNull
  public String getFamilyName() {
    return "Add super protocol";
  }

  @Override
  protected boolean isAvailable() {
    // Offered only when the class's interface can be located.
    return myClass != null && myClass.locateDefinition() != null;
  }

  @Override
  protected void invoke(PsiFile file) {
    PsiElement declaration = myClass == null ? null : myClass.locateDefinition();
    if (declaration == null) return;
    PsiFile target = declaration.getContainingFile();
    OCProtocolList list = PsiTreeUtil.getChildOfType(declaration, OCProtocolList.class);
    if (list != null) {
      // One before the end is the closing '>', so "<A>" gets ", B" there and becomes "<A, B>".
      int offset = list.getTextRange().getEndOffset() - 1;
      // An empty list gets no separator.
      OCChangeTextIntentionAction.replaceText(target, offset, offset, (list.getProtocols().isEmpty() ? "" : ", ") + myProtocol);
      return;
    }
    // The list goes at the end of the header line: after the name and the superclass.
    String text = declaration.getText();
    // The header line ends at its first newline, or at the end of the text when there is none.
    int lineEnd = text.indexOf('\n');
    int braces = text.indexOf('{');
    int end = lineEnd < 0 ? text.length() : lineEnd;
    // A '{' of an instance-variable block on the header line ends it earlier.
    if (braces >= 0 && braces < end) end = braces;
    while (end > 0 && Character.isWhitespace(text.charAt(end - 1))) end--;
    // For "@interface Foo : Bar {" the trailing spaces before '{' are skipped, giving "@interface
    // Foo : Bar <P> {".
    int offset = declaration.getTextRange().getStartOffset() + end;
    OCChangeTextIntentionAction.replaceText(target, offset, offset, " <" + myProtocol + ">");
  }
}
