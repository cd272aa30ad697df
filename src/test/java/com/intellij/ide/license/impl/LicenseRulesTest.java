/*
 * Tests what the license validator accepts or refuses, and how the license sources behave on bad
 * input. Each test runs against a new temporary config folder named by the idea.config.path system
 * property. A refusal is checked by its exact exception class. The server-license cases use an
 * anonymous subclass whose version, expiry and evaluation answers are fixed by the test. The file
 * tests write key files in several formats, including malformed ones, and check what each reader
 * returns.
 */
package com.intellij.ide.license.impl;

import com.intellij.ide.license.LicenseFactory;
import com.intellij.licensecommon.license.LicenseData;
import com.intellij.licensecommon.license.LicenseDataImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.*;

/**
 * The validator's rules and the license sources' error paths.
 */
public class LicenseRulesTest {
  /**
   * One day in milliseconds (86,400,000), used to date evaluations back from now.
   */
  private static final long DAY = 24L * 60L * 60L * 1000L;
  private final GeneralLicenseValidator myValidator = new GeneralLicenseValidator();
  private File myConfig;

  @Before
  public void setUp() throws Exception {
    myConfig = Files.createTempDirectory("config").toFile();
    // Set before each test, so code in the test that reads this property finds the new, empty
    // folder.
    System.setProperty("idea.config.path", myConfig.getPath());
  }

  /**
   * Passes only when validate throws exactly the expected class. A subclass fails the
   * assertEquals, and a normal return fails through fail, whose AssertionError is not caught here.
   */
  private void assertRefused(LicenseData license, Class<? extends ValidationFailedException> expected) {
    try {
      myValidator.validate(license);
      fail("validated");
    }
    catch (ValidationFailedException e) {
      assertEquals(expected, e.getClass());
    }
  }

  /**
   * Only these four values vary; the other constructor arguments are the same in every case.
   */
  private static ServerLicenseData license(final int majorVersion, final int type, final boolean willExpire, final boolean expired) {
    return new ServerLicenseData("", 0, "", "user", type, 1) {
      public int getMajorVersion() {
        return majorVersion;
      }

      public boolean willExpire() {
        return willExpire;
      }

      public boolean isEvaluationExpired(Date date) {
        return expired;
      }
    };
  }

  @Test
  public void validatorRules() throws Exception {
    // A null license gives a false result rather than an exception.
    assertFalse(myValidator.validate(null));

    // The same made-up key is refused in two ways: the license the factory builds from user input
    // is invalid, while one built directly is corrupted.
    LicenseData typed = new LicenseFactoryImpl(null).createFromUser("made-up-key", "someone");
    assertRefused(typed, InvalidLicenseException.class);
    assertRefused(new LicenseDataImpl("made-up-key", "someone"), LicenseCorruptedException.class);

    // These cases depend only on the overridden answers. Version 10, type 0, not expiring, needs
    // an upgrade. Type 3 expiring passes. Version 11 expiring and expired is refused as expired.
    // Version 12, expired but not expiring, passes.
    assertRefused(license(10, 0, false, false), LicenseNeedUpgradeException.class);
    assertTrue(myValidator.validate(license(10, 3, true, false)));
    assertRefused(license(11, 0, true, true), LicenseExpiredException.class);
    assertTrue(myValidator.validate(license(12, 0, false, true)));

    LicenseFactoryImpl factory = new LicenseFactoryImpl(null);
    // The boundary: an evaluation generated 29 days ago is still valid, and one generated 30 days
    // ago is refused as expired.
    assertTrue(myValidator.validate(factory.createEvaluationLicenseData(System.currentTimeMillis() - 29 * DAY)));
    assertRefused(factory.createEvaluationLicenseData(System.currentTimeMillis() - 30 * DAY), EvaluationExpiredException.class);
  }

  @Test
  public void keyFileFormats() throws Exception {
    File path = new File(myConfig, "idea11.key");
    LicenseFile file = LicenseFile.create(path.getPath());
    // A missing key file gives null from both readers.
    assertNull(file.getLicense(null));
    assertNull(file.readLicenseData());

    file.save(new LicenseDataImpl("KEY-123", "Some One"));
    LicenseData read = file.getLicense(null);
    assertEquals("Some One", read.getUserName());
    assertEquals("KEY-123", read.getKey());
    // Each reader returns null for the other format: a user key is not server data, and the saved
    // server data just below is not a user license.
    assertNull(file.readLicenseData());

    file.save(new ServerLicenseData("", 0, "http://localhost:1111", "", 0, 1));
    assertNull(file.getLicense(null));
    assertEquals("http://localhost:1111", file.readLicenseData().getServerUrl());

    // A two-line file written by hand with CRLF line endings also reads as server data, with the
    // URL taken from its first line. A single line reads as no user license.
    Files.write(path.toPath(), "http://localhost:2222\r\nLicense Server\r\n".getBytes());
    assertNull(file.getLicense(null));
    assertEquals("http://localhost:2222", file.readLicenseData().getServerUrl());

    Files.write(path.toPath(), "only-one-line".getBytes());
    assertNull(file.getLicense(null));
  }

  @Test
  public void sourcesErrorPaths() throws Exception {
    LicenseFactoryImpl factory = new LicenseFactoryImpl(null);
    assertNull(factory.findExistingEvaluationLicense());
    factory.evalLicenseFile().getParentFile().mkdirs();
    // Three bytes that are no valid evaluation license are read back as null rather than as an
    // error.
    FileOutputStream out = new FileOutputStream(factory.evalLicenseFile());
    out.write(new byte[]{1, 2, 3});
    out.close();
    assertNull(factory.findExistingEvaluationLicense());

    BuiltInEvaluationSource evaluation = new BuiltInEvaluationSource(factory, 30);
    evaluation.restore();
    assertNull(evaluation.getLicense());
    // A newly started evaluation is not accepted. Once stored and restored it is, and it keeps the
    // same generation date.
    LicenseData started = evaluation.startEvaluation();
    assertFalse(started.isAccepted());
    assertTrue(factory.storeEvaluationLicense((EvaluationLicenseData)started));
    evaluation.restore();
    assertTrue(evaluation.getLicense().isAccepted());
    assertEquals(started.getGenerationDate(), evaluation.getLicense().getGenerationDate());

    UserEntrySource entry = new UserEntrySource(factory);
    entry.setUserName("Some One");
    entry.setKey("made-up-key");
    entry.create();
    entry.validate();
    assertFalse(entry.getLicense().isValid());

    // The server source refuses validation with a message containing refused, and asking it for a
    // permanent license gives null.
    LicenseServerSource server = new LicenseServerSource(factory, null);
    server.setServerUrl("http://localhost:1111");
    try {
      server.validate();
      fail("the license server stand-in refuses");
    }
    catch (ValidationFailedException e) {
      assertTrue(e.getMessage().contains("refused"));
    }
    assertNull(server.obtainPermanentLicenseFromServer());

    // The factory is subclassed so its license file is idea11.key in this test's config folder,
    // where the file source then saves.
    LicenseFactory keyFactory = new LicenseFactoryImpl(null) {
      public LicenseFile getLicenseFile() {
        return LicenseFile.create(new File(myConfig, "idea11.key").getPath());
      }
    };
    FileLicenseSource fileSource = new FileLicenseSource(keyFactory);
    fileSource.save(new LicenseDataImpl("KEY-123", "Some One"));
    fileSource.restore();
    try {
      fileSource.validate();
      fail("no key decodes");
    }
    catch (LicenseCorruptedException expected) {
    }
  }
}
