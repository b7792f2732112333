/*
 * Callback for a tapped category child, given its position, link and titles.
 */
package com.ixdeto.thebeast.view.main.fragments.category.adapter

import com.ixdeto.thebeast.model.base.LinkData

interface CategoryChildItemClickListener {
    fun onClick(position: Int, link: LinkData?,targetTitle: String?,categoryChildTitle: String?)
}
