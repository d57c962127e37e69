package com.evvenix.player.utils;

/** The player's debug log under the package name the feed imports: the same as util.PlayerLog. */
public class PlayerLog extends com.evvenix.player.util.PlayerLog {
}
