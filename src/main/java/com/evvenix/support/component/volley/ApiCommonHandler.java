package com.evvenix.support.component.volley;

/**
 * Limits shared by the API requests, set from the remote config (ucm).
 */
public class ApiCommonHandler {
    /** The remote config's f_secret_max_length in bytes; 0 until the config is read. */
    public static int secretMaxBytes = 0;
}
