package com.calvalio.networkprobe.bean;

/**
 * One entry of the cached "configs" list: {"protocol":1,"host":"...","port":0}
 */
public class AddressBean {
    public int protocol;
    public String host;
    public int port;
}
