/*
 * Stores a named parameter: its kind and value come from the constructor, while the edit value
 * starts null until setEditValue is called. ParamList finds parameters by exact, case-sensitive
 * name.
 */
package com.brirotec.dm;

import java.io.Serializable;

/**
 * A named parameter with its kind, edit value and value.
 */
public class Param implements Serializable {
	private static final long serialVersionUID = 1L;

	private String name;
	private int kind;
	private Object editValue;
	private Object value;

	public Param(String name, int kind, Object value) {
		this.name = name;
		this.kind = kind;
		this.value = value;
	}

	public String getName() { return name; }
	public int getKind() { return kind; }
	public Object getEditValue() { return editValue; }
	public void setEditValue(Object v) { editValue = v; }
	public Object getValue() { return value; }
	public void setValue(Object v) { value = v; }
}
