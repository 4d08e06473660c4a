/*
 * Interface holding six int constants, all implicitly public, static and final.
 */
package com.mirilia.constants;

public interface MagicNumbers {

    int PRIME_C = 0x33;
    int PRIME_B = 0x248;
    int PRIME_F = 121059433;
    int PRIME_A = 1413;
    int PRIME_D = 5776724;
    int PRIME_E = 72652948;

}
