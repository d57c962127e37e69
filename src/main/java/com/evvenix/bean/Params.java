package com.evvenix.bean;

import java.io.Serializable;

/**
 * Extra values a dialog hands to its listener with a button click; SimpleDialogFragment attaches
 * none, so its listeners receive null.
 */
public class Params implements Serializable {
}
