/*
 * Decides at startup which license the IDE runs under, then keeps that license in force while it
 * runs. startUp builds a factory and three sources, moves the first source whose license validates
 * to the front, and validates the sources in turn. An OK result is saved and the startup action
 * resumed; otherwise the user gets the license entry screen, or a headless process exits.
 * saveAndProceed records the chosen source and license in fields that later queries read, and
 * starts or stops the network client depending on whether that source needs a network check. When
 * another machine reports the same license, duplicateLicenseDetected asks the user to reactivate
 * or shuts the application down.
 */
package com.intellij.ide.license.impl;

import com.intellij.ide.IdeBundle;
import com.intellij.ide.license.GeneralLicenseEntry;
import com.intellij.ide.license.LicenseFactory;
import com.intellij.ide.license.LicenseManager;
import com.intellij.ide.license.LicenseMessages;
import com.intellij.ide.license.LicenseSource;
import com.intellij.ide.license.LicenseTarget;
import com.intellij.ide.license.policy.TargetSaveException;
import com.intellij.ide.license.ui.LicenseMessagesImpl;
import com.intellij.licensecommon.client.LicenseClientApplication;
import com.intellij.licensecommon.client.impl.ClientImpl;
import com.intellij.licensecommon.license.LicenseData;
import com.intellij.licensecommon.license.LicenseImpl;
import com.intellij.licensecommon.log.Log;
import com.intellij.licensecommon.message.factory.ClientMessageFactoryImpl;
import com.intellij.licensecommon.net.Address;
import com.intellij.licensecommon.net.ClientAlreadyStartedException;
import com.intellij.licensecommon.net.impl.AddressFactoryImpl;
import com.intellij.licensecommon.net.impl.AddressImpl;
import com.intellij.licensecommon.net.impl.NetworkImpl;
import com.intellij.licensecommon.net.impl.NetworkSocketFactoryImpl;
import com.intellij.licensecommon.protocol.impl.ProtocolImpl;
import com.intellij.openapi.application.ApplicationAdapter;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ApplicationNamesInfo;
import com.intellij.openapi.application.ex.ApplicationManagerEx;
import com.intellij.openapi.application.impl.ApplicationImpl;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.updateSettings.impl.UpdateChecker;
import com.intellij.util.ui.UIUtil;

import java.awt.GraphicsEnvironment;
import java.math.BigInteger;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.rsa.RSAEncoder;

public class GeneralLicenseManager extends LicenseManager implements LicenseClientApplication {

  private static final Logger LOG = Logger.getInstance("#com.intellij.ide.license.impl.GeneralLicenseManager");
  /**
   * One messages object for the whole process; getMessages returns it and createLicenseFactory
   * hands the same object to the factory, so dialogs from both paths share its registering and
   * dialog-mode settings.
   */
  private static final LicenseMessagesImpl ourLicenseMessages = new IdeaLicenseMessagesImpl();

  /**
   * Set only by saveAndProceed, so it stays null until a license has been accepted; askUser called
   * before that passes null as the preselected source.
   */
  private LicenseSource actualSource;
  protected LicenseData myLicense;
  protected final ClientImpl myClient;
  protected LicenseFactory licenseFactory;
  protected LicenseSource[] licenseSources;
  /**
   * True while myClient is believed to be running, so saveAndProceed starts it at most once and
   * only tries to stop it when it was started.
   */
  private boolean broadcasting;

  public GeneralLicenseManager() {
    // Replaces the license library's static logger factory for the whole process, before the
    // network client below is built.
    Log.FACTORY = new IdeaLoggerFactory();
    myClient = createLicenseClient();
  }

  public LicenseSource getActualSource() {
    return actualSource;
  }

  protected LicenseData getLicense() {
    return myLicense;
  }

