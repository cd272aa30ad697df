// Stand-in for the IDE platform's action Code → Insert Live Template. The user's templates are kept
// in the config folder's templates/*.xml in the platform's form:
//   <templateSet group="..."><template name="KEY" value="TEXT with $VAR$ and $END$" description="...">
//     <variable name="VAR" expression="" defaultValue="&quot;text&quot;" alwaysStopAt="true"/>
//     <context><option name="CSS" value="true"/></context></template></templateSet>
// It offers those whose context applies at the caret, by the registered contexts
// (<liveTemplateContext>), and whose key starts with the word typed before the caret (all of them
// when none does). The chosen one replaces that word with its text: each variable its default
// value, the caret at the first variable that stops there (its text selected), else at $END$.
// Under a display a list asks; headless the templates are printed and the answer chooses one.
package com.intellij.codeInsight.template.impl.actions;

import com.intellij.codeInsight.template.Template;
import com.intellij.codeInsight.template.TemplateContextType;
import com.intellij.codeInsight.template.TemplateManager;
import com.intellij.codeInsight.template.impl.ConstantNode;
import com.intellij.idea.PluginDescriptor;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.LangDataKeys;
import com.intellij.openapi.actionSystem.PlatformDataKeys;
import com.intellij.openapi.application.PathManager;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.ui.TestDialog;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiFile;

import org.jdom.Element;
import org.jdom.input.SAXBuilder;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.swing.JOptionPane;

public class ListTemplatesAction extends AnAction {
  private static final Pattern VARIABLE = Pattern.compile("\\$(\\w+)\\$");

  public void update(AnActionEvent e) {
    e.getPresentation().setEnabled(e.getData(LangDataKeys.PSI_FILE) != null && e.getData(PlatformDataKeys.EDITOR) != null);
  }

  @SuppressWarnings("unchecked")
  public void actionPerformed(AnActionEvent e) {
    PsiFile file = e.getData(LangDataKeys.PSI_FILE);
    Editor editor = e.getData(PlatformDataKeys.EDITOR);
    Document document = editor.getDocument();
    int caret = editor.getCaretModel().getOffset();
    int start = caret;
    while (start > 0 && (Character.isLetterOrDigit(document.getText().charAt(start - 1)) || "_-".indexOf(document.getText().charAt(start - 1)) >= 0)) start--;
    String prefix = document.getText().substring(start, caret);
    List<Element> applicable = new ArrayList<Element>();
    for (Element template : templates()) {
      if (isApplicable(template, file, start)) applicable.add(template);
    }
    List<Element> matching = new ArrayList<Element>();
    for (Element template : applicable) {
      if (template.getAttributeValue("name").startsWith(prefix)) matching.add(template);
    }
    if (matching.isEmpty()) {
      matching = applicable;
      start = caret;
    }
    String[] names = new String[matching.size()];
    for (int i = 0; i < names.length; i++) names[i] = matching.get(i).getAttributeValue("name");
    String chosen;
    if (!GraphicsEnvironment.isHeadless()) {
      chosen = names.length == 0 ? null : (String)JOptionPane.showInputDialog(null, "Live Templates", "Insert Live Template", JOptionPane.PLAIN_MESSAGE, null, names, names[0]);
    }
    else {
      System.out.println("Live templates:" + (names.length == 0 ? " none applicable" : ""));
      for (Element template : matching) {
        String description = template.getAttributeValue("description");
        System.out.println("  " + template.getAttributeValue("name") + (description == null || description.isEmpty() ? "" : " (" + description + ")"));
      }
      TestDialog answer = Messages.getTestDialog();
      chosen = answer == null ? null : answer.select("Live Templates");
    }
    int index = Arrays.asList(names).indexOf(chosen);
    if (index < 0) return;
    document.replaceString(start, caret, "");
    editor.getCaretModel().moveToOffset(start);
    TemplateManager manager = TemplateManager.getInstance(file.getProject());
    manager.startTemplate(editor, build(manager, matching.get(index)));
    PsiDocumentManager.getInstance(file.getProject()).commitDocument(document);
  }

  /** The templates of the config folder's templates/*.xml, in the order of the files' names. */
  @SuppressWarnings("unchecked")
  private static List<Element> templates() {
    List<Element> result = new ArrayList<Element>();
    File[] files = new File(PathManager.getConfigPath(), "templates").listFiles((dir, name) -> name.endsWith(".xml"));
    if (files == null) return result;
    Arrays.sort(files);
    for (File each : files) {
      try {
        result.addAll(new SAXBuilder().build(each).getRootElement().getChildren("template"));
      }
      catch (Exception ex) {
        throw new IllegalStateException("Cannot read the templates of " + each, ex);
      }
    }
    return result;
  }

  /** Whether a context the template turns on is a registered one that applies at the offset. */
  @SuppressWarnings("unchecked")
  private static boolean isApplicable(Element template, PsiFile file, int offset) {
    Element context = template.getChild("context");
    if (context == null) return false;
    for (Element option : (List<Element>)context.getChildren("option")) {
      if (!"true".equals(option.getAttributeValue("value"))) continue;
      for (org.w3c.dom.Element extension : PluginDescriptor.getInstance().getExtensions("com.intellij.liveTemplateContext")) {
        TemplateContextType type = (TemplateContextType)PluginDescriptor.instantiate(extension.getAttribute("implementation"));
        if (type.getContextId().equals(option.getAttributeValue("name")) && type.isInContext(file, offset)) return true;
      }
    }
    return false;
  }

  /** The template's text as segments and variables; a variable's value is its default value's quoted text. */
  @SuppressWarnings("unchecked")
  private static Template build(TemplateManager manager, Element element) {
    Map<String, Element> variables = new HashMap<String, Element>();
    for (Element variable : (List<Element>)element.getChildren("variable")) variables.put(variable.getAttributeValue("name"), variable);
    Template template = manager.createTemplate(element.getAttributeValue("name"), "");
    String text = element.getAttributeValue("value");
    Matcher matcher = VARIABLE.matcher(text);
    int last = 0;
    List<String> seen = new ArrayList<String>();
    while (matcher.find()) {
      template.addTextSegment(text.substring(last, matcher.start()));
      last = matcher.end();
      String name = matcher.group(1);
      if (name.equals("END")) {
        template.addEndVariable();
        continue;
      }
      Element variable = variables.get(name);
      // The default value is taken as text with its outer quotes stripped; the platform evaluates
      // it as an expression, so a function call stays literal here.
      String value = variable == null ? "" : variable.getAttributeValue("defaultValue", "").replaceAll("^\"(.*)\"$", "$1");
      template.addVariable(new ConstantNode(value), !seen.contains(name) && variable != null && "true".equals(variable.getAttributeValue("alwaysStopAt")));
      seen.add(name);
    }
    template.addTextSegment(text.substring(last));
    return template;
  }
}
