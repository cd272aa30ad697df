/*
 * Reads property lists through PlistDriver.readAnyFormat from a file or a stream, and checks
 * values through Plist's typed getters. The tests cover the XML and the binary forms, a round trip
 * through XMLPlistDriver, and the exact messages of the errors. No state is shared between tests.
 * Fixture files are opened by paths relative to the working directory, so the tests must run from
 * the project root.
 */
package com.jetbrains.cidr.xcode;

import com.jetbrains.cidr.xcode.plist.Plist;
import com.jetbrains.cidr.xcode.plist.PlistDriver;
import com.jetbrains.cidr.xcode.plist.XMLPlistDriver;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;

import static org.junit.Assert.*;

/**
 * The property-list readers that the Xcode model and the spec readers rest on: both formats, by
 * content, and their errors.
 */
public class PlistReadersTest {
  @Test
  public void readsTheSampleXmlPlist() throws Exception {
    Plist plist = PlistDriver.readAnyFormat(new File("samples/HelloApp/HelloApp/Info.plist"));
    assertEquals("com.example.HelloApp", plist.getString("CFBundleIdentifier"));
    assertEquals(Boolean.TRUE, plist.getBoolean("LSRequiresIPhoneOS"));
    // The array comes back as a List of Strings, and list equality checks both the element and the
    // order.
    assertEquals(Arrays.asList("UIInterfaceOrientationPortrait"), plist.getAttributeList("UISupportedInterfaceOrientations", String.class, null));
  }

  @Test
  public void readsABinaryPlist() throws Exception {
    Plist plist = PlistDriver.readAnyFormat(new File("src/test/data/plist/Binary.plist"));
    assertEquals("com.example.HelloApp", plist.getString("CFBundleIdentifier"));
    assertEquals(Boolean.TRUE, plist.getBoolean("LSRequiresIPhoneOS"));
    // The binary fixture is read with the same getters as the XML one, and its integer, array and
    // nested dictionary come back typed.
    assertEquals(3, plist.getInteger("Count", 0));
    assertEquals(Arrays.asList("Portrait", "Landscape"), plist.getAttributeList("Orientations", String.class, null));
    assertEquals("Value", plist.getDictionary("Nested", null).getString("Key"));
  }

  @Test
  public void writtenXmlReadsBack() throws Exception {
    Plist plist = PlistDriver.readAnyFormat(new File("src/test/data/plist/Binary.plist"));
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    new XMLPlistDriver().write(plist, out);
    // The whole Plist is compared, not chosen keys, so any value the XML writer drops or changes
    // fails here. The bytes reach readAnyFormat as a bare stream, so the format must be detected
    // from the content alone.
    assertEquals(plist, PlistDriver.readAnyFormat(new ByteArrayInputStream(out.toByteArray())));
  }

  @Test
  public void anotherXmlRootIsAnError() throws Exception {
    try {
      // The XML here is well formed but its root is dict, not plist, and the message names the
      // root that was found.
      PlistDriver.readAnyFormat(new ByteArrayInputStream("<dict><key>a</key><string>b</string></dict>".getBytes()));
      fail();
    }
    catch (SpecParsingException e) {
      assertEquals("Unknown xml format. Root element is 'dict'", e.getMessage());
    }
  }

  @Test
  public void truncatedBinaryPlistIsAnError() throws Exception {
    byte[] bytes = Files.readAllBytes(new File("src/test/data/plist/Binary.plist").toPath());
    try {
      // The first 20 bytes of a valid binary file are still taken as binary, but there are too few
      // to read, so the message reports truncation and not an unknown format.
      PlistDriver.readAnyFormat(new ByteArrayInputStream(Arrays.copyOf(bytes, 20)));
      fail();
    }
    catch (SpecParsingException e) {
      assertEquals("Truncated binary plist", e.getMessage());
    }
    // A new stream is used so that reading starts at the first byte again; readAnyFormatSafe gives
    // null for the same input instead of throwing.
    assertNull(PlistDriver.readAnyFormatSafe(new ByteArrayInputStream(Arrays.copyOf(bytes, 20))));
  }

  @Test
  public void valueOfAnotherTypeIsASpecError() throws Exception {
    Plist plist = PlistDriver.readAnyFormat(new File("samples/HelloApp/HelloApp/Info.plist"));
    try {
      // Asking for a Boolean where the value is a string raises InvalidSpecException, and its
      // message must name the key.
      plist.getAttribute("CFBundleIdentifier", Boolean.class);
      fail();
    }
    catch (InvalidSpecException e) {
      assertTrue(e.getMessage(), e.getMessage().contains("CFBundleIdentifier"));
    }
  }
}
