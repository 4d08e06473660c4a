/*
 * Frames each outgoing byte array with a four-byte big-endian length prefix, the layout
 * PacketDecoder expects; the message must be a byte[].
 */
package com.mirilia.message.util;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolEncoder;
import org.apache.mina.filter.codec.ProtocolEncoderOutput;

public class PacketEncoder implements ProtocolEncoder
{
	public PacketEncoder()
	{
	}

	@Override
	public void encode(IoSession session, Object message, ProtocolEncoderOutput out) throws Exception
	{
		byte[] data = (byte[])message;
		IoBuffer buffer = IoBuffer.allocate(data.length + 4);
		buffer.putInt(data.length);
		buffer.put(data);
		// flip sets the limit to the written size and rewinds, so the whole frame is sent from its
		// first byte.
		buffer.flip();
		out.write(buffer);
		out.flush();
	}

	@Override
	public void dispose(IoSession session) throws Exception
	{
	}
}
