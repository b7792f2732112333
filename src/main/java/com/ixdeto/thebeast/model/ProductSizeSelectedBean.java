/*
 * Two public int fields, spvId and count, both 0 until set.
 */
package com.ixdeto.thebeast.model;

public class ProductSizeSelectedBean
{
	public int spvId;
	public int count;
}
