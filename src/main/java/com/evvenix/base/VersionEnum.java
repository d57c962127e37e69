package com.evvenix.base;

/**
 * The kinds of downloadable data whose versions {@link VersionManager} keeps.
 */
public enum VersionEnum {
    DATA_VERSION,
    VIDEO_VERSION,
    LUA_VERSION,
    DOLIT_SCRIPT_VERSION
}
