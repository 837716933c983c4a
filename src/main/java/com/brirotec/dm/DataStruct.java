package com.brirotec.dm;

import java.io.Serializable;

/**
 * The field names of a table's records.
 */
public class DataStruct implements Serializable {
	private static final long serialVersionUID = 1L;

	private String[] fieldNames;

	public DataStruct(String[] fieldNames) {
		this.fieldNames = fieldNames;
	}

	public String[] getFieldNames() { return fieldNames; }

	/** Returns the index of the field, or -1. */
	public int getFieldIndex(String name) {
		for (int i = 0; i < fieldNames.length; i++) {
			if (fieldNames[i].equals(name)) {
				return i;
			}
		}
		return -1;
	}
}
