package com.zenvavia.deflate;

/**
 * A chunk holding LZ77-coded bytes.
 */
public class Lz77Data extends DeflateData
{
	public Lz77Data(byte[] data,int start,int length)
	{
		super(data, start, length);
	}
}
