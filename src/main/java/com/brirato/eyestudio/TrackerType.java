/*
 * Kinds of analytics tracker; ActivityBase asks the application for APP_TRACKER when it is
 * created.
 */
package com.brirato.eyestudio;

public enum TrackerType   
{
	APP_TRACKER,
	GLOBAL_TRACKER;
}
