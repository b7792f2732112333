package com.ixdeto.thebeast.network.deeplink

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A server type and value become the app's beastapp:// link. */
@RunWith(RobolectricTestRunner::class)
class BeastDeepLinkBuilderTest {

    @Test
    fun serverTypeAndValueBecomeAppLinks() {
        val brand = BeastDeepLinkBuilder.buildByTypeAndCondition(BeastDeepLinkBuilder.DEEPLINK_TYPE_BRAND, "112,81")!!
        assertEquals("beastapp://entry?name=product-list&brandId=112,81", brand.path)
        assertEquals("product-list", brand.uri.getQueryParameter("name"))

        // A null condition still yields a link here, marked as all through its
        // fromCategoryMainType parameter.
        val all = BeastDeepLinkBuilder.buildByTypeAndCondition(BeastDeepLinkBuilder.DEEPLINK_TYPE_ALL, null)!!
        assertEquals("all", all.uri.getQueryParameter("fromCategoryMainType"))

        // For this type the condition is dropped, so the path has no query.
        assertEquals("beastapp://score",
                BeastDeepLinkBuilder.buildByTypeAndCondition(BeastDeepLinkBuilder.DEEPLINK_TYPE_POINT, "ignored")!!.path)
    }

    @Test
    fun typeMatchingIsExact() {
        // "point" is not "POINT": an unknown type gives no link
        assertNull(BeastDeepLinkBuilder.buildByTypeAndCondition("point", "1"))
    }
}