  /**
   * Returns after the first source whose license validates OK without needing the expiry panel;
   * the first non-SKIP result that isn't a plain proceed ends the loop and falls through to the
   * prompt or the headless exit.
   */
  public void startUp(final StartupAction action) {
    boolean headless = GraphicsEnvironment.isHeadless();
    if (!headless) {
      UIUtil.initDefaultLAF();
    }

    createLicenseFactory();
    createLicenseSources(licenseFactory);
    LicenseSource[] sources = getSortedLicenseSources();

    for (LicenseSource source : sources) {
      // Each source is reloaded here even though getSortedLicenseSources already restored it;
      // sources with no license are passed over without validation.
      source.restore();

      LicenseData licenseFromSource = source.getLicense();
      if (licenseFromSource != null) {
        Status status = validateLicense(action, source);
        if (status != Status.SKIP) {
          UpdateChecker.addUpdateRequestParameter("license", licenseInfo(licenseFromSource));
          if (status == Status.OK) {
            // The expiry dialog is never shown headless; when it returns true the license is not
            // saved and the loop breaks to the license entry screen instead.
            boolean needPanel = !headless && showExpirationWarning(licenseFromSource, licenseFromSource instanceof EvaluationLicenseData);
            if (!needPanel) {
              saveAndProceed(action, source, licenseFromSource);
              return;
            }
          }
          // Reached for ASK, and for OK when the expiry panel was requested; no later source is
          // tried in either case.
          break;
        }
      }
    }

    // Reached when every source was skipped or a prompt is needed; headless, nobody can be asked,
    // so the process ends with status -1.
    if (headless) {
      LOG.error("No valid license found");
      System.exit(-1);
    }
    else {
      askUser(action);
    }
  }

  /**
   * Builds the value sent with update requests. Evaluation wins over every other flag; the usage
   * checks run in a fixed order, so a classroom license that is also personal reports classroom.
   * Example: a server license flagged personal gives "server,personal", a plain file license with
   * no flags gives "commercial".
   */
  private static String licenseInfo(final LicenseData licenseData) {
    if (licenseData instanceof EvaluationLicenseData) {
      return "eval";
    }
    final StringBuilder licenseInfo = new StringBuilder();
    if (licenseData instanceof ServerLicenseData) {
      licenseInfo.append("server,");
    }
    if (licenseData.isYearAcademic()) {
      licenseInfo.append("classroom");
    }
    else if (licenseData.isPersonal()) {
      licenseInfo.append("personal");
    }
    else if (licenseData.isOpenSource()) {
      licenseInfo.append("opensource");
    }
    else if (licenseData.isNonCommercial()) {
      licenseInfo.append("academic");
    }
    else {
      licenseInfo.append("commercial");
    }
    return licenseInfo.toString();
  }

  /**
   * Probes sources in their configured order and moves the first one that restores, holds a
   * license and validates without throwing to the front, keeping the rest in order. Example:
   * [file, server, eval] with only the server source valid becomes [server, file, eval]; with none
   * valid the original array is returned.
   */
  private LicenseSource[] getSortedLicenseSources() {
    final LicenseSource[] sources = getLicenseSources();

    LicenseSource knownGoodSource = null;

     for (LicenseSource source : sources) {
      try {
        source.restore();
        LicenseData licenseFromSource = source.getLicense();
        if (licenseFromSource != null) {
          source.validate();
          knownGoodSource = source;
          break;
        }
      }
      catch (Exception ignore) {
      }
    }

    if (knownGoodSource != null) {
      ArrayList<LicenseSource> sorted = new ArrayList<LicenseSource>(Arrays.asList(sources));
      sorted.remove(knownGoodSource);

      sorted.add(0, knownGoodSource);
      return sorted.toArray(new LicenseSource[sorted.size()]);
    }
    else {
      return sources;
    }
  }

  public void releasePermanentLicense() {
    // Does nothing unless both the current license and the current source are the license-server
    // kinds.
    if (myLicense instanceof ServerLicenseData && actualSource instanceof LicenseServerSource) {
      ((LicenseServerSource)actualSource).releasePermanentLicense();
      ((ServerLicenseData)myLicense).setPermanent(false);
    }
  }

  public void obtainPermanentLicenseFromServer() {
    if (myLicense instanceof ServerLicenseData && actualSource instanceof LicenseServerSource) {
      ServerLicenseData data = ((LicenseServerSource)actualSource).obtainPermanentLicenseFromServer();
      // A null result leaves the current license and source untouched.
      if (data != null) {
        // The no-op action means nothing from startup is re-run, but proceed still schedules the
        // duplicate broadcast or the server pinger for the new license.
        saveAndProceed(
          new StartupAction() {
            public void proceed() {}

            public void cancel() {}
          },
          actualSource,
          data
        );
      }
    }
  }

