/*
 * Attaches a fixed table of resource completion providers, one per class and selector pair, to
 * string literals used as Objective-C message arguments. For each provider,
 * registerReferenceProviders builds a pattern and hands both to the platform registrar. The
 * pattern needs a string literal that sits somewhere inside a message argument whose selector
 * equals the provider's. processReferenceProviders lets other code walk the same table in the same
 * order.
 */
package com.jetbrains.objc.lang.references;

import com.intellij.patterns.PatternCondition;
import com.intellij.patterns.PlatformPatterns;
import com.intellij.patterns.PsiElementPattern;
import com.intellij.psi.PsiReferenceContributor;
import com.intellij.psi.PsiReferenceRegistrar;
import com.intellij.util.ProcessingContext;
import com.intellij.util.Processor;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.objc.lang.OCElementUtil;
import com.jetbrains.objc.psi.OCLiteralExpression;
import com.jetbrains.objc.psi.OCMessageArgument;

import org.jetbrains.annotations.NotNull;

public class OCResourceReferenceContributor extends PsiReferenceContributor {

  /**
   * The order here is both the registration order and the order processReferenceProviders visits.
   * The pattern checks only the selector, not the class name. So providers that share a selector,
   * such as the two imageNamed: and two initWithNibName: entries, all match the same argument.
   */
  private static final OCResourceCompletionProvider[] providers = new OCResourceCompletionProvider[]{
    new OCFileResourceCompletionProvider("NSBundle", "pathForResource:", 1),
    new OCFileResourceCompletionProvider("NSBundle", "URLForResource:", 1),
    new OCFileResourceCompletionProvider("UIViewController", "initWithNibName:", false, "xib"),
    new OCFileResourceCompletionProvider("NSViewController", "initWithNibName:", false, "xib"),
    new OCFileResourceCompletionProvider("NSBundle", "loadNibNamed:", false, "xib"),
    new OCFileResourceCompletionProvider("NSBundle", "loadNibFile:", false, "xib"),
    new OCFileResourceCompletionProvider("UIStoryboard", "storyboardWithName:", false, "storyboard"),
    new OCFileResourceCompletionProvider("UIImage", "imageNamed:", true,
                                            "tiff", "tif", "jpg", "jpeg", "gif", "png", "bmp", "bmpf", "ico", "cur", "xbm"),
    new OCFileResourceCompletionProvider("NSImage", "imageNamed:", true,
                                            "pdf", "pict", "pic", "ps", "epsi", "epsf", "epi", "eps", "xbm", "hdr", "exr", "cr2", "dcr", "dng", "srf",
                                            "nef", "crw", "raf", "orf", "mrw", "icns", "jp2", "qtif", "qti", "qtif", "tga", "rgb", "sgi",
                                            "psd", "mac", "pnt", "pntg", "fpix", "fpx", "png", "gif", "jpg", "jpeg", "cur", "ico", "bmp",
                                            "tiff", "fax", "tif", "bmpf"),
    new OCFileResourceCompletionProvider("NSSound", "soundNamed:", false, "aiff", "wav", "snd"),
    new OCStringResourceCompletionProvider("NSBundle", "localizedStringForKey:")
  };

  /**
   * Stops and returns false as soon as the processor returns false. It returns true only after
   * every provider was accepted.
   */
  public static boolean processReferenceProviders(Processor<OCResourceCompletionProvider> processor) {
    return ContainerUtil.process(providers, processor);
  }

  @Override
  public void registerReferenceProviders(PsiReferenceRegistrar registrar) {
    for (OCResourceCompletionProvider provider: providers) {
      // Each provider is registered with its own pattern, so one literal can get references from
      // several providers.
      registrar.registerReferenceProvider(isResourceReference(provider), provider);
    }
  }

  /**
   * inside matches any ancestor, so a literal nested within the argument, for example in
   * parentheses, still qualifies.
   */
  private static PsiElementPattern.Capture<OCLiteralExpression> isResourceReference(OCResourceCompletionProvider provider) {
    return PlatformPatterns.psiElement(OCLiteralExpression.class)
      .with(new IsStringLiteral())
      .inside(PlatformPatterns.psiElement(OCMessageArgument.class).with(new IsResourceMethod(provider)));
  }

  /**
   * Passing null gives the condition no debug name.
   */
  public static class IsStringLiteral extends PatternCondition<OCLiteralExpression> {
    public IsStringLiteral() {
      super(null);
    }

    @Override
    public boolean accepts(@NotNull OCLiteralExpression literal, ProcessingContext context) {
      // getStringLiteral returns null for literals that are not strings, such as numbers, and
      // those literals are rejected here.
      return OCElementUtil.getStringLiteral(literal) != null;
    }
  }

  private static class IsResourceMethod extends PatternCondition<OCMessageArgument> {
    private OCResourceCompletionProvider myProvider;

    public IsResourceMethod(OCResourceCompletionProvider provider) {
      super(null);
      myProvider = provider;
    }

    @Override
    public boolean accepts(@NotNull OCMessageArgument argument, ProcessingContext context) {
      // Compares the full selector keyword including its colon, e.g. "pathForResource:" against
      // the provider's selector.
      return argument.getArgumentSelector().getSelectorName().equals(myProvider.getArgumentSelector());
    }
  }
}
