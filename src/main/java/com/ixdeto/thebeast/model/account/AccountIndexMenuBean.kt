/*
 * Holds one account menu entry; only its count can change after construction.
 */
package com.ixdeto.thebeast.model.account

class AccountIndexMenuBean(val image: Int, val title: String, val deepLink: String, val shouldLogin: Boolean, var count: Int)
