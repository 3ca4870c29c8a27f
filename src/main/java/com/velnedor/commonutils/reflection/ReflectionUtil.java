/*
 * Reads and writes fields regardless of access modifiers. A field is looked up on the object's
 * runtime class and then up the superclass chain, with access checks switched off. Getters return
 * null on any failure and the enum setter returns false, logging the exception in both cases. A
 * null result cannot tell a missing field from a field holding null.
 */
package com.velnedor.commonutils.reflection;

import java.lang.reflect.Field;

import com.velnedor.commonutils.utils.CommonLogger;

/**
 * Access to hidden (non-public or unpublished) fields.
 */
public class ReflectionUtil
{
	private ReflectionUtil(){}

	/**
	 * @return	the value of the field declared by the object's class or a superclass, or null
	 * 			when there is no such field
	 */
	public static Object getHiddenFieldValue(Object obj, String fieldName)
	{
		try
		{
			// Any exception, including a null object or a missing field, ends in the catch and
			// gives null.
			return getField(obj, fieldName).get(obj);
		}
		catch (Exception e)
		{
			CommonLogger.log("ReflectionUtil", "getHiddenFieldValue : " + fieldName + " " + e);
			return null;
		}
	}

	/**
	 * @return	the enum constant held by the field, or null
	 */
	public static Object getEnumFieldValue(Object obj, String fieldName)
	{
		return getHiddenFieldValue(obj, fieldName);
	}

	/**
	 * Set an enum field to its constant of the given name.
	 *
	 * @return	true on success
	 */
	@SuppressWarnings({"unchecked", "rawtypes"})
	public static boolean setEnumField(Object obj, String fieldName, String enumConstantName)
	{
		try
		{
			Field field = getField(obj, fieldName);
			// The constant is looked up by name in the field's declared type; an unknown name or a
			// non-enum field throws, and the catch turns that into false.
			field.set(obj, Enum.valueOf((Class<Enum>) field.getType(), enumConstantName));
			return true;
		}
		catch (Exception e)
		{
			CommonLogger.log("ReflectionUtil", "setEnumField : " + fieldName + " " + e);
			return false;
		}
	}

	private static Field getField(Object obj, String fieldName) throws NoSuchFieldException
	{
		// Searches from the runtime class up to Object; the first class declaring the name wins,
		// so a subclass field hides a same-named superclass one.
		for (Class<?> cls = obj.getClass(); cls != null; cls = cls.getSuperclass())
		{
			try
			{
				Field field = cls.getDeclaredField(fieldName);
				// This lets private and protected fields be read and set.
				field.setAccessible(true);
				return field;
			}
			catch (NoSuchFieldException e)
			{
				// look in the superclass
			}
		}
		throw new NoSuchFieldException(fieldName);
	}
}
