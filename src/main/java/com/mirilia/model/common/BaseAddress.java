package com.mirilia.model.common;

import java.io.Serializable;

/**
 * A place the user picks from a list by its name (a wallet country, ...), as AddressSelectActivity
 * shows and returns it.
 */
public abstract class BaseAddress implements Serializable {
    private static final long serialVersionUID = 1L;

    public abstract String getName();
}
