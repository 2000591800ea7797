/*
 * Builds a bit string by appending one of four prefix codes per push_bits call, chosen by four
 * 2-bit selectors that are also kept packed in one int.
 */
package com.zenvavia.deflate;

public class HuffmanData
{
	//Four 2-bit code selectors packed into mhuffman_node
	private	int[]	huffman_tree	= {0,0,0,0};
	private	int		mhuffman_node;
	private	byte[]	mData;
	private	int		length;
	
	/**
	 * Selectors come from the low byte, lowest pair first: bits 0xE4 gives 0,1,2,3. The limit is
	 * the capacity in bytes, so at most limit*8 bits fit.
	 */
	HuffmanData(int bits,int limit)
	{
		mhuffman_node	= bits;
		huffman_tree[0]	= bits & 0x3;
		huffman_tree[1]	= (bits >> 2) & 0x3;
		huffman_tree[2]	= (bits >> 4) & 0x3;
		huffman_tree[3]	= (bits >> 6) & 0x3;
		mData			= new byte[limit];
		length			= 0;
	}

	HuffmanData(int[] tree,int limit)
	{
		huffman_tree[0]	= tree[0];
		huffman_tree[1]	= tree[1];
		huffman_tree[2]	= tree[2];
		huffman_tree[3]	= tree[3];
		mhuffman_node	= (huffman_tree[0]&0x3) | ((huffman_tree[1]<<2)&0xC) | ((huffman_tree[2]<<4)&0x30) | ((huffman_tree[3]<<6)&0xC0);
		mData			= new byte[limit];
		length			= 0;
	}
	
	public	byte[] getData()
	{
		// Gives null until at least one bit has been pushed.
		if(length==0)
		{
			return null;
		}
		return mData;
	}
	
	public	int getHuffmanNode()
	{
		return mhuffman_node;
	}

	// Appends the prefix code selected by the tree entry at the given index
	void push_bits(int node)
	{
		switch(huffman_tree[node])
		{
		case 0: // 0
			push_bit(0);
			break;
		case 1: // 10
			push_bit(1);
			push_bit(0);
			break;
		case 2: // 110
			push_bit(1);
			push_bit(1);
			push_bit(0);
			break;
		case 3: // 111
			push_bit(1);
			push_bit(1);
			push_bit(1);
			break;
		default:
			break;
		}
	}
	
	private	void	push_bit(int bit)
	{
		int bitpos	= length;
		int shift	= bitpos>>3;
		// Bytes fill from the most significant end: bit 10 lands in byte 1 under mask 0x20.
		int bits	= 0x80 >> (bitpos & 7);
		mData[shift]|=bits;
		if (bit==0)
		{ // 0
			mData[shift]^= bits;
		}
 		length++;
	}
}
