/*
 * Mutable record for one country entry, holding its id, code, English and Chinese names.
 */
package com.ixdeto.thebeast.model

class CountryCodeBean {
    var country_id = 0L
    var country_code: String? = null
    var country_name_en: String? = null
    var country_name_cn: String? = null
    var ab: String? = null
    var sortLetters: String? = null //显示数据拼音的首字母
}
