/*
 * Tests the license check at start-up in two ways: the launcher run as its own JVM with a new
 * config folder, and GeneralLicenseManager driven directly. The age of a stored evaluation decides
 * each case. With none the launcher stops; at 3 days it opens the file; at 10 days the manager
 * proceeds with 19 whole days left; at 31 days the evaluation is expired and validation answers
 * ASK.
 */
package com.intellij.ide.license.impl;

import com.intellij.ide.license.LicenseManager;
import com.intellij.idea.LauncherProcess;

import java.io.File;
import java.nio.file.Files;
import java.util.Date;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.*;

/**
 * The license check at start, as the launcher and GeneralLicenseManager join it, headless.
 */
public class LicenseStartTest {
  private static final long DAY = 24L * 60L * 60L * 1000L;
  private File myConfig;

  @Before
  public void setUp() throws Exception {
    myConfig = Files.createTempDirectory("config").toFile();
    System.setProperty("idea.config.path", myConfig.getPath());
  }

  private void storeEvaluation(long daysAgo) {
    LicenseFactoryImpl factory = new LicenseFactoryImpl(null);
    assertTrue(factory.storeEvaluationLicense(factory.createEvaluationLicenseData(System.currentTimeMillis() - daysAgo * DAY)));
  }

  @Test
  public void launcherStopsWithoutLicense() throws Exception {
    LauncherProcess process = LauncherProcess.run(myConfig, "open", "pom.xml");
    String output = process.out + process.err;
    // With no license stored, the launcher exits with 255 and reports it, and it never gets as far
    // as opening the file.
    assertEquals(255, process.exitCode);
    assertTrue(output, output.contains("No valid license found"));
    assertFalse(output, output.contains("File: pom.xml"));
  }

  @Test
  public void launcherOpensFileBehindStoredEvaluation() throws Exception {
    storeEvaluation(3);
    LauncherProcess process = LauncherProcess.run(myConfig, "open", "pom.xml");
    String output = process.out;
    assertEquals(process.err, 0, process.exitCode);
    assertTrue(output, output.contains("File: pom.xml"));
  }

  @Test
  public void storedEvaluationCountsFromFirstRun() throws Exception {
    storeEvaluation(10);
    GeneralLicenseManager manager = new GeneralLicenseManager();
    // The latch lets the test wait, for at most ten seconds, until proceed has been called,
    // whichever thread calls it.
    final CountDownLatch proceeded = new CountDownLatch(1);
    manager.startUp(new LicenseManager.StartupAction() {
      public void proceed() {
        proceeded.countDown();
      }

      public void cancel() {
      }
    });
    assertTrue(proceeded.await(10, TimeUnit.SECONDS));
    assertTrue(manager.isEvaluationLicense());
    // Integer division cuts the remaining milliseconds down to whole days. After an evaluation
    // stored 10 days ago, the test expects the time left to lie between 19 and 20 days, which
    // gives 19.
    long daysLeft = (manager.getEvaluationExpirationDate().getTime() - System.currentTimeMillis()) / DAY;
    assertEquals(19, daysLeft);
    assertTrue(manager.getActualSource() instanceof BuiltInEvaluationSource);
  }

  @Test
  public void expiredEvaluationIsRefused() {
    storeEvaluation(31);
    GeneralLicenseManager manager = new GeneralLicenseManager();
    manager.createLicenseSources(manager.getLicenseFactory());
    // The sources are expected to have the built-in evaluation source at index 2; the cast fails
    // otherwise.
    BuiltInEvaluationSource source = (BuiltInEvaluationSource)manager.getLicenseSources()[2];
    source.restore();
    assertTrue(source.getLicense().isEvaluationExpired(new Date()));
    assertEquals(GeneralLicenseManager.Status.ASK, manager.validateLicense(null, source));
  }
}
