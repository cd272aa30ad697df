package com.jetbrains.cidr.xib;

import com.intellij.idea.LauncherProcess;

import java.io.File;

import org.junit.Test;

import static org.junit.Assert.*;

/**
 * Interface Builder references: a storyboard's (and a .xib's) outlet and action
 * connections resolve to the IBOutlet property and the IBAction method of the scene's class, and
 * Change Signature renames the action in them; Open in Editor opens a .xib in the text editor.
 */
public class StoryboardReferencesLauncherTest {
  /**
   * Offsets into Main.storyboard.
   */
  private static String declaration(File config, String offset) throws Exception {
    return declaration(config, "src/test/data/xib/Main.storyboard", offset);
  }

  private static String declaration(File config, String file, String offset) throws Exception {
    LauncherProcess process = LauncherProcess.run(config, "declaration", file, offset);
    // The launcher's output and error text are the message, so a failing exit code shows what the
    // launcher printed.
    assertEquals(process.out + process.err, 0, process.exitCode);
    // Only standard output is returned; on success the error text is dropped.
    return process.out;
  }

  @Test
  public void connectionsResolveToTheOutletAndTheAction() throws Exception {
    File config = LauncherProcess.configWithEvaluation();
    // The offsets are character positions in the file, one inside the action connection and one
    // inside the outlet connection.
    assertEquals("\"buttonTapped:\" -> ViewController.h:3: - (IBAction)buttonTapped:(id)sender;\n", declaration(config, "514"));
    assertEquals("\"nameLabel\" -> ViewController.h:2: @property (nonatomic) IBOutlet id nameLabel;\n", declaration(config, "851"));
    // a .xib archive names them in the text of the connections' labels, of the owner's class
    assertEquals("<string key=\"label\">buttonTapped:</string> -> ViewController.h:3: - (IBAction)buttonTapped:(id)sender;\n",
                 declaration(config, "src/test/data/xib/Main.xib", "1235"));
  }

  @Test
  public void openInEditorIsOfferedForAXibOnly() throws Exception {
    File config = LauncherProcess.configWithEvaluation();
    assertEquals("Action: Open in Editor at Main.xib:0\nOpened in the editor: " + new File("src/test/data/xib/Main.xib").getAbsolutePath() + "\n",
                 LauncherProcess.output(config, "action", "OpenXibInEditor", "src/test/data/xib/Main.xib", "0"));
    // ViewController.m is not a .xib, so the action is reported as unavailable rather than run.
    assertEquals("Action OpenXibInEditor (Open in Editor) is not available at 0\n",
                 LauncherProcess.output(config, "action", "OpenXibInEditor", "src/test/data/xib/ViewController.m", "0"));
  }

  @Test
  public void changeSignatureRenamesTheActionOfTheConnections() throws Exception {
    // The signature at offset 83 of the header is replaced, renaming the action from buttonTapped:
    // to buttonPressed:.
    String output = LauncherProcess.output(LauncherProcess.configWithEvaluation(), "action", "ChangeSignature", "src/test/data/xib/ViewController.h", "83",
                                           "(IBAction)buttonPressed:(id)sender");
    // The rename must reach the storyboard's action, the .xib's label and the implementation in
    // the .m file alike.
    assertTrue(output, output.contains("<action selector=\"buttonPressed:\" destination=\"vc\" eventType=\"touchUpInside\" id=\"a1\"/>"));
    assertTrue(output, output.contains("<string key=\"label\">buttonPressed:</string>"));
    assertTrue(output, output.contains("- (IBAction)buttonPressed:(id)sender\n{\n"));
  }
}
