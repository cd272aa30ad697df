/*
 * Runs CSS inspections directly, without the launcher, and checks the problems they report.
 * problems gives one inspection's visitor the file and then every element below it, collecting
 * what the inspection registers in a ProblemsHolder. run turns each problem into the element text
 * and description joined by ': '. Files come either from text parsed into a new project or from
 * real folders opened with OpenProjectCommand. The checks that span files need the real folders to
 * find pages and linked sheets. setUp installs an application only when none exists yet.
 */
package com.intellij.psi.css.inspections;

import com.intellij.codeInspection.LocalInspectionTool;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.impl.ApplicationImpl;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.idea.OpenProjectCommand;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.impl.ProjectImpl;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileFactory;
import com.intellij.psi.PsiManager;
import com.intellij.psi.PsiRecursiveElementVisitor;
import com.intellij.psi.css.CssFileType;
import com.jetbrains.cidr.execution.deviceSupport.AMDeviceManager;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.*;

/**
 * The rules of the CSS inspections, each run over every element of a file as the host runs them.
 */
public class CssInspectionsTest {
  @Before
  public void setUp() {
    // Once set, the application stays for later tests, which reuse it; AMDeviceManager is
    // registered on it before it becomes the current one.
    if (ApplicationManager.getApplication() == null) {
      ApplicationImpl application = new ApplicationImpl();
      application.registerComponent(AMDeviceManager.class, new AMDeviceManager());
      ApplicationManager.setApplication(application);
    }
  }

  private static List<ProblemDescriptor> problems(LocalInspectionTool tool, final PsiFile file) {
    ProblemsHolder holder = new ProblemsHolder(file, false);
    // The false argument is the on-the-fly flag, so the inspection builds its batch visitor.
    final PsiElementVisitor visitor = tool.buildVisitor(holder, false);
    // The file is visited on its own first, because the recursive visitor below starts at its
    // children.
    file.accept(visitor);
    file.acceptChildren(new PsiRecursiveElementVisitor() {
      public void visitElement(PsiElement element) {
        // Each element reaches the inspection's visitor before its children are walked, so
        // elements are checked in pre-order.
        element.accept(visitor);
        super.visitElement(element);
      }
    });
    return holder.getResults();
  }

  private static List<String> run(LocalInspectionTool tool, final PsiFile file) {
    List<String> result = new ArrayList<String>();
    // Each entry is the element's text, ': ' and the description template, for example '5: Number
    // without a unit'.
    for (ProblemDescriptor problem : problems(tool, file)) result.add(problem.getPsiElement().getText() + ": " + problem.getDescriptionTemplate());
    return result;
  }

  private static List<String> run(LocalInspectionTool tool, String css) {
    // Parses the text as a.css in a new project, for inspections that need no other file.
    return run(tool, PsiFileFactory.getInstance(new ProjectImpl("test", null)).createFileFromText("a.css", CssFileType.INSTANCE, css));
  }

  @Test
  public void unknownPropertiesButNotVendorOnes() {
    CssUnknownPropertyInspection inspection = new CssUnknownPropertyInspection();
    // With vendor-specific names ignored, '-moz-foo' is not reported while 'colr' is.
    inspection.myIgnoreVendorSpecificProperties = true;
    assertEquals(List.of("colr: Unknown CSS property 'colr'"), run(inspection, "a { colr: red; color: red; -moz-foo: 1 }"));
    // a known name whose colon is missing is not unknown
    assertEquals(List.of(), run(inspection, "a { color red; }"));
    // The name is added as 'Colr' yet still silences 'colr', so custom names match regardless of
    // case.
    inspection.addCustomPropertyName("Colr");
    assertEquals(List.of(), run(inspection, "a { colr: red }"));
  }

