/*
 * Callback for one parse request, receiving an error code or the merged video data.
 */
package com.evvenix.parser.video;

public interface VideoParserStatusListener {
    void error(int code, String msg);

    void parserVideoData(VideoData videoUrls);
}
