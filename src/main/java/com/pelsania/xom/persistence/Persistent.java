package com.pelsania.xom.persistence;

/**
 * An object kept with ORMLite. Objects read from the database are injected and then post-constructed
 * once by the ModelObjectCache.
 */
public interface Persistent
{
	/** Finishes building the object after injection: signals, delegates, cache registration. */
	void postConstruct();

	/** True until postConstruct has run. */
	boolean shouldPostConstruct();
}
