/*
 * A section header that is itself a FilterBaseBean, passing its name as both id and name and
 * adding expanded, sortable and independent flags.
 */
package com.ixdeto.thebeast.model.bean

//FilterMainSection 是小节
class FilterMainSection(name: String, sortable:Boolean, independent: Boolean) : FilterBaseBean(name, name) {

    var isExpanded = false //判断该主选项是否打开状态
    var sortable = false //判断该主选项是否是分类排序模式
    var independent = false //判断该主选项的可选参数是否只允许一个

    init {
        this.sortable = sortable
        this.independent = independent
    }

    /**
     * Matches on name and both mode flags while ignoring isExpanded and id; hashCode is still the
     * inherited one over id and name.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null) return false
        if (javaClass != other.javaClass) return false

        other as FilterMainSection
        if(other.name == this.name && other.sortable == this.sortable && other.independent == this.independent){
            return true
        }
        return false
    }
}
