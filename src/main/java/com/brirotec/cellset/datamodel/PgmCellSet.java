package com.brirotec.cellset.datamodel;

/**
 * The program a command runs in. A command given as statement text belongs to no cell, so this
 * one is empty.
 */
public class PgmCellSet {
}
