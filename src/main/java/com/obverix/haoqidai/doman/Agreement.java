package com.obverix.haoqidai.doman;

/**
 * 协议: 名称和链接(protocolList.json的protocolList)
 */
public class Agreement {
    String protocolName;
    String protocolLink;

    public String getProtocolName() {
        return protocolName;
    }

    public void setProtocolName(String protocolName) {
        this.protocolName = protocolName;
    }

    public String getProtocolLink() {
        return protocolLink;
    }

    public void setProtocolLink(String protocolLink) {
        this.protocolLink = protocolLink;
    }
}
