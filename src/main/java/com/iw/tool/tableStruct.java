/*
 * Holds one table's name, type and primary key name, with its columns in a concurrent map keyed by
 * name, and joins the column names into a comma-separated string.
 */
package com.iw.tool;

import java.util.Collection;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

//tableStruct class is for table structure storage
//Provide: columnString = for example: name, name1, name2
//         ColumnsMap = columns of the table by name

class tableStruct
{

	tableStruct(String tbName, String tbType)
	{
		tableName = tbName;
		tableType = tbType;
		ColumnsMap = new ConcurrentHashMap<String, columnStruct>();
		primaryKey = null;
	}

	public String tableName;
	public String tableType;
	public String primaryKey;
	
	public ConcurrentHashMap<String, columnStruct> ColumnsMap;
	
	public boolean hasPrimaryKey()
	{
		// Null and empty both count as having no primary key.
		if ((primaryKey == null) || (primaryKey.length() == 0))
			return false;
		else
			return true;
	}

	public String getColumnString(boolean includePrimaryKey)
	{
		// A non-empty map gives a result that starts with a space, as in " name, age". If every
		// column is skipped, the result is a single space, while an empty map gives "".
		String columnString = " ";
		if (this.ColumnsMap.size() == 0)
			return "";
		
		Collection<columnStruct> collect = this.ColumnsMap.values();
		Iterator<columnStruct> iterator = collect.iterator();
		
		int i = 0;
		while (iterator.hasNext())
		{
			columnStruct column = iterator.next();
			// Without includePrimaryKey, auto-increment columns are dropped as well as primary
			// keys. Names follow the ConcurrentHashMap iteration order, not insertion order.
			if (!includePrimaryKey && (column.isPrimaryKey || column.isAutoIncrement()))
				continue;
			
			if (i == 0)
			{
				columnString = columnString + column.columnName;
				i++;
			}
			else
			{
				columnString = columnString + ", ";
				columnString = columnString + column.columnName;
				i++;
			}
		}
		return columnString;
	}
}
