package com.mob.mobapm.common;

import com.mob.mobapm.core.Transaction;

/**
 * Stand-in for MobAPM's ApmConfig (not served). A transaction whose state has reached
 * STATE_LIMIT (finished or failed) is traced no further.
 */
public class ApmConfig {

    public static final int STATE_LIMIT = Transaction.STATE_COMPLETE;
}
