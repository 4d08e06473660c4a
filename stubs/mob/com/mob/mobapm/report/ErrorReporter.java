package com.mob.mobapm.report;

import com.mob.mobapm.core.Transaction;
import com.mob.mobapm.log.ApmLogger;

/**
 * Stand-in for MobAPM's ErrorReporter (not served): marks the transaction failed and logs it;
 * nothing is sent anywhere.
 */
public class ErrorReporter {

    public static void reportError(Transaction transaction, Exception exception) {
        transaction.fail(exception);
        ApmLogger.getInstance().log("APM: failed " + transaction);
    }
}
