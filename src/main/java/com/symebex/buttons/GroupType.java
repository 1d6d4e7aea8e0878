/*
 * Lists the three behaviours that a button group may be given.
 */
package com.symebex.buttons;

public enum GroupType {
    RADIO,
    MULTIPLE_CHOICES,
    PUSH
}
