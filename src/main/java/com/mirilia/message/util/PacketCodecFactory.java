/*
 * Replaces the serialization codecs it inherits with the length-prefixed byte-array PacketDecoder
 * and PacketEncoder. A fresh codec is created on each call, so partial-packet state must live in
 * the session rather than in the decoder.
 */
package com.mirilia.message.util;

import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolEncoder;
import org.apache.mina.filter.codec.serialization.ObjectSerializationCodecFactory;

public class PacketCodecFactory extends ObjectSerializationCodecFactory
{
	@Override
	public ProtocolDecoder getDecoder(IoSession session)
	{
		return new PacketDecoder();
	}

	@Override
	public ProtocolEncoder getEncoder(IoSession session)
	{
		return new PacketEncoder();
	}
}
