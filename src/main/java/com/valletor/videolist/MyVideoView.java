/*
 * Subclasses the VLC video view without adding behaviour, giving the three view constructors so it
 * can be built in code or inflated from XML.
 */
package com.valletor.videolist;

import android.content.Context;
import android.util.AttributeSet;

import org.videolan.vlc.VlcVideoView;

public class MyVideoView extends VlcVideoView {
    public MyVideoView(Context context) {
        super(context);
    }

    public MyVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
