/*
 * Thin subclass of MyVideoView that adds a single call to play a stream given its URL.
 */
package com.valletor.videolist.video;

import android.content.Context;
import android.util.AttributeSet;

import com.valletor.videolist.MyVideoView;

/**
 * Video view of an input's preview and of a window on the wall; it plays an RTSP stream.
 */
public class VlcMediaView extends MyVideoView {
    public VlcMediaView(Context context) {
        super(context);
    }

    public VlcMediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VlcMediaView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Sets the path first and only then starts playback, so a later getPath returns this url.
     */
    public void playVideo(String url) {
        setPath(url);
        startPlay();
    }
}
