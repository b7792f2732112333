/*
 * Declares a subtype of BasePriceBean that adds no members of its own.
 */
package com.ixdeto.thebeast.model.bean

class CurPriceBean : BasePriceBean(){
}
