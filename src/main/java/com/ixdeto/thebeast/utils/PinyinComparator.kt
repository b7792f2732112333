/*
 * Sorts country codes by their sortLetters string for an indexed list. Equal letters compare as 0,
 * "@" goes before everything and "#" after everything, and the rest use plain String ordering;
 * null beans and null letters sort first.
 */
package com.ixdeto.thebeast.utils

import com.ixdeto.thebeast.model.CountryCodeBean

import java.util.Comparator

class PinyinComparator:Comparator<CountryCodeBean>{
    override fun compare(o1: CountryCodeBean?, o2: CountryCodeBean?): Int {
        //返回-1表示，对象前面的要排列在前面
        //返回1表示，对象排列在后面
        //根据Ascii码来比较两个字符
        return when {
            // A null entry sorts first.
            o1 == null || o2 == null -> if (o1 === o2) 0 else if (o1 == null) -1 else 1
            o1.sortLetters == o2.sortLetters -> 0
            // "A" against "#" gives -1 here, and "#" against "@" falls through to the next branch
            // and gives 1.
            o1.sortLetters == "@" || o2.sortLetters == "#" -> -1
            o1.sortLetters == "#" || o2.sortLetters == "@" -> 1
            else -> {
                val str1 = o1.sortLetters
                val str2 = o2.sortLetters
                // A null sortLetters sorts first.
                if (str1 != null && str2 != null) {
                    str1.compareTo(str2)
                } else {
                    if (str1 == null) -1 else 1
                }
            }
        }
    }

}