  @Test
  public void invalidValues() {
    // '50px' passes for width and 'pixels' does not; grey and gray and their light and dark forms
    // are all accepted as colors.
    assertEquals(List.of("pixels: Invalid CSS property value"), run(new CssInvalidElementInspection(), "a { width: 50px pixels; color: navy }"));
    assertEquals(List.of(), run(new CssInvalidElementInspection(), "a { color: lightgray; background-color: darkgrey; border-color: grey }"));
    // a vendor-prefixed value where the property takes the unprefixed one, and the old values browsers had only with their prefixes
    assertEquals(List.of("-webkit-linear-gradient(top, #fff, #ddd): Invalid CSS property value"),
                 run(new CssInvalidElementInspection(), "a { background: -moz-linear-gradient(top, #fff, #ddd); background-image: -o-linear-gradient(top, #fff, #ddd); " +
                                                        "background: -webkit-gradient(linear, left top, left bottom, from(#fff), to(#ddd)); display: -webkit-box; " +
                                                        "display: -ms-flexbox; width: -moz-calc(100% - 20px); color: -webkit-linear-gradient(top, #fff, #ddd) }"));
  }

  @Test
  public void numbersWithoutUnitsWhereOnlyLengthsGo() {
    // Only 'width: 5' is reported, since 0 needs no unit, the 1.5 values of font and line-height
    // are plain numbers in CSS, and font-weight takes numbers.
    assertEquals(List.of("5: Number without a unit"),
                 run(new CssUnitlessNumberInspection(), "a { width: 5; margin: 0; font: 12px/1.5 Arial; line-height: 1.5; font-weight: 700 }"));
  }

  @Test
  public void opaqueColorFunctionsCanBeHex() {
    // rgba with alpha 0.5 is not reported, nor is the color already written in hex.
    assertEquals(List.of("rgb(255, 0, 0): Color can be written as #ff0000"),
                 run(new CssConvertColorToHexInspection(), "a { color: rgb(255, 0, 0); background: rgba(0, 0, 0, 0.5) #fff }"));
  }

  @Test
  public void selectorsNoFileOfTheProjectUsesAreUnused() {
    VirtualFile dir = LocalFileSystem.getInstance().findFileByIoFile(new File("src/test/data/css"));
    // The folder is opened as a project so its pages count as users of the selectors; only .lost
    // has none.
    PsiFile css = PsiManager.getInstance(OpenProjectCommand.open(new File("src/test/data/css"))).findFile(dir.findChild("site.css"));
    assertEquals(List.of(".lost: CSS selector lost is never used"), run(new CssUnusedSymbolInspection(), css));
  }

  @Test
  public void removingAnUnusedSelectorTakesItsCommaAndARulesetItsSpace() throws Exception {
    File dir = Files.createTempDirectory("unused").toFile();
    Files.write(new File(dir, "page.html").toPath(), "<p class=\"a b\">x</p>".getBytes());
    Files.write(new File(dir, "s.css").toPath(), ".a, .x { margin: 0; }\n.y, .b { top: 0; }\n\n.z { top: 1; }\n\n.a { top: 2; }\n".getBytes());
    Project project = OpenProjectCommand.open(dir);
    PsiFile css = PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByIoFile(dir).findChild("s.css"));
    // The first fix of each problem is applied in the order reported, each one editing the same
    // file before the next.
    for (ProblemDescriptor problem : problems(new CssUnusedSymbolInspection(), css)) {
      ((LocalQuickFix)problem.getFixes()[0]).applyFix(project, problem);
    }
    // The page uses only a and b, so .x and .y leave with their commas, the .z ruleset goes with
    // one blank line, and the second .a stays.
    assertEquals(".a { margin: 0; }\n.b { top: 0; }\n\n.a { top: 2; }\n", css.getText());
  }

  @Test
  public void targetsOfUrlsAndImportStringsThatNoFileIs() throws Exception {
    File dir = Files.createTempDirectory("targets").toFile();
    Files.write(new File(dir, "b.css").toPath(), "".getBytes());
    // b.css exists though it is empty, so only the other two imports fail: one written as a quoted
    // string, one as url().
    Files.write(new File(dir, "a.css").toPath(), "@import \"b.css\";\n@import \"nothere.css\";\n@import url(alsonot.css);\n".getBytes());
    PsiFile css = PsiManager.getInstance(OpenProjectCommand.open(dir)).findFile(LocalFileSystem.getInstance().findFileByIoFile(dir).findChild("a.css"));
    // The reported element is the whole string or url() term, while the message names the bare
    // path.
    assertEquals(List.of("\"nothere.css\": Cannot resolve file 'nothere.css'", "url(alsonot.css): Cannot resolve file 'alsonot.css'"),
                 run(new CssUnknownTargetInspection(), css));
  }
}