  protected void askUser(StartupAction action) {
    askUserForLicense(action, actualSource);
  }

  public LicenseSource[] getLicenseSources() {
    return licenseSources;
  }

  /**
   * Returns true only when expiry lies between now and seven days ahead and the dialog itself
   * returns true. Example: 3.5 days left gives daysBeforeExpiration 3 by integer division; an
   * already passed or undated expiry gives false with no dialog.
   */
  protected boolean showExpirationWarning(@Nullable LicenseData licenseData, boolean evaluation) {
    if (licenseData == null) {
      return false;
    }

    Date expirationDate = licenseData.getExpirationDate();
    if (expirationDate == null) {
      return false;
    }

    long timeBeforeExpiration = expirationDate.getTime() - System.currentTimeMillis();
    boolean justAbout2ExpireBy = timeBeforeExpiration >= 0 && timeBeforeExpiration <= days(7);
    if (justAbout2ExpireBy) {
      long daysBeforeExpiration = timeBeforeExpiration / days(1);
      final LicenseMessages messages = getLicenseFactory().getLicenseMessages();
      return messages.showWillExpireWarning(daysBeforeExpiration, evaluation);
    }
    return false;
  }

  private static long days(int days) {
    // The long literals force 64-bit arithmetic, so large day counts cannot overflow int
    // milliseconds.
    return days * 24L * 60L * 60L * 1000L;
  }

  /**
   * SKIP moves on to the next source, ASK shows the license entry screen, OK accepts the source.
   */
  public enum Status {
    SKIP, ASK, OK
  }

  /**
   * Every failure from validate is turned into a status; in headless mode the message dialogs are
   * replaced by log lines, so this never blocks waiting on a user.
   */
  protected @NotNull Status validateLicense(StartupAction action, LicenseSource selectedSource) {
    final boolean isInteractiveMode = !GraphicsEnvironment.isHeadless();

    try {
      selectedSource.validate();
    }
    catch (LicenseCorruptedException e) {
      if (isInteractiveMode) {
        getMessages().showLicenseCorruptMessage();
      }
      else {
        LOG.info(IdeBundle.message("message.license.is.corrupt"));
      }
      return Status.ASK;
    }
    catch (EvaluationExpiredException e) {
      if (isInteractiveMode) {
        final boolean enterLicense = getMessages().askUserToEnterKeyBecauseEvaluationExpired();
        // The user's choice decides the status: wanting to enter a key gives ASK, declining gives
        // OK.
        return enterLicense ? Status.ASK : Status.OK;
      }
      else {
        LOG.info("Evaluation license expired");
        return Status.ASK;
      }
    }
    catch (InvalidLicenseException e) {
      if (isInteractiveMode) {
        getMessages().showLicenseInvalidMessage();
      }
      else {
        LOG.info(IdeBundle.message("message.invalid.license.data"));
      }
      return Status.ASK;

    }
    catch (LicenseExpiredException e) {
      if (isInteractiveMode) {
        getMessages().showLicenseExpired();
      }
      else {
        LOG.info(IdeBundle.message("message.license.expired"));
      }
      return Status.ASK;
    }
    catch (LicenseNeedUpgradeException e) {
      if (isInteractiveMode) {
        getMessages().showNeedUpgradeMessage(createLicenseEntry(action, actualSource));
      }
      else {
        LOG.info("The license is not valid for use with this version of the application");
      }
      return Status.ASK;
    }
    catch (ValidationFailedException e) {
      // A failed validation gives no message and lets the caller try the next source.
      return Status.SKIP;
    }

    final LicenseData licenseData = selectedSource.getLicense();
    if (licenseData == null) {
      return Status.SKIP;
    }

    // An unaccepted agreement can only be accepted interactively; headless, or when the user
    // declines, the startup action is cancelled and the source skipped.
    if (!licenseData.isAccepted()) {
      final boolean isHeadless = !isInteractiveMode;
      if (isHeadless || !getMessages().doesUserAcceptLicense(licenseData)) {
        if (isHeadless) {
          LOG.info("A valid license found, but the license agreement is not read and accepted. Must be accepted in interactive mode.");
        }
        action.cancel();
        return Status.SKIP;
      }

      // Marked accepted before storing, so a stored evaluation license already carries the
      // accepted flag.
      licenseData.setAccepted(true);

      if (licenseData instanceof EvaluationLicenseData) {
        // If the evaluation license cannot be stored the source is skipped even though the user
        // accepted it.
        boolean storedOk = licenseFactory.storeEvaluationLicense(((EvaluationLicenseData)licenseData));
        if (!storedOk) {
          return Status.SKIP;
        }
      }
    }
    return Status.OK;
  }

