package com.pelsania.xom.utils;

import java.util.concurrent.atomic.AtomicLong;

/**
 * An opaque token: model setters only accept the key of the operation that currently owns the
 * object. Keys compare by identity.
 */
public final class ModificationKey
{
	private static final AtomicLong NEXT_ID = new AtomicLong();
	/**
	 * The id only tells keys apart in logs; equality stays identity.
	 */
	private final long _id = NEXT_ID.incrementAndGet();

	@Override
	public String toString()
	{
		return "ModificationKey#" + _id;
	}
}
