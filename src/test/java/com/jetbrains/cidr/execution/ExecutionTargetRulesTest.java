/*
 * Checks, without a launcher, that OCExecutionTarget refuses missing or foreign targets and that
 * the OCUnit location provider ignores other protocols.
 */
package com.jetbrains.cidr.execution;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.ExecutionTarget;
import com.intellij.execution.RunnerAndConfigurationSettings;
import com.jetbrains.cidr.execution.ocunit.OCUnitTestLocationProvider;

import javax.swing.Icon;

import org.junit.Test;

import static org.junit.Assert.*;

/**
 * The rules a run rests on before it starts: which execution target it runs on, and which test
 * locations the unit-test console resolves.
 */
public class ExecutionTargetRulesTest {
  @Test
  public void aRunNeedsADestinationOfItsOwnKind() {
    try {
      // A null target throws rather than returning, hence the fail() after it.
      OCExecutionTarget.getDestinationSafe(null);
      fail();
    }
    catch (ExecutionException e) {
      assertEquals("No destination selected", e.getMessage());
    }
    // A target of another kind that would run anything, used to show that canRun does not save it.
    ExecutionTarget other = new ExecutionTarget() {
      public String getId() {
        return "other";
      }

      public String getDisplayName() {
        return "Other machine";
      }

      public Icon getIcon() {
        return null;
      }

      public boolean canRun(RunnerAndConfigurationSettings configuration) {
        return true;
      }
    };
    try {
      // The message names the target by its display name.
      OCExecutionTarget.getDestinationSafe(other);
      fail();
    }
    catch (ExecutionException e) {
      assertEquals("Destination Other machine is not supported", e.getMessage());
    }
    // The non-throwing variant returns null for the same target.
    assertNull(OCExecutionTarget.getDestination(other));
  }

  @Test
  public void testLocationsOfAnotherProtocolAreNotResolved() {
    // The protocol "java" is not the provider's own, so the test name resolves to an empty list.
    assertTrue(new OCUnitTestLocationProvider().getLocation("java", "-[HelloToolTests testGreetsByName]", null).isEmpty());
  }
}
