/*
 * Carries a channel id and three strings, all set by the constructor yet public and reassignable;
 * toString prints every field in bracketed name=value form, printing null as null.
 */
package com.fendevio.sdk.domain;

public class ChannelMessage {
	public int channelId;
	public String channelMsg;
	public String channelDes;
	public String channelExt;

	public ChannelMessage(int channelId, String channelMsg, String channelDes, String channelExt) {
		this.channelId = channelId;
		this.channelMsg = channelMsg;
		this.channelDes = channelDes;
		this.channelExt = channelExt;
	}

	@Override
	public String toString() {
		return "ChannelMessage [channelId=" + channelId + ", channelMsg=" + channelMsg + ", channelDes=" + channelDes
				+ ", channelExt=" + channelExt + "]";
	}
}
