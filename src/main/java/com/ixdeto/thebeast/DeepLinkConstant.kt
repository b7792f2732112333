package com.ixdeto.thebeast

/**
 * Names used by deep links. H5_PRODUCT_ID is the `{id}` placeholder of
 * `beastapp://product/{id}`: DeepLinkDispatch hands path placeholders on as intent extras under
 * their name, and H5 pages pass the same name as a query parameter.
 */
object DeepLinkConstant {
    val H5_PRODUCT_ID = "id"
}
