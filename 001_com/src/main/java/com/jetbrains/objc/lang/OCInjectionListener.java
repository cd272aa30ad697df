package com.jetbrains.objc.lang;

import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiLanguageInjectionHost;
import com.intellij.util.messages.Topic;

/**
 * Told of each Objective-C fragment injected into a host, before the parser definition returns it.
 */
public interface OCInjectionListener {
  /**
   * Subscribers on this topic get didInject for each fragment.
   */
  Topic<OCInjectionListener> INJECTION_TOPIC = new Topic<OCInjectionListener>("Objective-C injection", OCInjectionListener.class);

  /**
   * The fragment is the parsed Objective-C file. The host is the element whose text it was made
   * from.
   */
  void didInject(PsiFile fragment, PsiLanguageInjectionHost host);
}
