/*
 * Stand-in for the VLC player view (org.videolan.vlc.VlcVideoView). A native video player can't
 * run here, so this view plays nothing: it keeps the path it was asked to play and shows it.
 */
package org.videolan.vlc;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Text view that stores a path.
 */
public class VlcVideoView extends TextView {
    private String path;

    public VlcVideoView(Context context) {
        super(context);
    }

    public VlcVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VlcVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public void startPlay() {
        // Shows the path as text; unlike the VLC view, nothing plays.
        setText(path);
    }
}
