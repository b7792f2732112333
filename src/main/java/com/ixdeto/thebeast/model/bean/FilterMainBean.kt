/*
 * Groups a main filter's name and mode flags with its ordered list of FilterBaseBean options.
 */
package com.ixdeto.thebeast.model.bean

import java.util.LinkedList

class FilterMainBean {

    var name :String? = null
    var sortable = false //是否需要分类排序
    var independent = false //判断该主选项的可选参数是否只允许一个（选中下一个后，前面的则自动取消）
    var items: LinkedList<FilterBaseBean>? = LinkedList()

}
