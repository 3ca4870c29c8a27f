/*
 * Static helpers that format the current time, optionally shifted by a number of seconds, and that
 * reformat timestamp strings written as yyyy-MM-dd HH:mm:ss. Each method builds its own
 * SimpleDateFormat per call, so no formatter state is shared between calls. The reformatting
 * methods swallow every exception and return an empty string instead.
 */
package com.velnedor.commonutils.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class DateUtils 
{
	/**
	 * Eagerly created single instance; the private constructor leaves this as the only one, though
	 * no static method reads it.
	 */
	private static DateUtils dateUtils = new DateUtils();
	
	public static final String DATE_FORMAT_STR = 				"yyyy/MM/dd";
	public static final String TIME_FORMAT_STR = 				"HH:mm:ss";
	public static final String DEFAULT_DATE_FORMAT_STR = 		"yyyy/MM/dd HH:mm:ss";
	public static final String DEFAULT_TIME_FORMAT_STR =		"MM/dd HH:mm:ss:SSS ";
	public static final String IES_TIMESTAMP_FORMAT_STR = 		"yyyy-MM-dd HH:mm:ss";
	
	private DateUtils(){}
	
	public static DateUtils getInstance() { return dateUtils; }
	
	/**
	 * A null or empty pattern falls back to the default pattern.
	 */
	public static String getCurrentDateString(String formatString)
	{
		String dateFormatStr = DEFAULT_DATE_FORMAT_STR;
		if ((formatString != null) && (!formatString.equals("")))
			dateFormatStr = formatString;
    	SimpleDateFormat simpleFormat = new SimpleDateFormat(dateFormatStr);
        return simpleFormat.format(new java.util.Date());			
	}
	
	public static String getCurrentTimeString(String formatString)
	{
		String dateFormatStr = DEFAULT_TIME_FORMAT_STR;
		if ((formatString != null) && (!formatString.equals("")))
			dateFormatStr = formatString;
    	SimpleDateFormat simpleFormat = new SimpleDateFormat(dateFormatStr);
        return simpleFormat.format(new java.util.Date());			
	}

	/**
	 * Produces 17 digits with no separators: four for the year, two each for month, day, hour,
	 * minute and second, then three for milliseconds.
	 */
	public static String getTimeStampString()
	{
    	SimpleDateFormat simpleFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS");
        return simpleFormat.format(new java.util.Date());			
	}
	
	/**
	 * A negative offset moves backwards, and the calendar carries overflow into minutes, hours or
	 * days.
	 */
	public static String getTimeStampString(int secondOffset)
	{
		GregorianCalendar calendar = new GregorianCalendar();
		calendar.add(Calendar.SECOND, secondOffset);
    	SimpleDateFormat simpleFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS");
        return simpleFormat.format(calendar.getTime());			
	}
	
	/**
	 * On a malformed or null timestamp the exception is caught and the initial empty string is
	 * returned.
	 */
	public static String getIESTimeStampDatePart(String timestamp)
	{
		String date = "";
		SimpleDateFormat iesFormat = new SimpleDateFormat(IES_TIMESTAMP_FORMAT_STR);
		SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT_STR);
		try {
			date = dateFormat.format(iesFormat.parse(timestamp));
		} catch (ParseException e) {
		} catch (Exception e) {
		}
		
		return date; 
	}
	
	public static String getIESTimeStampWithFormat(String timestamp, String dateFormatStr)
	{
		String date = "";
		SimpleDateFormat iesFormat = new SimpleDateFormat(IES_TIMESTAMP_FORMAT_STR);
		String dateFormatString = DATE_FORMAT_STR;
		if ((dateFormatStr != null) && (!dateFormatStr.equals("")))
			dateFormatString = dateFormatStr;
		SimpleDateFormat dateFormat = new SimpleDateFormat(dateFormatString);
		try {
			date = dateFormat.format(iesFormat.parse(timestamp));
		} catch (ParseException e) {
		} catch (Exception e) {
		}
		
		return date; 		
	}
	
	/**
	 * Returns the first ten characters, the date part of a yyyy-MM-dd timestamp; input shorter
	 * than ten characters throws, and null yields an empty string.
	 */
	public static String getDateSubString(String timestamp)
	{
		String result = "";
		if (timestamp != null)
			result = timestamp.substring(0, 10);
		return result;
	}
    
}
