package com.mob.tools.c;

/**
 * Stand-in for the Mob tools marker interface that OkHttpInstrumentation implements (kept under
 * the shrunk name it is written with). It declares nothing: it only marks the class.
 */
public interface a_2 {
}
