/*
 * Plain holder for one device that answered a search, shown as one row of the login screen's
 * device list.
 */
package com.lordetec.splicing.utils;

/**
 * One device found by the UDP search: its list number and network settings.
 */
public class DevicesInfo {
    /**
     * Num is text, not a number: it is the row's place in the list, "1" for the first device
     * listed and "2" for the second.
     */
    private String Num;
    private String Ip;
    private int Port;
    private String Submask;
    private String Gateway;
    private String Mac;

    public String getNum() { return Num; }

    public void setNum(String num) { Num = num; }

    public String getIp() { return Ip; }

    public void setIp(String ip) { Ip = ip; }

    public int getPort() { return Port; }

    public void setPort(int port) { Port = port; }

    public String getSubmask() { return Submask; }

    public void setSubmask(String submask) { Submask = submask; }

    public String getGateway() { return Gateway; }

    public void setGateway(String gateway) { Gateway = gateway; }

    public String getMac() { return Mac; }

    public void setMac(String mac) { Mac = mac; }
}
