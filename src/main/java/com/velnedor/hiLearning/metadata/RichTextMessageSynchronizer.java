/*
 * Holds a list of message strings with a cursor that steps backward and forward through it,
 * wrapping at both ends, while lastMessage moves the cursor to the newest entry. addMessage
 * appends without moving the cursor, and every read returns "" when the list is empty. The list is
 * a CopyOnWriteArrayList, so adds from one thread do not disturb iteration in another.
 */
package com.velnedor.hiLearning.metadata;

import com.velnedor.utils.CommonLogger;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class RichTextMessageSynchronizer
{
	private		List<String>	richTextMessageList = new CopyOnWriteArrayList<String>();
	private		String			textMessage = null;
	/**
	 * Cursor into the list. It starts at 0 and is moved only by lastMessage, prevMessage and
	 * nextMessage.
	 */
	private		int				currentIndex = 0;
	private		boolean			isDebugMode = false;
	private		String[]		testStringArray = {"奇摩網站 https://tw.yahoo.com/",
												   "中時電子報 http://www.chinatimes.com/<br>中時理財 http://money.chinatimes.com/",
												   "自由時報 http://www.ltn.com.tw/"};
	
	public void	setDebugMode(boolean debugMode)
	{
		isDebugMode = debugMode;
	}
	
	public void	addMessage(String message)
	{
		richTextMessageList.add(message);
	}
	
	public String	lastMessage()
	{
		if (richTextMessageList.size() > 0)
		{
			currentIndex = richTextMessageList.size() - 1;
			textMessage = richTextMessageList.get(currentIndex);
		}
		else
		{
			textMessage = "";
		}
		return textMessage;
	}
	
	/**
	 * From index 0 the cursor wraps to the last entry: with three messages it goes from 0 to 2,
	 * then to 1.
	 */
	public String	prevMessage()
	{
		String message;
		if (richTextMessageList.size() == 0)
		{
			message = "";
		}
		else
		{
			if (currentIndex == 0)
			{
				currentIndex = richTextMessageList.size() - 1;
			}
			else
			{
				currentIndex--;
			}
			message = richTextMessageList.get(currentIndex);
		}
		return message;
	}
	
	/**
	 * From the last index the cursor wraps to 0: with three messages it goes from 2 to 0.
	 */
	public String	nextMessage()
	{
		String message;
		if (richTextMessageList.size() == 0)
		{
			message = "";
		}
		else
		{
			if (currentIndex == richTextMessageList.size() - 1)
			{
				currentIndex = 0;
			}
			else
			{
				currentIndex++;
			}
			message = richTextMessageList.get(currentIndex);
		}
		return message;
	}
	
	public void	setTestData()
	{
		for (String textMsg : testStringArray)
			richTextMessageList.add(textMsg);
		if (isDebugMode == true)
			CommonLogger.log(this.getClass().getSimpleName(), "Set test message list length = " + richTextMessageList.size());
	}
	
	/**
	 * After this the list field is null, so any later call on this object throws
	 * NullPointerException.
	 */
	public void cleanResources()
	{
		richTextMessageList.clear();
		richTextMessageList = null;
	}

}
