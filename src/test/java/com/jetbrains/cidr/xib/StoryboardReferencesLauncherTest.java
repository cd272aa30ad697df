package com.jetbrains.cidr.xib;

import com.intellij.idea.LauncherProcess;

import java.io.File;

import org.junit.Test;

import static org.junit.Assert.*;

/**
 * Interface Builder references (job 35): a storyboard's outlet and action connections resolve to
 * the IBOutlet property and the IBAction method of the scene's class.
 */
public class StoryboardReferencesLauncherTest {
  private static String declaration(File config, String offset) throws Exception {
    LauncherProcess process = LauncherProcess.run(config, "declaration", "src/test/data/xib/Main.storyboard", offset);
    assertEquals(process.out + process.err, 0, process.exitCode);
    return process.out;
  }

  @Test
  public void connectionsResolveToTheOutletAndTheAction() throws Exception {
    File config = LauncherProcess.configWithEvaluation();
    assertEquals("\"buttonTapped:\" -> ViewController.h:3: - (IBAction)buttonTapped:(id)sender;\n", declaration(config, "514"));
    assertEquals("\"nameLabel\" -> ViewController.h:2: @property (nonatomic) IBOutlet id nameLabel;\n", declaration(config, "851"));
  }
}
