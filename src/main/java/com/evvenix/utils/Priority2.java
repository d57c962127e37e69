/*
 * Annotation carrying an int level that defaults to 4.
 */
package com.evvenix.utils;

public @interface Priority2 {
    int level() default 4;
}
