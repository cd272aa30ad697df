/*
 * Checks the name escaping and macro substitution in XcodeTemplateUtil. It also checks an
 * Xcode4FileTemplate built from the stub Objective-C class template's TemplateInfo.plist. setUp
 * only installs the shared application when none exists. The escape and macro checks are static
 * calls that pass null for the arguments they don't use.
 */
package com.jetbrains.cidr.xcode.templates;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.impl.ApplicationImpl;
import com.jetbrains.cidr.execution.deviceSupport.AMDeviceManager;
import com.jetbrains.cidr.xcode.plist.PlistDriver;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.*;

/**
 * The template rules the new file and project wizards rest on: names made identifiers, macros
 * substituted once and a missing one refused, and a class template refusing a name whose files
 * exist.
 */
public class TemplateRulesTest {
  @Before
  public void setUp() {
    if (ApplicationManager.getApplication() == null) {
      ApplicationImpl application = new ApplicationImpl();
      application.registerComponent(AMDeviceManager.class, new AMDeviceManager());
      ApplicationManager.setApplication(application);
    }
  }

  @Test
  public void namesBecomeIdentifiers() {
    // With true the dot is replaced along with the space, giving My_App_v2. With false the dot is
    // kept, giving My_App.v2.
    assertEquals("My_App_v2", XcodeTemplateUtil.escape("My App.v2", '_', true));
    assertEquals("My_App.v2", XcodeTemplateUtil.escape("My App.v2", '_', false));
  }

  @Test
  public void macrosAreSubstitutedOnceAndAMissingOneIsRefused() {
    Map<String, String> macros = new LinkedHashMap<String, String>();
    // This value itself holds a macro name. The result keeps ___PROJECTNAME___ as plain text, so a
    // substituted value is not scanned again.
    macros.put("___FILEBASENAME___", "Greeter ___PROJECTNAME___");
    macros.put("___PROJECTNAME___", "Hello");
    assertEquals("Greeter ___PROJECTNAME___.m", XcodeTemplateUtil.substituteMacros(null, "___FILEBASENAME___.m", macros, null));
    // A key that is present with a null value counts as undefined, and substitution throws
    // IllegalArgumentException naming the macro.
    macros.put("___ORGANIZATIONNAME___", null);
    try {
      XcodeTemplateUtil.substituteMacros(null, "(c) ___ORGANIZATIONNAME___", macros, null);
      fail();
    }
    catch (IllegalArgumentException e) {
      assertEquals("Unable to find macro definition: '___ORGANIZATIONNAME___'", e.getMessage());
    }
  }

  @Test
  public void classTemplateRefusesANameWhoseFilesExist() throws Exception {
    File info = new File("stubs/xcode/Xcode.app/Contents/Developer/Library/Xcode/Templates/File Templates/Cocoa Touch/Objective-C class.xctemplate/TemplateInfo.plist");
    Xcode4FileTemplate template = new Xcode4FileTemplate(PlistDriver.readAnyFormat(info), info);
    Map<String, Object> vars = new HashMap<String, Object>();
    // The location is the sample's source folder, where the AppDelegate files already exist.
    // checkCreateFiles therefore returns false for AppDelegate and true for Walker, which has no
    // files there.
    vars.put("___LOCATION___", new File("samples/HelloApp/HelloApp").getAbsolutePath());
    vars.put("___PROJECTNAME___", "HelloApp");
    vars.put("___FILEBASENAME___", "AppDelegate");
    assertFalse(template.checkCreateFiles(vars, null));
    vars.put("___FILEBASENAME___", "Walker");
    assertTrue(template.checkCreateFiles(vars, null));
  }
}
