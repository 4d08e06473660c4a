package com.mob.mobapm;

/**
 * Stand-in for MobAPM's switch (MobApm, not served). Monitoring is off unless a caller turns it
 * on; while off, the instrument classes hand back the plain OkHttp objects.
 */
public class MobApm {

    public static boolean enabled = false;
}
