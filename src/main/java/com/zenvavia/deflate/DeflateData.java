package com.zenvavia.deflate;

import java.util.Arrays;

/**
 * One chunk of deflate output: a copy of bytes start .. start + length of the source.
 */
public class DeflateData
{
	private	byte[]	mData;

	public DeflateData(byte[] data,int start,int length)
	{
		mData	= Arrays.copyOfRange(data, start, start + length);
	}

	public	byte[] getData()
	{
		return mData;
	}
}
