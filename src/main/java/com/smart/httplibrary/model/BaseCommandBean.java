/*
 * Empty Serializable supertype that bounds the command payload type of both envelopes.
 */
package com.smart.httplibrary.model;

import java.io.Serializable;

public class BaseCommandBean implements Serializable {
}
