package com.ixdeto.thebeast.utils

import com.ixdeto.thebeast.model.bean.FilterBaseBean

import java.util.Comparator

/**
 * 按首字母排序："@" 排在最前，"#" 排在最后，其余按字母比较
 */
class BrandComparator : Comparator<FilterBaseBean> {

    /**
     * "@" always sorts first and "#" always sorts last. A null item puts the first argument first;
     * null letters sort after "@" and before other letters.
     */
    override fun compare(o1: FilterBaseBean?, o2: FilterBaseBean?): Int {
        if (o1 != null && o2 != null) {
            if (o1.sortLetters == o2.sortLetters) {
                return 0
            } else if (o1.sortLetters == "@" || o2.sortLetters == "#") {
                return -1
            } else if (o1.sortLetters == "#" || o2.sortLetters == "@") {
                return 1
            } else {
                // Plain string order applies when neither side is "@" or "#".
                return if (o1.sortLetters != null && o2.sortLetters != null) o1.sortLetters!!.compareTo(o2.sortLetters!!) else if (o1.sortLetters == null) -1 else 1
            }

        } else {
            return -1
        }
    }
}
