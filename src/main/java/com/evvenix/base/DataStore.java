package com.evvenix.base;

/**
 * The router of the match module's pages (match catalogue, match detail ...), kept apart from
 * the app's router because the module numbers its pages on its own. This app registers no match
 * pages, so until a module registers them these ids open nothing.
 */
public class DataStore extends RouteRegistrar {
}
