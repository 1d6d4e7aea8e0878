/*
 * Premium-status values that IAB keeps in its shared state field.
 */
package com.symebex.musicmakerstudio2;

/**
 * WAITING is set at launch, before the inventory query or offline grace check.
 */
enum IabState {IS_PREMIUM, IS_ASSUMED_TOBE_PREMIUM, FREE, WAITING}
