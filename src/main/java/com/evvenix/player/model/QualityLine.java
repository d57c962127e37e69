package com.evvenix.player.model;

/** One line of a quality: the quality key and the stream url. */
public class QualityLine {
    public String quality;
    public String url;
}
