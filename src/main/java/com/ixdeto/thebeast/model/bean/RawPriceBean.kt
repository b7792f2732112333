/*
 * Declares no members of its own and only extends BasePriceBean.
 */
package com.ixdeto.thebeast.model.bean

class RawPriceBean :BasePriceBean()
