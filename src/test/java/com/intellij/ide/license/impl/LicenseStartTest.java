package com.intellij.ide.license.impl;

import com.intellij.ide.license.LicenseManager;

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

  private Process launch(String... args) throws Exception {
    String[] command = new String[5 + args.length];
    command[0] = System.getProperty("java.home") + "/bin/java";
    command[1] = "-Djava.awt.headless=true";
    command[2] = "-Didea.config.path=" + myConfig.getPath();
    command[3] = "-cp";
    command[4] = System.getProperty("java.class.path") + File.pathSeparator + "target/classes";
    System.arraycopy(args, 0, command, 5, args.length);
    Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
    assertTrue(process.waitFor(60, TimeUnit.SECONDS));
    return process;
  }

  @Test
  public void launcherStopsWithoutLicense() throws Exception {
    Process process = launch("com.intellij.idea.Main", "open", "pom.xml");
    String output = new String(process.getInputStream().readAllBytes());
    assertEquals(255, process.exitValue());
    assertTrue(output, output.contains("No valid license found"));
    assertFalse(output, output.contains("File: pom.xml"));
  }

  @Test
  public void launcherOpensFileBehindStoredEvaluation() throws Exception {
    storeEvaluation(3);
    Process process = launch("com.intellij.idea.Main", "open", "pom.xml");
    String output = new String(process.getInputStream().readAllBytes());
    assertEquals(output, 0, process.exitValue());
    assertTrue(output, output.contains("File: pom.xml"));
  }

  @Test
  public void storedEvaluationCountsFromFirstRun() throws Exception {
    storeEvaluation(10);
    GeneralLicenseManager manager = new GeneralLicenseManager();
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
    long daysLeft = (manager.getEvaluationExpirationDate().getTime() - System.currentTimeMillis()) / DAY;
    assertEquals(19, daysLeft);
    assertTrue(manager.getActualSource() instanceof BuiltInEvaluationSource);
  }

  @Test
  public void expiredEvaluationIsRefused() {
    storeEvaluation(31);
    GeneralLicenseManager manager = new GeneralLicenseManager();
    manager.createLicenseSources(manager.getLicenseFactory());
    BuiltInEvaluationSource source = (BuiltInEvaluationSource)manager.getLicenseSources()[2];
    source.restore();
    assertTrue(source.getLicense().isEvaluationExpired(new Date()));
    assertEquals(GeneralLicenseManager.Status.ASK, manager.validateLicense(null, source));
  }
}
