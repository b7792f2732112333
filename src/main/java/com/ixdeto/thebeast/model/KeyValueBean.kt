/*
 * Pairs two non-null strings. Both are mutable and both must be given at construction.
 */
package com.ixdeto.thebeast.model

class KeyValueBean(var key: String, var value: String)
