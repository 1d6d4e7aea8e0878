/*
 * Build-time switches for storage location, resource loading and in-app billing checks, all set to
 * false.
 */
package com.symebex.mms;

public class Runtime {
    public static final boolean SAVE_TO_EXTERNAL_MEMORY_INSTEAD_OF_INTERNAL = false;
    public static final boolean LOAD_FROM_RAW_INSTEAD_OF_INTERNAL_MEM = false;
    public static final boolean DONT_CHECK_IAB_AND_SIMULATE_SUCCESSFUL_PURCHASE = false;
    public static final boolean DONT_CHECK_IAB_AND_FORCE_TO_PREMIUM = false;
}
