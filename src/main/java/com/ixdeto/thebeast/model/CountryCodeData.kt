/*
 * Wraps a nullable list of country entries that starts out empty.
 */
package com.ixdeto.thebeast.model

import java.util.ArrayList

class CountryCodeData {
    var data : ArrayList<CountryCodeBean>? = arrayListOf()
}
