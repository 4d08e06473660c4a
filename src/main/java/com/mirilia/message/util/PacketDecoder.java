/*
 * Splits the incoming MINA byte stream into packets and passes each body on as a byte array. Each
 * packet is a four-byte big-endian length followed by that many body bytes. Because one packet can
 * span several decode calls, the partial length, buffer and fill position are loaded from session
 * attributes at the start and saved back at the end.
 */
package com.mirilia.message.util;

import java.nio.ByteBuffer;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolDecoderOutput;

import com.mirilia.message.protocol.ProtocolConstants;

public class PacketDecoder implements ProtocolDecoder
{
	public PacketDecoder()
	{
	}

	public void decode(IoSession session, IoBuffer in, ProtocolDecoderOutput out) throws Exception
	{
		int packetLength;
		byte[] packetBuffer;
		int packetPos;
		if(!session.containsAttribute("PACK_LEN"))
		{
			packetLength = 0;
		}else
		{
			packetLength = Integer.parseInt(session.getAttribute("PACK_LEN").toString());
		}
		if(!session.containsAttribute("PACK_BUF"))
		{
			packetBuffer = null;
		}else
		{
			packetBuffer = (byte[])session.getAttribute("PACK_BUF");
		}
		if(!session.containsAttribute("PACK_POS"))
		{
			packetPos = 0;
		}else
		{
			packetPos = Integer.parseInt(session.getAttribute("PACK_POS").toString());
		}
		for(; in != null && in.hasRemaining(); )
		{
			if(packetBuffer == null)
			{
				packetLength = 0;
				packetBuffer = new byte[4];
				packetPos = 0;
			}
			packetBuffer[packetPos++] = in.get();
			// the first 4 bytes carry the length of the packet body
			if(packetLength == 0 && packetPos == 4)
			{
				// ByteBuffer reads big-endian, so the header 00 00 01 00 gives 256. A length
				// outside 0 to ProtocolConstants.PROTOCOL_VERSION closes the session and discards
				// the rest of the input.
				packetLength = ByteBuffer.wrap(packetBuffer).getInt();
				if(packetLength < 0 || packetLength > ProtocolConstants.PROTOCOL_VERSION)
				{
					session.close(false);
					if(in != null)
					{
						in.position(in.limit());
					}
					if(in != null)
					{
						in.free();
					}
					packetBuffer = null;
					packetLength = 0;
					packetPos = 0;
					break;
				}
				// The header buffer is swapped for one sized to the body; a zero length goes
				// straight to emitting an empty array.
				packetBuffer = new byte[packetLength];
				packetPos = 0;
			}
			if(packetLength != packetPos)
			{
				continue;
			}
			// Example: 00 00 00 03 61 62 63 emits a three-byte array. If only the first two bytes
			// had arrived, PACK_POS 2 would be saved and the next call would resume from there.
			out.write(packetBuffer);
			packetBuffer = null;
			packetLength = 0;
			packetPos = 0;
		}

		session.setAttribute("PACK_LEN", Integer.valueOf(packetLength));
		session.setAttribute("PACK_BUF", packetBuffer);
		session.setAttribute("PACK_POS", Integer.valueOf(packetPos));
	}

	public void dispose(IoSession session)
		throws Exception
	{
	}

	public void finishDecode(IoSession session, ProtocolDecoderOutput out)
		throws Exception
	{
	}
}
