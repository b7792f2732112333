/*
 * Deep link to the entry page named customization-list; it takes no arguments.
 */
package com.ixdeto.thebeast.network.deeplink.links

class CustomizationListLink : BeastDeepLink(path = "beastapp://entry?name=customization-list") {

}
