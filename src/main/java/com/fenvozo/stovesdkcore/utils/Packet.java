package com.fenvozo.stovesdkcore.utils;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Request ids for invoke calls: "1", "2", ... counted per process, so the game can match each
 * answer to its call.
 */
public class Packet {
	private static final AtomicLong mLastID = new AtomicLong(0);

	public static String nextID() {
		return String.valueOf(mLastID.incrementAndGet());
	}
}
