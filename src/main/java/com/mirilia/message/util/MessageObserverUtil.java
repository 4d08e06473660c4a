/*
 * Process-wide registry of two observer lists: one is notified for sent messages and one for
 * received messages. Each observer gets the same object that was passed to the notify call. All
 * methods synchronize on the single instance from getInstance, so registration and notification do
 * not interleave. Adding an observer that is already present is ignored, as is removing one that
 * is absent.
 */
package com.mirilia.message.util;

import java.util.Vector;

import com.mirilia.utils.log.LogHelper;

/**
 * 
 * 消息订阅实现
 * 
 * 
 */
public class MessageObserverUtil {
	private static MessageObserverUtil instance = null;
	/**
	 * The callback runs synchronously on the notifying thread while the registry's lock is held.
	 */
	public interface MessageObserver
	{
		public void onMessage(Object arg);
	}
	
	private Vector<MessageObserver>			sendObservers;
	
	private Vector<MessageObserver>			recvObservers;
	
	private MessageObserverUtil()
	{
		sendObservers = new Vector<MessageObserver>();
		recvObservers = new Vector<MessageObserver>();
	}
	
	public static synchronized MessageObserverUtil getInstance()
	{
		// The instance is created lazily on the first call; the method lock makes concurrent first
		// calls share one instance.
		if (instance == null)
		{
			instance = new MessageObserverUtil();
			if (instance == null)
			{
				new Exception(" context is  null MessageDoc init fail "); //$NON-NLS-1$
			}
		}
		return instance;
	}
	public synchronized void addSendObserver(MessageObserver sendObserver)
	{
		if (!sendObservers.contains(sendObserver))
		{
			sendObservers.add(sendObserver);
		}
	}
	
	public synchronized void removeSendObserver(MessageObserver sendObserver)
	{
		if (sendObservers.contains(sendObserver))
		{
			sendObservers.remove(sendObserver);
		}
	}
	
	public synchronized void notifySendObservers(Object dto)
	{
		LogHelper.logDebug("free","notifySendMessageObservers"); //$NON-NLS-1$ 
		for (int i = 0; i < sendObservers.size(); i++)
		{
			MessageObserver messageObserver = sendObservers.elementAt(i);
			if (messageObserver != null)
			{
				messageObserver.onMessage(dto);
				LogHelper.logError("free", "notifySendMessageObservers  "); 
			}
		}
	}
	
	public synchronized void registerRecvObserver(MessageObserver recvObserver)
	{
		if (!recvObservers.contains(recvObserver))
		{
			recvObservers.add(recvObserver);
			LogHelper.logDebug("MessageObserverUtil","registerRecvMessageObserver  success" + recvObserver); 
		}
		else
		{
			LogHelper.logDebug("MessageObserverUtil","registerRecvMessageObserver  fail" + recvObserver);
		}
	}
	
	public synchronized void unregisterRecvObserver(MessageObserver recvObserver)
	{
		LogHelper.logDebug("MessageObserverUtil","unregisterRecvMessageObserver");
		if (recvObservers.contains(recvObserver))
		{
			recvObservers.remove(recvObserver);
			LogHelper.logDebug("MessageObserverUtil","unregisterRecvMessageObserver  success" + recvObserver); 
		}
		else
		{
			LogHelper.logDebug("MessageObserverUtil","unregisterRecvMessageObserver  fail" + recvObserver);
		}
	}
	
	public synchronized void notifyRecvObservers(Object dto)
	{
		LogHelper.logDebug("free","notifyRecvMessageObservers");
		// Receivers are notified from a copy. An observer that registers or unregisters during
		// onMessage, which the reentrant lock allows on the same thread, therefore does not shift
		// the indexes of this loop.
		Vector<MessageObserver> observers = new Vector<MessageObserver>(recvObservers);
		for (int i = 0; i < observers.size(); i++)
		{
			MessageObserver messageObserver = observers.elementAt(i);
			if (messageObserver != null)
			{
				messageObserver.onMessage(dto);
				LogHelper.logDebug("free","notifyRecvMessageObservers");//$NON-NLS-1$
			}
		}
	}
	
	/**
	 * Empties both lists; the singleton itself stays and can be reused.
	 */
	public synchronized void clear()
	{
		sendObservers.removeAllElements();
		recvObservers.removeAllElements();
	}
}
