package com.pelsania.xom.model.vo;

import java.io.Serializable;

/**
 * One file of an article or shared resource manifest: its href relative to the content root, MIME
 * type, byte length and MD5.
 */
public class Resource implements Serializable
{
	private static final long serialVersionUID = 1L;

	public final String href;
	public final String type;
	/**
	 * An int, so a length cannot exceed Integer.MAX_VALUE bytes.
	 */
	public final int length;
	public final String md5;

	public Resource(String href, String type, int length, String md5)
	{
		this.href = href;
		this.type = type;
		this.length = length;
		this.md5 = md5;
	}

	@Override
	public String toString()
	{
		// The md5 is left out.
		return "Resource[" + href + " " + type + " " + length + "]";
	}
}
