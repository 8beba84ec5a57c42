package com.nortetec.bazaar.engine.data;

import org.litepal.crud.DataSupport;

/**
 * LitePal row for one channel tab. A new instance has ChannelId 0, the "latest" channel.
 */
public class ChannelDataResult extends DataSupport {
    private long ChannelId;
    private String ChannelName;

    public long getChannelId() {
        return ChannelId;
    }

    public String getChannelName() {
        return ChannelName;
    }

    public void setChannelName(String channelName) {
        ChannelName = channelName;
    }
}
