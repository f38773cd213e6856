package com.iw.tool;

/**
 * columnStruct class is for column structure storage. Provide: columnName = name of the column
 * columnType = type of such column columnLength = length of the such column isPrimaryKey = whether
 * the column is the primary key
 */

class columnStruct
{

	/**
	 * New columns default to not a primary key, nullable "YES" and auto increment "NO".
	 */
	columnStruct(String name, String type, int length)
	{
		this.columnName = name;
		this.columnType = type;
		this.columnLength = length;
		isPrimaryKey = false;
		nullAble = "YES";
		this.isAutoIncrement = "NO";
	}

	public String columnName;
	public String columnType;
	public int columnLength;
	public boolean isPrimaryKey;
	public String nullAble;
	private String isAutoIncrement;

	public String getIsAutoIncrement()
	{
		return isAutoIncrement;
	}

	public void setIsAutoIncrement(String isAutoIncrement)
	{
		this.isAutoIncrement = isAutoIncrement;
	}

	public boolean isAutoIncrement()
	{
		// The comparison is case-sensitive, so any value other than exactly "YES" counts as not
		// auto-increment.
		if (isAutoIncrement.equals("YES"))
			return true;
		else
			return false;
	}
}
