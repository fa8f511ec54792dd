package com.pelsania.xom.model.enums;

/**
 * The store that sells the app's content.
 */
public enum Marketplace
{
	GOOGLE,
	/**
	 * Used when no store sells the content.
	 */
	NONE
}
