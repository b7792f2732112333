/*
 * A FilterBaseBean option built from one text used as both id and name.
 */
package com.ixdeto.thebeast.model.bean

import android.os.Parcelable

class FilterMoreBean : FilterBaseBean, Parcelable {


    constructor(text: String) : super(text, text)

}
