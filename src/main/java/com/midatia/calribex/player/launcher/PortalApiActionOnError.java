package com.midatia.calribex.player.launcher;

/**
 * What the screen does after it has shown a portal error.
 */
public enum PortalApiActionOnError {
    DEFAULT_DO_NOTHING,
    RETURN_TO_LOGIN,
    CLEAR_CACHE_EXIT_APP,
    EXIT_APP
}
