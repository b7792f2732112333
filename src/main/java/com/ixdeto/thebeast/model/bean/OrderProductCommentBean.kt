package com.ixdeto.thebeast.model.bean

/**
 * The share-order (product comment) record attached to an order. The order screens carry it
 * along without reading its fields.
 */
class OrderProductCommentBean
