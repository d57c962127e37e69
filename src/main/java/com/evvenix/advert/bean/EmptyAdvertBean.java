/*
 * Declares a class with no fields or methods, so it carries no data.
 */
package com.evvenix.advert.bean;

public class EmptyAdvertBean {
}
