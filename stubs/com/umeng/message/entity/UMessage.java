package com.umeng.message.entity;

/** Stand-in for the Umeng push SDK's message: only its custom text is read. */
public class UMessage {
	public String custom;
}
