/*
 * Carries an id, an id number and a name, plus optional front and back card photos.
 */
package com.ixdeto.thebeast.model

class JSCardAuthenticationCallBackBean(var id: String?, var idNumber: String?,
                                       var name: String?, var frontCardPhoto : String?, var backCardPhoto: String?) {

    /**
     * This three-argument form leaves both photo fields null.
     */
    constructor(id: String? , idNumber: String?, name:String?) :
            this(id, idNumber, name, null, null)
}
