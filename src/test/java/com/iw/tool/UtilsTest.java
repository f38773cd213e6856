/*
 * Checks Utils' port, IPv4 and MAC validators at the edges of what each accepts.
 */
package com.iw.tool;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class UtilsTest
{
	@Test
	void checksPorts()
	{
		// Valid ports run from 1 to 65535, and "40O1" fails on its letter O.
		assertTrue(Utils.portValid("1"));
		assertTrue(Utils.portValid("65535"));
		assertFalse(Utils.portValid("0"));
		assertFalse(Utils.portValid("65536"));
		assertFalse(Utils.portValid("40O1"));
	}

	@Test
	void checksIpAddresses()
	{
		assertTrue(Utils.ipValid("192.168.127.254"));
		assertFalse(Utils.ipValid("192.168.127"));
		// A last part of 255, or on the next line a first part of 0, is refused.
		assertFalse(Utils.ipValid("192.168.127.255"));
		assertFalse(Utils.ipValid("0.168.127.1"));
		assertFalse(Utils.ipValid("192.168.x.1"));
	}

	@Test
	void checksMacAddresses()
	{
		assertTrue(Utils.macValid("00:90:e8:0a:FF:01"));
		assertFalse(Utils.macValid("00:90:e8:0a:ff"));
		// Only colons may separate the six hex pairs, in either case; on the next line g is not a
		// hex digit.
		assertFalse(Utils.macValid("00-90-e8-0a-ff-01"));
		assertFalse(Utils.macValid("00:90:e8:0g:ff:01"));
	}
}
