package com.jetbrains.objc.refactoring.changeSignature;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Messages;
import com.intellij.psi.PsiElement;
import com.jetbrains.objc.lang.OCCodeInsightUtil;
import com.jetbrains.objc.psi.OCElementFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Asks for the method's new signature as it is written, "(type)part:(type)name part:(type)name",
 * a new parameter with the value the calls pass for it: "(type)name=value" (a function's or block's
 * as a C declaration, a C++ member function's with its "const", which it keeps). A parameter keeps
 * its place in the old signature by its name.
 */
public class OCChangeSignatureDialog {
  private static final Pattern RETURN_TYPE = Pattern.compile("\\s*\\(([^)]*)\\)\\s*");
  /**
   * Group 1 is the part, 2 the type, 3 the name and 4 an optional "=value". The value ends lazily
   * before the next "part:(" or at the end, so it may contain spaces. Example: "initWithX:(int)x
   * y:(int)y=0".
   */
  private static final Pattern PARAMETER = Pattern.compile("\\s*(\\w+):\\s*\\(([^)]*)\\)\\s*(\\w+)(?:=(.+?))?(?=\\s+\\w+:\\s*\\(|\\s*$)");
  /**
   * Group 1 is the return type (may be empty), 2 the name or "^", and 3 the list up to the last
   * ")". A trailing "const" is accepted and dropped. Example: "int twice(int value)", or for a
   * block "int ^(int value)".
   */
  private static final Pattern C_DECLARATION = Pattern.compile("\\s*(.*?)\\s*(\\w+|\\^)\\s*\\((.*)\\)\\s*(?:const\\s*)?");
  /**
   * Group 1 is the type, 2 the last word as the name, and 3 an optional default. Example:
   * "NSString *s" gives "NSString *" and "s"; "int factor=2" gives "int", "factor" and "2".
   */
  private static final Pattern C_PARAMETER = Pattern.compile("\\s*(.*?)\\s*\\b(\\w+)\\s*(?:=\\s*(.+?))?\\s*");

  private final Project myProject;
  private final OCMethodDescriptor myDescriptor;

  public OCChangeSignatureDialog(Project project, OCMethodDescriptor descriptor) {
    myProject = project;
    myDescriptor = descriptor;
  }

  /** The change asked for; null when cancelled, unchanged or not understood. */
  public OCChangeInfo showAndGetChangeInfo() {
    // This is built only to prefill the input with the current signature's text.
    OCChangeInfo old = new OCChangeInfo(myDescriptor, myDescriptor.getCallableKind(), myDescriptor.getName(), myDescriptor.getReturnType(),
                                        myDescriptor.getParameters().toArray(new OCParameterInfo[0]), null);
    String text = Messages.showInputDialog((Project)null, "New signature of '" + myDescriptor.getName() + "':", OCChangeSignatureHandler.REFACTORING_NAME,
                                           null, old.getNewSignatureText(), null);
    if (text == null) return null;
    // Functions and blocks are read as C declarations instead.
    if (myDescriptor.getCallableKind() != OCCallableKind.METHOD) return cDeclarationChangeInfo(text);
    Matcher returnType = RETURN_TYPE.matcher(text);
    if (!returnType.lookingAt()) return refuse("The return type is missing");
    String rest = text.substring(returnType.end());
    List<OCParameterInfo> parameters = new ArrayList<OCParameterInfo>();
    Matcher parameter = PARAMETER.matcher(rest);
    int end = 0;
    // Parameters must follow one another with nothing in between. When find() skips text, the loop
    // stops, and the check below refuses whatever is left.
    while (parameter.find() && parameter.start() == end) {
      end = parameter.end();
      // A name from the old signature keeps that parameter's place. An unknown name is a new
      // parameter.
      int oldIndex = oldIndex(parameter.group(3));
      if (oldIndex < 0 && parameter.group(4) == null) return refuse("The new parameter '" + parameter.group(3) + "' needs a value for the calls");
      parameters.add(new OCParameterInfo(oldIndex, parameter.group(1), parameter.group(3), null, parameter.group(2), parameter.group(4)));
    }
    // With no "part:(type)name", the rest must be a unary selector, e.g. "(void)reset".
    String name = parameters.isEmpty() ? rest.trim() : null;
    if (parameters.isEmpty() ? !name.matches("\\w+") : end != rest.length()) return refuse("Cannot read the signature '" + text + "'");
    // a selector without parameters is one part without a parameter, the old one's place when it had none
    if (parameters.isEmpty()) parameters.add(new OCParameterInfo(oldIndex(""), name, "", null, "", null));
    OCChangeInfo changeInfo =
      new OCChangeInfo(myDescriptor, OCCallableKind.METHOD, name, returnType.group(1).trim(), parameters.toArray(new OCParameterInfo[0]), null);
    // A rename is refused when any method, message or dot call in the project already uses the new
    // selector.
    if (changeInfo.isNameChanged() && !OCChangeSignatureUsageProcessor.findUsages(myProject, changeInfo.getNewName()).isEmpty()) {
      return refuse("Selector '" + changeInfo.getNewName() + "' is already used");
    }
    return changeInfo;
  }

  /**
   * A function's or block's new signature as a C declaration, "int twice(int value, int factor=2)" (a block's name is "^");
   * a parameter of a new name without a value takes the place of the old parameter there that no other keeps, renamed.
   */
  private OCChangeInfo cDeclarationChangeInfo(String text) {
    Matcher declaration = C_DECLARATION.matcher(text);
    // only a block's return type may be left out, or a constructor's or destructor's, which have none
    if (!declaration.matches() || declaration.group(2).equals("^") != (myDescriptor.getCallableKind() == OCCallableKind.BLOCK) ||
        declaration.group(1).isEmpty() && myDescriptor.getCallableKind() == OCCallableKind.FUNCTION && !myDescriptor.isConstructor()) {
      return refuse("Cannot read the signature '" + text + "'");
    }
    String list = declaration.group(3).trim();
    List<Matcher> matchers = new ArrayList<Matcher>();
    List<Integer> oldIndices = new ArrayList<Integer>();
    // An empty list or "void" means no parameters. The list is split at every ",".
    for (String each : list.isEmpty() || list.equals("void") ? new String[0] : list.split(",")) {
      Matcher parameter = C_PARAMETER.matcher(each);
      // A parameter needs both a type and a name; a bare "int" is refused.
      if (!parameter.matches() || parameter.group(1).isEmpty()) return refuse("Cannot read the parameter '" + each.trim() + "'");
      matchers.add(parameter);
      // The old indices are all collected first so that the loop below can tell which old places
      // are already kept by name.
      oldIndices.add(oldIndex(parameter.group(2)));
    }
    List<OCParameterInfo> parameters = new ArrayList<OCParameterInfo>();
    for (int i = 0; i < matchers.size(); i++) {
      Matcher parameter = matchers.get(i);
      int oldIndex = oldIndices.get(i);
      // Example: old "(int a, int b)" and new "(int a, int c)". Here c is unknown and has no
      // value, and place 1 is kept by no other name, so c takes b's place, renamed.
      if (oldIndex < 0 && parameter.group(3) == null && i < myDescriptor.getParameters().size() && !oldIndices.contains(i)) oldIndex = i;
      // a block's calls are not known: its new parameters need no value
      if (oldIndex < 0 && parameter.group(3) == null && name(declaration) != null) return refuse("The new parameter '" + parameter.group(2) + "' needs a value for the calls");
      parameters.add(new OCParameterInfo(oldIndex, null, parameter.group(2), null, parameter.group(1), parameter.group(3)));
    }
    OCChangeInfo changeInfo = new OCChangeInfo(myDescriptor, myDescriptor.getCallableKind(), name(declaration) != null ? name(declaration) : "",
                                               declaration.group(1), parameters.toArray(new OCParameterInfo[0]), null);
    // the declarations and definitions are written with it: it must read as a declaration (a block's as a block
    // variable's, named) without a syntax error
    String signature = changeInfo.getNewSignatureText();
    PsiElement written = OCElementFactory.declarationFromTextAt(name(declaration) != null ? signature : signature.replace("(^)", "(^block)"),
                                                                myDescriptor.getMethod()).getContainingFile();
    return OCCodeInsightUtil.isValid(written) ? changeInfo : refuse("Cannot read the signature '" + text + "'");
  }

  /** The function's name; null for a block's "^". */
  private static String name(Matcher declaration) {
    return declaration.group(2).equals("^") ? null : declaration.group(2);
  }

  /**
   * This gives the old place of the parameter with exactly this name, or -1 when the old signature
   * has none.
   */
  private int oldIndex(String name) {
    for (OCParameterInfo each : myDescriptor.getParameters()) {
      if (each.getName().equals(name)) return each.getOldIndex();
    }
    return -1;
  }

  /**
   * It always returns null, so a caller can return its result as a refusal.
   */
  private OCChangeInfo refuse(String message) {
    Messages.showErrorDialog(myProject, message, OCChangeSignatureHandler.REFACTORING_NAME);
    return null;
  }
}