  /**
   * actualSource is set before save so later queries see the source and license together; a failed
   * write to a LicenseTarget is logged but does not stop startup.
   */
  private void saveAndProceed(final StartupAction action, LicenseSource source, LicenseData effectiveLicense) {
    actualSource = source;
    save(effectiveLicense);
    if (source instanceof LicenseTarget) {
      try {
        ((LicenseTarget)source).save(effectiveLicense);
      }
      catch (TargetSaveException e) {
        LOG.error("License could not be saved due to following error:" + (e.getMessage() != null ? e.getMessage() : "NPE"), e);
      }
    }
    // Switching to a source that needs network checks starts the client once; switching away stops
    // it, and broadcasting stays true if the stop fails.
    if (source.needNetworkLicenseCheck() && !broadcasting) {
      broadcasting = startBroadcast();
    }
    else if (!source.needNetworkLicenseCheck() && broadcasting) {
      broadcasting = !stopBroadcast();
    }
    proceed(action);
  }

  private boolean startBroadcast() {
    try {
      // A client that is already running counts as started, so broadcasting becomes true either
      // way.
      myClient.startUp(this);
    }
    catch (ClientAlreadyStartedException e) {
      LOG.info("Network is already started.");
      return true;
    }
    catch (Exception e) {
      LOG.info("Network startup failed.");
      if (LOG.isDebugEnabled()) {
        LOG.debug(e);
      }
      return false;
    }
    return true;
  }

  private boolean stopBroadcast() {
    try {
      myClient.shutDown();
      return true;
    }
    catch (Exception e) {
      LOG.info("Network shutDown failed.");
      if (LOG.isDebugEnabled()) {
        LOG.debug(e);
      }
      return false;
    }
  }

  public void save(LicenseData license) {
    myLicense = license;
    // Must follow the assignment, since isEvaluationLicense reads myLicense; evaluation licenses
    // set the property to "false".
    System.setProperty("idea.registered", String.valueOf(!isEvaluationLicense()));
  }

