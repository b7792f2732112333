package com.ixdeto.thebeast.model.bean

/**
 * An element of the answer to a coupon-code exchange. The app only checks that the exchange
 * succeeded and reads no field of it.
 */
class CodeExchangeBean
