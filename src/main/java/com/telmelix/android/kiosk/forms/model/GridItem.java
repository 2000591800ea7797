/*
 * Holds the display and selection state of one grid cell; the shorter constructors all delegate to
 * the full one, defaulting to header size DEFAULT, group 0 and unchecked.
 */
package com.telmelix.android.kiosk.forms.model;

public class GridItem
{
	public String text;

	public GridItemType type;

	public int		   cellGravity;

	public boolean	   isChecked;

	public int		   groupId;

	public HeaderSize  headerSize;

	public GridItem(GridItemType type, String text, int cellGravity)
	{
		this(type, text, cellGravity, HeaderSize.DEFAULT, 0, false);
	}

	public GridItem(GridItemType type, String text, int cellGravity, HeaderSize headerSize)
	{
		this(type, text, cellGravity, headerSize, 0, false);
	}

	public GridItem(GridItemType type, String text, int cellGravity, int groupId, boolean isChecked)
	{
		this(type, text, cellGravity, HeaderSize.DEFAULT, groupId, isChecked);
	}

	/**
	 * Cells built without a groupId all share group 0, because that is the default the shorter
	 * constructors pass.
	 */
	public GridItem(GridItemType type, String text, int cellGravity, HeaderSize headerSize, int groupId, boolean isChecked)
	{
		this.type = type;
		this.text = text;
		this.cellGravity = cellGravity;
		this.headerSize = headerSize;
		this.groupId = groupId;
		this.isChecked = isChecked;
	}
}
