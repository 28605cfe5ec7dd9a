/*
 * Holds one channel name, which stays null until setchannelName assigns it.
 */
package com.lordetec.splicing.utils;

public class ChannelInfo {
    private String channelName;

    public String getchannelName() { return channelName; }

    public void setchannelName(String channelName) { this.channelName = channelName; }
}
