/*
 * Bundles an Int image, a text label and a Fragment per tab.
 */
package com.ixdeto.thebeast.model.bean

import androidx.fragment.app.Fragment

class BeastMainTab(var image: Int, var text: String, var fragement: Fragment)
