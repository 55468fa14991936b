package com.elnetro.mdb.model;

/**
 * Empty class declaring no fields or methods, so instances carry no data.
 */
public class Data {
}