  private void proceed(final StartupAction action) {
    // The action runs on the Swing event thread; the license is read after it returns, and the
    // broadcast or pinger setup is queued behind it in a second event.
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        action.proceed();
        final LicenseData license = getLicense();
        SwingUtilities.invokeLater(
          new Runnable() {
            public void run() {
              // Licenses with duplicate detection announce their use now and announce non-use when
              // the application exits; server licenses from the server source start the pinger
              // instead.
              if (license.shouldDetectDuplicates()) {
                myClient.broadcastUsing(LicenseImpl.convertFromData(license));

                ApplicationManager.getApplication().addApplicationListener(
                  new ApplicationAdapter() {

                    public void applicationExiting() {
                      myClient.broadcastNotUsing();
                    }
                  }
                );
              }
              else if (license instanceof ServerLicenseData && actualSource instanceof LicenseServerSource) {
                ((LicenseServerSource)actualSource).startPinger();
              }
            }
          }
        );
      }
    });
  }

  protected void askUserForLicense(StartupAction action, LicenseSource selectedSource) {
    final LicenseMessages licenseMessages = getMessages();
    // Registering mode is on when there is no license yet or the current one will expire.
    licenseMessages.setRegistering(isCommercialRegistrationRequired());
    licenseMessages.showLicenseEntryScreen(createLicenseEntry(action, selectedSource));
  }

  private GeneralLicenseEntry createLicenseEntry(final StartupAction action, LicenseSource selectedSource) {
    return new GeneralLicenseEntry(getLicenseSources(), selectedSource, getLicenseFactory()) {

      // Revalidates the chosen source; any status other than OK, SKIP included, reopens the entry
      // screen with that source selected, so the user loops until a license passes or they cancel.
      public void proceed(@NotNull LicenseSource selected) {
        LicenseData selectedData = selected.getLicense();

        Status status = validateLicense(action, selected);
        if (status == Status.OK) {
          UpdateChecker.addUpdateRequestParameter("license", licenseInfo(selectedData));
          saveAndProceed(action, selected, selectedData);
        }
        else {
          askUserForLicense(action, selected);
        }
      }

      public void cancel() {
        action.cancel();
      }
    };
  }

  protected LicenseMessages getMessages() {
    return ourLicenseMessages;
  }

  public boolean supportsRegistration() {
    return true;
  }

  /**
   * Opens the entry screen as a dialog with a no-op action, so a successful entry only saves the
   * license and starts its network follow-up.
   */
  public void register() {
    getMessages().setShowLicenseEntryAsDialog(true);
    getMessages().setRegistering(true);
    askUserForLicense(
      new StartupAction() {
        public void proceed() {
        }

        public void cancel() {
        }
      },
      getActualSource()
    );
  }

  public String licensedToMessage() {
    return IdeBundle.message("message.licensed.to", myLicense.getUserName());
  }

  public String licensedRestrictionsMessage() {
    return getMessages().getUsageRestrictionsMessage(myLicense);
  }

  private static ClientImpl createLicenseClient() {
    // The tag is the creation time in milliseconds as a decimal string, handed to the client's
    // message factory.
    final String tag = Long.toString(System.currentTimeMillis());
    return new ClientImpl(
      new NetworkImpl(
        new NetworkSocketFactoryImpl(),
        new AddressFactoryImpl(),
        new ProtocolImpl()
      ),
      new ClientMessageFactoryImpl(tag)
    );
  }

  public LicenseFactory createLicenseFactory() {
    // Created once and reused; getLicenseFactory goes through the same check, so both return one
    // shared factory.
    if (licenseFactory == null) {
      licenseFactory = new LicenseFactoryImpl(ourLicenseMessages);
    }
    return licenseFactory;
  }

  public LicenseFactory getLicenseFactory() {
    if (licenseFactory == null) {
      createLicenseFactory();
    }
    return licenseFactory;
  }

  public void createLicenseSources(LicenseFactory licenseFactory) {
    final FileLicenseSource generalSource = new FileLicenseSource(licenseFactory);
    final LicenseServerSource lsSource = new LicenseServerSource(licenseFactory, this);
    // This array order is the default probing order used by startUp: file, then license server,
    // then the built-in evaluation source built with 30L.
    final BuiltInEvaluationSource buildInSource = new BuiltInEvaluationSource(licenseFactory, 30L);
    licenseSources = new LicenseSource[]{generalSource, lsSource, buildInSource};
  }

  public boolean willLicenseExpire() {
    return myLicense != null && myLicense.willExpire();
  }

  public boolean isCommercialRegistrationRequired() {
    // True also when no license is held yet.
    return myLicense == null || myLicense.willExpire();
  }

  public boolean isEvaluationLicense() {
    return myLicense instanceof EvaluationLicenseData;
  }

  public Date getEvaluationExpirationDate() {
    return myLicense.getExpirationDate();
  }

  public boolean needEvaluationFollowUp() {
    return isEvaluationLicense() && !isEap();
  }

  public boolean isPermanentLicenseServerLicenseSupported() {
    return myLicense instanceof ServerLicenseData && !((ServerLicenseData)myLicense).isPermanent();
  }

  public boolean hasPermanentLicense() {
    return myLicense instanceof ServerLicenseData && ((ServerLicenseData)myLicense).isPermanent();
  }

  /**
   * Ignores reports from any-local addresses, licenses that don't detect duplicates, and
   * collisions the user chooses to reactivate; any other report shuts the application down.
   */
  public void duplicateLicenseDetected(Address from) {
    AddressImpl addressImpl = ((AddressImpl)from);
    if (addressImpl.isAnyLocalAddress()) {
      return;
    }
    if (!myLicense.shouldDetectDuplicates()) {
      return;
    }
    if (checkUserReactivatesLicense(addressImpl)) {
      return;
    }
    shutdownApplication();
  }

  private boolean checkUserReactivatesLicense(AddressImpl addressImpl) {
    if (!userChoseToReactivate(addressImpl)) {
      return false;
    }
    // After reactivation the use announcement is sent again for the current license.
    myClient.broadcastUsing(LicenseImpl.convertFromData(getLicense()));
    return true;
  }

  private static boolean userChoseToReactivate(AddressImpl from) {
    String message = licenseCollisionText(fromText(from));
    String title = licenseCollisionTitle();
    // Before the application object exists, a plain JOptionPane is shown; afterwards the IDE's
    // dialog runs on the event thread.
    if (isPreApplication()) {
      return preApplicationMessage(message, title);
    }
    else {
      return postApplicationMessage(message, title);
    }
  }

  private static String fromText(AddressImpl from) {
    InetAddress address = from.getInetAddress();
    return address.getHostName() + " (" + address.getHostAddress() + ")";
  }

  private static boolean postApplicationMessage(String message, String title) {
    try {
      CollisionMessageRunnable msg =
        new CollisionMessageRunnable(message, title);
      // Blocks until the dialog is answered; any exception is treated as No, which leads to
      // shutdown.
      SwingUtilities.invokeAndWait(msg);
      return msg.choseYes();
    }
    catch (Exception e) {
      return false;
    }
  }

  private static boolean preApplicationMessage(String message, String title) {
    int option = JOptionPane.showConfirmDialog(
      JOptionPane.getRootFrame(),
      message,
      title,
      JOptionPane.YES_NO_OPTION,
      JOptionPane.ERROR_MESSAGE
    );
    // Compares with the runnable's YES constant, 0, which matches JOptionPane.YES_OPTION.
    return option == CollisionMessageRunnable.YES;
  }

  private static String licenseCollisionTitle() {
    final String title = IdeBundle.message("title.license.collision.detected");
    return title;
  }

  private static String licenseCollisionText(String fromText) {
    final String message =
      IdeBundle.message("error.license.collision", fromText, ApplicationNamesInfo.getInstance().getProductName());
    return message;
  }

  static void shutdownApplication() {
    if (isPreApplication()) {
      preApplicationShutdown();
    }
    else {
      postApplicationShutdown();
    }
  }

  /**
   * No application instance means startup has not yet created it.
   */
  private static boolean isPreApplication() {
    return ApplicationManagerEx.getApplicationEx() == null;
  }

  private static void preApplicationShutdown() {
    // Before the application exists there is nothing to close gracefully, so the process ends
    // directly with status -1.
    System.exit(-1);
  }

  private static void postApplicationShutdown() {
    // The exit call is queued on the event thread rather than run from the network callback's
    // thread.
    SwingUtilities.invokeLater(
      new Runnable() {
        public void run() {
          ((ApplicationImpl)ApplicationManagerEx.getApplicationEx()).exit(true, false);
        }
      });
  }

  public boolean shouldCheckForUpdates() {
    return !isEap();
  }

  private static class CollisionMessageRunnable implements Runnable {
    private final String myMessage;
    private final String myTitle;
    /**
     * Written by run on the event thread and read by choseYes only after invokeAndWait has
     * returned.
     */
    private boolean myOption;
    private static final int YES = 0;

    public CollisionMessageRunnable(String message, String title) {
      myMessage = message;
      myTitle = title;
    }

    public void run() {
      int option = Messages.showYesNoDialog(myMessage, myTitle, Messages.getErrorIcon());
      myOption = option == YES;
    }

    public boolean choseYes() {
      return myOption;
    }
  }

  /**
   * RSA modulus parsed from hexadecimal, used with the exponent below by verifyPlugin.
   */
  private static BigInteger VERIFY_PRIVATE_MOD = new BigInteger(
    "ba3da866372947f737c0120610ae281f1085659726cbd2b1288ac7a2b95acef7392d4c848d4cab7767c2c972bdf4e4f73482ef23fb31bf6dda4cbcbf82924d97",
    16
  );
  private static String VERIFY_PRIVATE_EXP =
    "VERIFY_PRIVATE_EXP_PLACEHOLDER";

  /**
   * Builds an RSA encoder from the hex exponent string and the modulus above and encodes the key's
   * two's-complement byte array from BigInteger.toByteArray.
   */
  public String verifyPlugin(BigInteger key) {
    RSAEncoder encoder = new RSAEncoder(new BigInteger(VERIFY_PRIVATE_EXP, 16), VERIFY_PRIVATE_MOD);
    return encoder.encode(key.toByteArray());
  }
}
