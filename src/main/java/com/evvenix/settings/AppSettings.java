package com.evvenix.settings;

/**
 * The application's settings holder. The applications keep a field of this type, but no setting
 * is read or written through it yet.
 */
public class AppSettings {
}
