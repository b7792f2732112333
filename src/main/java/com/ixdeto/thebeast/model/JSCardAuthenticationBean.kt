/*
 * Holds one flag, needCardPicture, which defaults to false.
 */
package com.ixdeto.thebeast.model

class JSCardAuthenticationBean {
    var needCardPicture: Boolean = false
}
