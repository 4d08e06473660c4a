/*
 * Reads the numeric user id stored under the "Uid" attribute of a MINA IoSession, returning 0 when
 * the attribute is absent.
 */
package com.mirilia.message.connect;

import org.apache.mina.core.session.IoSession;

public class SessionUtil {


    public final static String UID_KEY = "Uid";

    public static int getUid(IoSession session) {
        return session.containsAttribute(UID_KEY) ? Integer.parseInt(session
                .getAttribute(UID_KEY).toString()) : 0;
    }

}
