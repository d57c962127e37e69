/*
 * Abstract lookup that subclasses implement to return the DolitVideoBean for a video id.
 */
package com.evvenix.base;

import com.evvenix.bean.DolitVideoBean;

public abstract class DolitVideoProvider {

    public abstract DolitVideoBean findVideo(String videoId);

}
