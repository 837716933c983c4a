package com.brirotec.dm;

/**
 * A sequence of records with named fields; each record is an Object[] of the field values.
 */
public class Table extends Sequence {
	private static final long serialVersionUID = 1L;

	private DataStruct ds;

	public Table(String[] fieldNames) {
		ds = new DataStruct(fieldNames);
	}

	public DataStruct dataStruct() { return ds; }

	/** Appends a record of the values and returns it. */
	public Object[] newLast(Object[] values) {
		Object[] r = new Object[ds.getFieldNames().length];
		System.arraycopy(values, 0, r, 0, Math.min(values.length, r.length));
		mems.add(r);
		return r;
	}

	/** Returns record i, counted from 1. */
	public Object[] getRecord(int i) { return (Object[]) get(i); }
}
