/*
 * Stores the app's session, account, server-address, entry-link, share and UI-flag settings in the
 * default SharedPreferences and reads them back with fixed fallbacks. Every accessor goes through
 * getPreference, which caches one SharedPreferences instance for the process, so all keys share
 * one store. Scalars sit under a single key from Constant. String lists are spread over one
 * index-suffixed key per item plus a "_size" key that limits how many items are read back. Lists
 * of maps and generic maps are turned into JSON text under a key the caller chooses. Writes use
 * apply, so a read right after a set sees the new value before it reaches disk.
 */
package com.ixdeto.thebeast.utils

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager

import com.google.gson.JsonElement
import com.google.gson.JsonParser

import com.ixdeto.thebeast.Constant

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

import java.util.ArrayList
import java.util.HashMap
import java.util.LinkedList

/**
 * As a Kotlin object it has one instance, so every caller shares the cached preferences; no setup
 * call is needed beyond passing a Context to each method.
 */
object PreferenceUtils
{
    // Null until the first accessor runs. After that it holds the preferences obtained from the
    // first Context passed, and the Contexts passed in later calls are not used.
    private var sSharedPreferences: SharedPreferences? = null

    private fun getPreference(context: Context): SharedPreferences
    {
        // Lazy fill: only the first call reaches PreferenceManager. getDefaultSharedPreferences
        // resolves the app-wide default file, so an Activity or Application context leads to the
        // same store.
        if (sSharedPreferences == null)
        {
            sSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
        }
        // The !! cannot throw here, because the branch above has just assigned a non-null value if
        // the field was empty.
        return sSharedPreferences!!
    }

    fun getTbsTempVersion(context: Context): String?
    {
        // Returns "1.0.0" until setTbsTempVersion stores a version; the return type stays nullable
        // only because getString is declared nullable.
        return getPreference(context).getString(Constant.TBS_VERSION, "1.0.0")
    }

    fun setTbsTempVersion(context: Context, tbsVersion: String)
    {
        getPreference(context).edit().putString(Constant.TBS_VERSION, tbsVersion).apply()
    }

    fun getTbsFontVersion(context: Context): Int
    {
        // Returns 0 until setTbsFontVersion stores a value, so a stored 0 and a never-stored value
        // look the same to callers.
        return getPreference(context).getInt(Constant.TBS_FONT_VERSION, 0)
    }

    fun setTbsFontVersion(context: Context, tbsFontVersion: Int)
    {
        getPreference(context).edit().putInt(Constant.TBS_FONT_VERSION, tbsFontVersion).apply()
    }

    fun isLogined(mContext: Context): Boolean
    {
        val pref = getPreference(mContext)
        // Reads only this flag. The token and account keys are separate, and setLogin(false) does
        // not clear them.
        return pref.getBoolean(Constant.LOGIN_FLAG, false)
    }

    fun setLogin(mContext: Context, loginFlag: Boolean)
    {
        getPreference(mContext).edit().putBoolean(Constant.LOGIN_FLAG, loginFlag).apply()
    }

    fun getTokenId(context: Context): String?
    {
        // Returns an empty string, not null, when nothing is stored, so callers should test
        // isEmpty rather than null.
        return getPreference(context).getString(Constant.TOKEN_ID, "")
    }

    fun setTokenId(context: Context, tokenId: String)
    {
        getPreference(context).edit().putString(Constant.TOKEN_ID, tokenId).apply()
    }

    fun getAccountName(context: Context): String?
    {
        // Like the other account fields, this is a plain string read with "" as the fallback.
        return getPreference(context).getString(Constant.ACCOUNT_NAME, "")
    }

    fun setAccountName(context: Context, name: String)
    {
        getPreference(context).edit().putString(Constant.ACCOUNT_NAME, name).apply()
    }

    fun getAvatarUrl(context: Context): String?
    {
        return getPreference(context).getString(Constant.AVATAR_URL, "")
    }

    fun setAvatarUrl(context: Context, avatarUrl: String)
    {
        getPreference(context).edit().putString(Constant.AVATAR_URL, avatarUrl).apply()
    }

    // getAvatarUrlSet reads it back.
    fun setAvatarUrlSet(context: Context, isSet: Boolean)
    {
        getPreference(context).edit().putBoolean(Constant.AVATAR_URL_Seted, isSet).apply()
    }

    fun getAvatarUrlSet(context: Context): Boolean
    {
        // Defaults to false until setAvatarUrlSet stores true.
        return getPreference(context).getBoolean(Constant.AVATAR_URL_Seted, false)
    }

    fun getAccountTitle(context: Context): String?
    {
        return getPreference(context).getString(Constant.ACCOUNT_TITLE, "")
    }

    fun setAccountTitle(context: Context, title: String)
    {
        getPreference(context).edit().putString(Constant.ACCOUNT_TITLE, title).apply()
    }

    fun getAccountMobilephone(context: Context): String?
    {
        // The elvis turns a null from getString into "", so callers get "" even though the
        // declared type is String?.
        return getPreference(context).getString(Constant.ACCOUNT_MOBILEPHONE, "") ?: ""
    }

    fun setAccountMobilephone(context: Context, mobilephone: String)
    {
        getPreference(context).edit().putString(Constant.ACCOUNT_MOBILEPHONE, mobilephone).apply()
    }

    fun getAccountLevel(context: Context): String
    {
        // Returns the fixed default label until setAccountLevel runs. The elvis only matters if
        // getString yields null, and then the result is "" rather than that label.
        return getPreference(context).getString(Constant.ACCOUNT_LEVEL, "注册用户") ?: "";
    }

    fun setAccountLevel(context: Context, level: String)
    {
        getPreference(context).edit().putString(Constant.ACCOUNT_LEVEL, level).apply()
    }

    fun getAccountLevelID(context: Context): Int
    {
        // Returns -2 until setAccountLevelID stores a value.
        return getPreference(context).getInt(Constant.ACCOUNT_LEVEL_ID, -2)
    }

    fun setAccountLevelID(context: Context, levelId: Int)
    {
        getPreference(context).edit().putInt(Constant.ACCOUNT_LEVEL_ID, levelId).apply()
    }

    fun getAccountPoint(context: Context): String?
    {
        // The value is kept as text. Its default is "0" rather than "", so a caller that parses it
        // as a number works before anything is stored.
        return getPreference(context).getString(Constant.ACCOUNT_POINT, "0")
    }

    fun setAccountPoint(context: Context, point: String)
    {
        getPreference(context).edit().putString(Constant.ACCOUNT_POINT, point).apply()
    }

    fun getAccountBirthday(context: Context): String?
    {
        // The birthday is stored exactly as the caller formats it; no parsing or checking happens
        // here.
        return getPreference(context).getString(Constant.ACCOUNT_BIRTHDAY, "")
    }

    fun setAccountBirthday(context: Context, birthday: String)
    {
        getPreference(context).edit().putString(Constant.ACCOUNT_BIRTHDAY, birthday).apply()
    }

    fun getAccountDomicile(context: Context): String?
    {
        return getPreference(context).getString(Constant.ACCOUNT_DOMICILE, "")
    }

    fun setAccountDomicile(context: Context, domicile: String)
    {
        getPreference(context).edit().putString(Constant.ACCOUNT_DOMICILE, domicile).apply()
    }

    fun setToken(context: Context, bean: String)
    {
        // Stores the caller's string as is; getToken returns "" until this runs.
        getPreference(context).edit().putString(Constant.TOKEN, bean).apply()
    }

    fun getToken(context: Context): String?
    {
        return getPreference(context).getString(Constant.TOKEN, "")
    }

    fun setMember(context: Context, bean: String)
    {
        // Keeps the whole member value as one string, with "" as the read fallback. setMemberId is
        // a separate call with its own getter.
        getPreference(context).edit().putString(Constant.MEMBER, bean).apply()
    }

    fun getMember(context: Context): String?
    {
        return getPreference(context).getString(Constant.MEMBER, "")
    }

    fun getMemberId(context: Context): String?
    {
        // Returns the text "-1" until setMemberId stores an id.
        return getPreference(context).getString(Constant.MEMBER_ID, "-1")
    }

    fun setMemberId(context: Context, id: String)
    {
        getPreference(context).edit().putString(Constant.MEMBER_ID, id).apply()
    }

    fun setMemberTelHeader(context: Context, header: String)
    {
        getPreference(context).edit().putString(Constant.MEMBER_TEL_HEADER, header).apply()
    }

    fun getMemberTelHeader(context: Context): String?
    {
        return getPreference(context).getString(Constant.MEMBER_TEL_HEADER, "")
    }

    fun getCookie(context: Context): String?
    {
        // The cookie is one string with "" as the fallback. Combining or parsing several cookies
        // is up to the caller.
        return getPreference(context).getString(Constant.COOKIE, "")
    }

    fun setCookie(context: Context, cookie: String)
    {
        getPreference(context).edit().putString(Constant.COOKIE, cookie).apply()
    }

    fun setOrderCode(context: Context, orderCode: String)
    {
        // Holds one order code at a time; each call overwrites the previous one.
        getPreference(context).edit().putString(Constant.ORDER_CODE, orderCode).apply()
    }

    fun getOrderCode(context: Context): String?
    {
        return getPreference(context).getString(Constant.ORDER_CODE, "")
    }

    fun setDebugFlag(context: Context, debugFlag: String)
    {
        getPreference(context).edit().putString(Constant.DEBUG_FLAG, debugFlag).apply()
    }

    fun getDebugFlag(context: Context): String?
    {
        // The flag is stored as a string, and its default is the text "false". Callers must
        // compare text; calling getBoolean on this key would throw a ClassCastException once a
        // string is stored.
        return getPreference(context).getString(Constant.DEBUG_FLAG, "false")
    }


    fun setBaseScheme(context: Context, scheme: String)
    {
        getPreference(context).edit().putString(Constant.BASE_SCHEMEL, scheme).apply()
    }

    fun getBaseScheme(context: Context): String?
    {
        // Each server setting falls back to a value from Constant, so the built-in value is
        // returned until the matching setter overrides it.
        return getPreference(context).getString(Constant.BASE_SCHEMEL, Constant.URLSCHEME)
    }

    fun setBaseUrl(context: Context, url: String)
    {
        getPreference(context).edit().putString(Constant.BASE_URL, url).apply()
    }

    fun getBaseUrl(context: Context): String?
    {
        // Returns Constant.API_DOMAIN until setBaseUrl stores a value. getDomainUrl and
        // getH5DomainUrl are separate settings with their own defaults.
        return getPreference(context).getString(Constant.BASE_URL, Constant.API_DOMAIN)
    }

    fun setBasePort(context: Context, port: String)
    {
        getPreference(context).edit().putString(Constant.BASE_PORT, port).apply()
    }

    fun getBasePort(context: Context): String?
    {
        // The port is kept as text, and its fallback is Constant.PORT.
        return getPreference(context).getString(Constant.BASE_PORT, Constant.PORT)
    }

    fun setDPlusHost(context: Context, address: String)
    {
        getPreference(context).edit().putString(Constant.DPLUS_HOST, address).apply()
    }

    fun getDPlusHost(context: Context): String
    {
        // Non-null variant: the elvis repeats the default, so callers get Constant.DPLUS_ADDRESS
        // even if getString yields null.
        return getPreference(context).getString(Constant.DPLUS_HOST, Constant.DPLUS_ADDRESS) ?: Constant.DPLUS_ADDRESS
    }

    fun setOssEndpoint(context: Context, endpoint: String)
    {
        getPreference(context).edit().putString(Constant.OSS_ENDPOINT, endpoint).apply()
    }

    fun getOssEndpoint(context: Context): String
    {
        // Same non-null pattern as getDPlusHost, with Constant.OSS_KEY.STRING_ENDPOINT as both the
        // stored-value default and the null fallback.
        return getPreference(context).getString(Constant.OSS_ENDPOINT, Constant.OSS_KEY.STRING_ENDPOINT) ?: Constant.OSS_KEY.STRING_ENDPOINT
    }

    fun setDomainUrl(context: Context, url: String)
    {
        getPreference(context).edit().putString(Constant.DOMAIN_URL, url).apply()
    }

    fun getDomainUrl(context: Context): String?
    {
        // Returns Constant.URL until setDomainUrl stores a value.
        return getPreference(context).getString(Constant.DOMAIN_URL, Constant.URL)
    }

    fun setStaticAddress(context: Context, address: String)
    {
        // Drop a single trailing slash
        val addr = if (address.isNotEmpty() && address.endsWith("/"))
        {
            // Only the last slash is removed: "x//" is stored as "x/", "/" is stored as "", and an
            // empty string is stored as is.
            address.substring(0, address.length - 1)
        }
        else
            address

        // Trailing-slash trimming happens only on this write path. getStaticAddress returns the
        // Constant default untouched when nothing was set.
        getPreference(context).edit().putString(Constant.BASE_STATIC_ADDRESS, addr).apply()
    }

    fun getStaticAddress(context: Context): String?
    {
        // Callers building URLs should not assume a trailing slash, because setStaticAddress
        // removes one.
        return getPreference(context).getString(Constant.BASE_STATIC_ADDRESS, Constant.STATIC_ADDRESS)
    }

    fun setH5DomainUrl(context: Context, url: String)
    {
        getPreference(context).edit().putString(Constant.H5_DOMAIN_URL, url).apply()
    }

    fun getH5DomainUrl(context: Context): String?
    {
        // Uses the same Constant.STATIC_ADDRESS default as getStaticAddress, so both return the
        // same value until one of them is set. After that, the two keys change independently.
        return getPreference(context).getString(Constant.H5_DOMAIN_URL, Constant.STATIC_ADDRESS)
    }

    fun setUtm(context: Context, utm: String)
    {
        getPreference(context).edit().putString(Constant.UTM, utm).apply()
    }

    fun getUtm(context: Context): String?
    {
        // The utm string has "" as its fallback. Whether a value was recorded is tracked by the
        // separate flag below.
        return getPreference(context).getString(Constant.UTM, "")
    }

    fun setHasSetUtm(context: Context, hasUtm: Boolean)
    {
        // getHasUtm reads this flag. Because it is independent of the utm string, an empty utm can
        // still be marked as set.
        getPreference(context).edit().putBoolean(Constant.HAS_SET_UTM, hasUtm).apply()
    }

    fun getHasUtm(context: Context): Boolean
    {
        // Returns false until setHasSetUtm(…, true) runs.
        return getPreference(context).getBoolean(Constant.HAS_SET_UTM, false)
    }

    fun setUseSSL(context: Context, use: String)
    {
        getPreference(context).edit().putString(Constant.DEBUG_SSL, use).apply()
    }

    fun getUseSSL(context: Context): String?
    {
        // Stored as a string flag, with Constant.KEY_SHOULD_USE_SSL as the default text.
        return getPreference(context).getString(Constant.DEBUG_SSL, Constant.KEY_SHOULD_USE_SSL)
    }

    fun setBeastID(context: Context, beastid: String)
    {
        getPreference(context).edit().putString(Constant.BEAST_ID, beastid).apply()
    }

    fun getBeastID(context: Context): String?
    {
        // Returns "" until setBeastID stores a value.
        return getPreference(context).getString(Constant.BEAST_ID, "")
    }

    fun setProductSearchHistory(context: Context, mlist: LinkedList<String>)
    {
        // The count is written first, then one entry per index: a three-item list writes _size=3
        // and keys _0, _1 and _2. Each apply updates the in-memory map at once, so a read right
        // after this method sees the new list.
        getPreference(context).edit().putInt(Constant.SEARCH_PRODUCT_HISTORY + "_size", mlist.size).apply()
        // Slots at or beyond the new size are not removed. Saving 5 items and then 2 leaves _2 to
        // _4 in storage, but the getter stops after index 1 because it trusts _size.
        for (i in 0 until mlist.size)
        {
            getPreference(context).edit().remove(Constant.SEARCH_PRODUCT_HISTORY + "_" + i).apply()
            getPreference(context).edit().putString(Constant.SEARCH_PRODUCT_HISTORY + "_" + i, mlist[i]).apply()
        }
    }

    fun getProductSearchHistory(context: Context): LinkedList<String>
    {
        var mlist = LinkedList<String>()
        // The size defaults to 0, so an empty list comes back when nothing has been saved.
        val size = getPreference(context).getInt(Constant.SEARCH_PRODUCT_HISTORY + "_size", 0)
        mlist.clear()
        for (i in 0 until size)
        {
            // The let skips only a null result. A missing slot comes back as the "" default and is
            // still added, so the result length follows the stored size.
            getPreference(context).getString(Constant.SEARCH_PRODUCT_HISTORY + "_" + i, "")?.let { mlist.add(it) }
        }
        return mlist
    }

    fun setTrackerFile(context: Context, fileStr: String)
    {
        getPreference(context).edit().putString(Constant.TRACKER_FILE, fileStr).apply()
    }

    // The tracker file content is one string, returned as "" until set.
    fun getTrackerFile(context: Context): String?
    {
        return getPreference(context).getString(Constant.TRACKER_FILE, "")
    }

    fun set_WEBVIEW_DOMAIN_WHITE_LIST(context: Context, mlist: ArrayList<String>)
    {
        // Uses the same indexed layout as the search history, under WEBVIEW_DOMAIN_WHITE_LIST.
        // Shortening the list likewise leaves the old higher slots in storage, unread.
        getPreference(context).edit().putInt(Constant.WEBVIEW_DOMAIN_WHITE_LIST + "_size", mlist.size).apply()
        for (i in 0 until mlist.size)
        {
            getPreference(context).edit().remove(Constant.WEBVIEW_DOMAIN_WHITE_LIST + "_" + i).apply()
            getPreference(context).edit().putString(Constant.WEBVIEW_DOMAIN_WHITE_LIST + "_" + i, mlist[i]).apply()
        }
    }

    fun get_WEBVIEW_DOMAIN_WHITE_LIST(context: Context): ArrayList<String>
    {
        var mlist: ArrayList<String> = ArrayList<String>()
        // Returns an empty list when nothing was saved, because the size defaults to 0.
        val size = getPreference(context).getInt(Constant.WEBVIEW_DOMAIN_WHITE_LIST + "_size", 0)
        mlist.clear()
        for (i in 0 until size)
        {
            getPreference(context).getString(Constant.WEBVIEW_DOMAIN_WHITE_LIST + "_" + i, "")?.let { mlist.add(it) }
        }
        return mlist
    }

    fun set_WEBVIEW_VERIFIED_DOMAINS(context: Context, mlist: ArrayList<String>)
    {
        // Uses the same size-plus-indexed-slots layout, under WEBVIEW_VERIFIED_DOMAINS.
        getPreference(context).edit().putInt(Constant.WEBVIEW_VERIFIED_DOMAINS + "_size", mlist.size).apply()
        for (i in 0 until mlist.size)
        {
            getPreference(context).edit().remove(Constant.WEBVIEW_VERIFIED_DOMAINS + "_" + i).apply()
            getPreference(context).edit().putString(Constant.WEBVIEW_VERIFIED_DOMAINS + "_" + i, mlist[i]).apply()
        }
    }

    fun get_WEBVIEW_VERIFIED_DOMAINS(context: Context): ArrayList<String>
    {
        var mlist: ArrayList<String> = ArrayList<String>()
        // Reads back exactly _size slots, and a missing slot becomes "" in the result.
        val size = getPreference(context).getInt(Constant.WEBVIEW_VERIFIED_DOMAINS + "_size", 0)
        mlist.clear()
        for (i in 0 until size)
        {
            getPreference(context).getString(Constant.WEBVIEW_VERIFIED_DOMAINS + "_" + i, "")?.let { mlist.add(it) }
        }
        return mlist
    }

    fun set_WEBVIEW_CACHE_DOMAINS(context: Context, mlist: ArrayList<String>)
    {
        // Uses the same indexed layout, under WEBVIEW_CACHE_DOMAINS.
        getPreference(context).edit().putInt(Constant.WEBVIEW_CACHE_DOMAINS + "_size", mlist.size).apply()
        for (i in 0 until mlist.size)
        {
            getPreference(context).edit().remove(Constant.WEBVIEW_CACHE_DOMAINS + "_" + i).apply()
            getPreference(context).edit().putString(Constant.WEBVIEW_CACHE_DOMAINS + "_" + i, mlist[i]).apply()
        }
    }

    fun get_WEBVIEW_CACHE_DOMAINS(context: Context): ArrayList<String>
    {
        var mlist: ArrayList<String> = ArrayList<String>()
        // With no saved size, the loop does not run and an empty list is returned.
        val size = getPreference(context).getInt(Constant.WEBVIEW_CACHE_DOMAINS + "_size", 0)
        mlist.clear()
        for (i in 0 until size)
        {
            getPreference(context).getString(Constant.WEBVIEW_CACHE_DOMAINS + "_" + i, "")?.let { mlist.add(it) }
        }
        return mlist
    }

    fun set_QRCODE_PREFIX_LIST(context: Context, mlist: ArrayList<String>)
    {
        // Uses the same indexed layout, under QRCODE_PREFIX_LIST.
        getPreference(context).edit().putInt(Constant.QRCODE_PREFIX_LIST + "_size", mlist.size).apply()
        for (i in 0 until mlist.size)
        {
            getPreference(context).edit().remove(Constant.QRCODE_PREFIX_LIST + "_" + i).apply()
            getPreference(context).edit().putString(Constant.QRCODE_PREFIX_LIST + "_" + i, mlist[i]).apply()
        }
    }

    fun get_QRCODE_PREFIX_LIST(context: Context): ArrayList<String>
    {
        var mlist: ArrayList<String> = ArrayList<String>()
        // Reads back the prefixes in the order they were saved, from index 0 up to _size - 1.
        val size = getPreference(context).getInt(Constant.QRCODE_PREFIX_LIST + "_size", 0)
        mlist.clear()
        for (i in 0 until size)
        {
            getPreference(context).getString(Constant.QRCODE_PREFIX_LIST + "_" + i, "")?.let { mlist.add(it) }
        }
        return mlist
    }

    fun set_ENTRY_CART(context: Context, entry: String)
    {
        getPreference(context).edit().putString(Constant.ENTRY_CART, entry).apply()
    }

    fun get_ENTRY_CART(context: Context): String?
    {
        // Each entry getter returns its matching Constant address until the setter stores a
        // replacement. The stored value fully replaces that default.
        return getPreference(context).getString(Constant.ENTRY_CART, Constant.ENTRY_CART_ADDRESS)
    }

    fun set_ENTRY_SHOP(context: Context, entry: String)
    {
        getPreference(context).edit().putString(Constant.ENTRY_SHOP, entry).apply()
    }

    fun get_ENTRY_SHOP(context: Context): String?
    {
        // Returns Constant.ENTRY_SHOP_ADDRESS until set_ENTRY_SHOP stores a value.
        return getPreference(context).getString(Constant.ENTRY_SHOP, Constant.ENTRY_SHOP_ADDRESS)
    }

    fun set_ENTRY_SHOP_STORY(context: Context, entry: String)
    {
        getPreference(context).edit().putString(Constant.ENTRY_SHOP_STORY, entry).apply()
    }

    fun get_ENTRY_SHOP_STORY(context: Context): String?
    {
        return getPreference(context).getString(Constant.ENTRY_SHOP_STORY, Constant.ENTRY_SHOP_STORY_ADDRESS)
    }

    fun set_ENTRY_ORDER(context: Context, entry: String)
    {
        getPreference(context).edit().putString(Constant.ENTRY_ORDER, entry).apply()
    }

    fun get_ENTRY_ORDER(context: Context): String?
    {
        return getPreference(context).getString(Constant.ENTRY_ORDER, Constant.ENTRY_ORDER_ADDRESS)
    }

    fun set_ENTRY_INDEX(context: Context, entry: String)
    {
        getPreference(context).edit().putString(Constant.ENTRY_INDEX, entry).apply()
    }

    fun get_ENTRY_INDEX(context: Context): String?
    {
        // Returns Constant.ENTRY_INDEX_ADDRESS until set_ENTRY_INDEX stores a value.
        return getPreference(context).getString(Constant.ENTRY_INDEX, Constant.ENTRY_INDEX_ADDRESS)
    }

    fun set_ENTRY_FAQ(context: Context, entry: String)
    {
        getPreference(context).edit().putString(Constant.ENTRY_FAQ, entry).apply()
    }

    fun get_ENTRY_FAQ(context: Context): String?
    {
        return getPreference(context).getString(Constant.ENTRY_FAQ, Constant.ENTRY_FAQ_ADDRESS)
    }

    fun set_ENTRY_EULA(context: Context, entry: String)
    {
        getPreference(context).edit().putString(Constant.ENTRY_EULA, entry).apply()
    }

    fun get_ENTRY_EULA(context: Context): String?
    {
        return getPreference(context).getString(Constant.ENTRY_EULA, Constant.ENTRY_EULA_ADDRESS)
    }

    fun set_APP_MENU(context: Context, menu: String)
    {
        getPreference(context).edit().putString(Constant.APP_MENU, menu).apply()
    }

    fun get_APP_MENU(context: Context): String?
    {
        // The menu is kept as one string. Until set_APP_MENU runs, Constant.APP_MENU_STRING is
        // returned.
        return getPreference(context).getString(Constant.APP_MENU, Constant.APP_MENU_STRING)
    }

    fun set_SHARE_CONTENT(context: Context, content: String)
    {
        getPreference(context).edit().putString(Constant.APP_SHAREBEAN_KEY.APP_SHAREBEAN_KEY_CONTENT, content).apply()
    }

    fun get_SHARE_CONTENT(context: Context): String?
    {
        // Until set_SHARE_CONTENT runs, the built-in text from Constant.APP_SHARE is returned. The
        // share title, menu text, link and image accessors below follow the same pattern, each
        // with its own key and default.
        return getPreference(context).getString(Constant.APP_SHAREBEAN_KEY.APP_SHAREBEAN_KEY_CONTENT, Constant.APP_SHARE.SHARE_APP_CONTENT)
    }

    fun set_SHARE_TITLE(context: Context, title: String)
    {
        getPreference(context).edit().putString(Constant.APP_SHAREBEAN_KEY.APP_SHAREBEAN_KEY_TITLE, title).apply()
    }

    fun get_SHARE_TITLE(context: Context): String?
    {
        return getPreference(context).getString(Constant.APP_SHAREBEAN_KEY.APP_SHAREBEAN_KEY_TITLE, Constant.APP_SHARE.SHARE_APP_TITLE)
    }

    fun set_SHARE_MENUTEXT(context: Context, menuText: String)
    {
        getPreference(context).edit().putString(Constant.APP_SHAREBEAN_KEY.APP_SHAREBEAN_KEY_MENUTEXT, menuText).apply()
    }

    fun get_SHARE_MENUTEXT(context: Context): String?
    {
        return getPreference(context).getString(Constant.APP_SHAREBEAN_KEY.APP_SHAREBEAN_KEY_MENUTEXT, Constant.APP_SHARE.SHARE_APP_MENUTEXT)
    }

    fun set_SHARE_LINK(context: Context, link: String)
    {
        getPreference(context).edit().putString(Constant.APP_SHAREBEAN_KEY.APP_SHAREBEAN_KEY_LINK, link).apply()
    }

    fun get_SHARE_LINK(context: Context): String?
    {
        return getPreference(context).getString(Constant.APP_SHAREBEAN_KEY.APP_SHAREBEAN_KEY_LINK, Constant.APP_SHARE.SHARE_APP_LINK)
    }

    fun set_SHARE_IMAGE(context: Context, image: String)
    {
        getPreference(context).edit().putString(Constant.APP_SHAREBEAN_KEY.APP_SHAREBEAN_KEY_IMAGE, image).apply()
    }

    fun get_SHARE_IMAGE(context: Context): String?
    {
        return getPreference(context).getString(Constant.APP_SHAREBEAN_KEY.APP_SHAREBEAN_KEY_IMAGE, Constant.APP_SHARE.SHARE_APP_IMAGE)
    }

    fun setIpUrl(context: Context, ip: String)
    {
        getPreference(context).edit().putString(Constant.IP_URL, ip).apply()
    }

    fun getIpUrl(context: Context): String?
    {
        // Returns "" until setIpUrl stores a value.
        return getPreference(context).getString(Constant.IP_URL, "")
    }

    fun setSystemConfiguration(context: Context, configuration: String)
    {
        getPreference(context).edit().putString(Constant.SYSTEM_CONFIGURATION, configuration).apply()
    }

    fun getSystemConfiguration(context: Context): String?
    {
        // The configuration is stored as one string. Constant.APP_CONFIG_STRING is returned until
        // setSystemConfiguration replaces it.
        return getPreference(context).getString(Constant.SYSTEM_CONFIGURATION, Constant.APP_CONFIG_STRING)
    }

    fun set_Product_Detal(context: Context, entry: String)
    {
        getPreference(context).edit().putString(Constant.ENTRY_PRODUCT_DETAIL, entry).apply()
    }

    fun get_Product_Detal(context: Context): String?
    {
        // Returns Constant.ENTRY_PRODUCT_DETAIL_ADDRESS until set_Product_Detal stores a value.
        return getPreference(context).getString(Constant.ENTRY_PRODUCT_DETAIL, Constant.ENTRY_PRODUCT_DETAIL_ADDRESS)
    }

    fun set_Html_Product(context: Context, entry: String)
    {
        getPreference(context).edit().putString(Constant.ENTRY_HTML_PRODUCT, entry).apply()
    }

    fun get_Html_Product(context: Context): String?
    {
        // Unlike the other entry getters, this one has no Constant fallback and returns "" until
        // set.
        return getPreference(context).getString(Constant.ENTRY_HTML_PRODUCT, "")
    }

    fun set_Article_Detal(context: Context, entry: String)
    {
        getPreference(context).edit().putString(Constant.ENTRY_ARTICLE, entry).apply()
    }

    fun get_Article_Detal(context: Context): String?
    {
        // Returns Constant.ENTRY_ARTICLE_ADDRESS until set_Article_Detal stores a value.
        return getPreference(context).getString(Constant.ENTRY_ARTICLE, Constant.ENTRY_ARTICLE_ADDRESS)
    }

    fun set_entry_brand(context: Context, entry: String)
    {
        getPreference(context).edit().putString(Constant.ENTRY_BRAND, entry).apply()
    }

    fun get_entry_brand(context: Context): String?
    {
        return getPreference(context).getString(Constant.ENTRY_BRAND, Constant.ENTRY_BRAND_ADDRESS)
    }

    fun set_entry_club(context: Context, entry: String)
    {
        getPreference(context).edit().putString(Constant.ENTRY_CLUB, entry).apply()
    }

    fun get_entry_club(context: Context): String?
    {
        return getPreference(context).getString(Constant.ENTRY_CLUB, Constant.ENTRY_CLUB_ADDRESS)
    }

    fun set_entry_about(context: Context, entry: String)
    {
        getPreference(context).edit().putString(Constant.ENTRY_ABOUT, entry).apply()
    }

    fun get_entry_about(context: Context): String?
    {
        return getPreference(context).getString(Constant.ENTRY_ABOUT, Constant.ENTRY_ABOUT_ADDRESS)
    }

    fun set_entry_score(context: Context, entry: String)
    {
        getPreference(context).edit().putString(Constant.ENTRY_SCORE, entry).apply()
    }

    fun get_entry_score(context: Context): String?
    {
        // Returns Constant.ENTRY_SCORE_ADDRESS until set_entry_score stores a value.
        return getPreference(context).getString(Constant.ENTRY_SCORE, Constant.ENTRY_SCORE_ADDRESS)
    }


    fun set_should_welcome(context: Context, flag: Boolean)
    {
        // get_should_welcome returns true until this is called with false.
        getPreference(context).edit().putBoolean(Constant.SHOULD_OPEN_WELCOME, flag).apply()
    }

    fun get_should_welcome(context: Context): Boolean
    {
        ///* default true */
        return getPreference(context).getBoolean(Constant.SHOULD_OPEN_WELCOME, true)
    }

    fun set_showed_welcome_version(context: Context, flag: String)
    {
        getPreference(context).edit().putString(Constant.SHOWED_WELCOME_VERSION, flag).apply()
    }

    fun get_showed_welcome_version(context: Context): String?
    {
        // Returns "0.0.0" until set_showed_welcome_version stores a version string.
        return getPreference(context).getString(Constant.SHOWED_WELCOME_VERSION, "0.0.0")
    }

    fun setIsActive(context: Context, flag: Boolean)
    {
        // getIsActive returns true until this is called with false.
        getPreference(context).edit().putBoolean(Constant.APP_IS_ACTIVE, flag).apply()
    }

    fun getIsActive(context: Context): Boolean
    {
        ///* default true */
        return getPreference(context).getBoolean(Constant.APP_IS_ACTIVE, true)
    }

    fun set_should_show_ad(context: Context, flag: Boolean)
    {
        getPreference(context).edit().putBoolean(Constant.SHOULD_SHOULD_AD, flag).apply()
    }

    // This returns false until set_should_show_ad stores true, the opposite default of the voucher
    // and operation-ad flags below.
    fun get_should_show_ad(context: Context): Boolean = getPreference(context).getBoolean(Constant.SHOULD_SHOULD_AD, false)

    fun setShouldShowNewVoucherAlert(context: Context, flag: Boolean)
    {
        getPreference(context).edit().putBoolean(Constant.SHOULD_SHOW_NEW_VOUCHER_ALERT, flag).apply()
    }

    // Returns true until setShouldShowNewVoucherAlert(…, false) runs.
    fun getShouldShowNewVoucherAlert(context: Context): Boolean = getPreference(context).getBoolean(Constant.SHOULD_SHOW_NEW_VOUCHER_ALERT, true)

    fun setShouldShowOperationAdvDialogFragment(context: Context, flag: Boolean)
    {
        getPreference(context).edit().putBoolean(Constant.KEY_OF_OPERATION_ADV.SHOULD_SHOW_OPERATION_ADV_ALERT, flag).apply()
    }

    // Returns true until setShouldShowOperationAdvDialogFragment(…, false) runs.
    fun getShouldShowOperationAdvDialogFragment(context: Context): Boolean = getPreference(context).getBoolean(Constant.KEY_OF_OPERATION_ADV.SHOULD_SHOW_OPERATION_ADV_ALERT, true)

    fun setOperationAdvShowedIDLoggedIn(context: Context, id: String)
    {
        getPreference(context).edit().putString(Constant.KEY_OF_OPERATION_ADV.ID_OF_OPERATION_ADV_SHOWED_LOGGED_IN, id).apply()
    }

    fun getOperationAdvShowedIDLoggedIn(context: Context): String
    {
        // Non-null: returns "" when no id has been stored. The not-logged-in case has its own
        // setter and getter pair.
        return getPreference(context).getString(Constant.KEY_OF_OPERATION_ADV.ID_OF_OPERATION_ADV_SHOWED_LOGGED_IN, "") ?: ""
    }

    fun setOperationAdvShowedIDNotLoggedIn(context: Context, id: String)
    {
        getPreference(context).edit().putString(Constant.KEY_OF_OPERATION_ADV.ID_OF_OPERATION_ADV_SHOWED_NOT_LOGGED_IN, id).apply()
    }

    fun getOperationAdvShowedIDNotLoggedIn(context: Context): String
    {
        // Non-null: returns "" when no id has been stored for the not-logged-in case.
        return getPreference(context).getString(Constant.KEY_OF_OPERATION_ADV.ID_OF_OPERATION_ADV_SHOWED_NOT_LOGGED_IN, "") ?: ""
    }

    fun setOperationAdvShowedDate(context: Context, date: String)
    {
        getPreference(context).edit().putString(Constant.KEY_OF_OPERATION_ADV.DATE_OPERATION_ADV_SHOWED, date).apply()
    }

    fun getOperationAdvShowedDate(context: Context): String
    {
        // The date is stored as the text the caller passes, in whatever format that is. The result
        // is "" until set.
        return getPreference(context).getString(Constant.KEY_OF_OPERATION_ADV.DATE_OPERATION_ADV_SHOWED, "") ?: ""
    }

    fun set_entry_bridge(context: Context, entry: String)
    {
        getPreference(context).edit().putString(Constant.ENTRY_BRIDGE, entry).apply()
    }

    fun get_entry_bridge(context: Context): String
    {
        // Returns Constant.ENTRY_BRIDGE_ADDRESS until set. If getString yields null, the elvis
        // falls back to "" rather than to that address.
        return getPreference(context).getString(Constant.ENTRY_BRIDGE, Constant.ENTRY_BRIDGE_ADDRESS) ?: ""
    }


    fun set_entry_benefit(context: Context, benefit: String)
    {
        getPreference(context).edit().putString(Constant.ENTRY_BENEFIT, benefit).apply()
    }

    fun get_entry_benefit(context: Context): String
    {
        // Same pattern as get_entry_bridge: the stored value, else Constant.ENTRY_BENEFIT_ADDRESS,
        // else "".
        return getPreference(context).getString(Constant.ENTRY_BENEFIT, Constant.ENTRY_BENEFIT_ADDRESS) ?: ""
    }

    fun setBeastTracker(context: Context, tracker: String)
    {
        getPreference(context).edit().putString(Constant.BEAST_TRACKER, tracker).apply()
    }

    fun getBeastTracker(context: Context): String?
    {
        // Returns the default from Constant.BEAST_TRACKER_ENUM until setBeastTracker stores
        // another value.
        return getPreference(context).getString(Constant.BEAST_TRACKER, Constant.BEAST_TRACKER_ENUM.UMENG)
    }

    fun setMessageCount(context: Context, count: Int)
    {
        getPreference(context).edit().putInt(Constant.MESSAGE_COUNT, count).apply()
    }

    fun getMessageCount(context: Context): Int
    {
        // Returns 0 until setMessageCount stores a count.
        return getPreference(context).getInt(Constant.MESSAGE_COUNT, 0)
    }

    fun set_has_edit_discover_authority(context: Context, flag: Boolean)
    {
        getPreference(context).edit().putBoolean(Constant.KEY_OF_DISCOVER.HAS_EDIT_DISCOVER_AUTHORITY, flag).apply()
    }

    fun get_has_edit_discover_authority(context: Context): Boolean
    {
        // Returns false until set_has_edit_discover_authority(…, true) runs.
        return getPreference(context).getBoolean(Constant.KEY_OF_DISCOVER.HAS_EDIT_DISCOVER_AUTHORITY, false)
    }

    fun set_ACCOUNT_LOGINMETHOD(context: Context, mlist: ArrayList<String>)
    {
        // Uses the same indexed layout as the other string lists, under ACCOUNT_LOGINMETHOD.
        getPreference(context).edit().putInt(Constant.ACCOUNT_LOGINMETHOD + "_size", mlist.size).apply()
        for (i in 0 until mlist.size)
        {
            getPreference(context).edit().remove(Constant.ACCOUNT_LOGINMETHOD + "_" + i).apply()
            getPreference(context).edit().putString(Constant.ACCOUNT_LOGINMETHOD + "_" + i, mlist[i]).apply()
        }
    }

    fun get_ACCOUNT_LOGINMETHOD(context: Context): ArrayList<String>
    {

        var mlist: ArrayList<String> = ArrayList<String>()
        // Unlike the other list getters, the size defaults to 1. With nothing saved, index 0 is
        // read with the "" default, so the result is the one-element list [""] rather than an
        // empty list.
        val size = getPreference(context).getInt(Constant.ACCOUNT_LOGINMETHOD + "_size", 1)
        mlist.clear()
        for (i in 0 until size)
        {
            getPreference(context).getString(Constant.ACCOUNT_LOGINMETHOD + "_" + i, "")?.let { mlist.add(it) }
        }
        return mlist
    }

    // Turns each map into a JSONObject and the whole list into a JSONArray, stored as text under
    // the caller's key. For example, [{a=1}] is stored as [{"a":"1"}], and getListMapInfo reverses
    // this.
    fun setListMapInfo(context: Context, key: String, datas: ArrayList<Map<String, String>>)
    {
        val array = JSONArray()
        for (i in datas.indices)
        {
            val itemMap = datas[i]
            val entries: Iterator<Map.Entry<String, String>> =
                itemMap.entries.iterator()
            val jsonObject = JSONObject()
            while (entries.hasNext())
            {
                val entry: Map.Entry<String, String> = entries.next()
                try
                {
                    // If a put throws a JSONException, the catch swallows it, so only that entry
                    // is dropped and the rest of the map is still saved.
                    jsonObject.put(
                        entry.key, entry.value
                    )
                }
                catch (e: JSONException)
                {
                }
            }
            // A map that ends up empty is still stored as {}, so list positions are kept.
            array.put(jsonObject)
        }
        // Replaces whatever the key held before; an empty list is stored as "[]".
        getPreference(context).edit().putString(key, array.toString()).apply()
    }

    fun getListMapInfo(context: Context, key: String): ArrayList<Map<String, String>>
    {
        var datas: ArrayList<Map<String, String>> = ArrayList<Map<String, String>>()
        // The default "" is not valid JSON, so a missing key makes the JSONArray constructor
        // throw. The catch below then returns an empty list.
        var localJSON: String? = getPreference(context).getString(key, "")
        try
        {
            val jsonArray = JSONArray(localJSON)
            for (i in 0 until jsonArray.length())
            {
                // getJSONObject throws when an element is not an object. The catch then returns
                // the maps already collected, so the result can be only the first part of the
                // stored list.
                val jsonObject = jsonArray.getJSONObject(i)
                val interMap = HashMap<String, String>()
                val jsonNames = jsonObject.names()
                // names() returns null for an empty object, which yields an empty map at that
                // position.
                if (jsonNames != null)
                {
                    for (index in 0 until jsonNames.length())
                    {
                        val jsonKey: String = jsonNames.getString(index)
                        // getString turns non-string JSON values into text, so numbers or booleans
                        // written elsewhere come back as strings.
                        val jsonValue: String = jsonObject.getString(jsonKey)
                        interMap[jsonKey] = jsonValue
                    }
                }
                datas.add(interMap)
            }
        }
        catch (e: JSONException)
        {
        }

        return datas
    }

    // Turns any map into one JSON string with GsonUtils.mGson and stores it under the caller's
    // key. Returns false if that conversion throws.
    fun <K, V> putHashMapData(context: Context, key: String, map: Map<K, V>): Boolean
    {
        val editor = getPreference(context).edit()
        var result = true
        try
        {
            editor.putString(key, GsonUtils.mGson.toJson(map))
        }
        catch (e: Exception)
        {
            e.printStackTrace()
            result = false
        }

        // apply runs even after a failure. In that case the editor holds no change, so the key
        // keeps its previous value.
        editor.apply()
        return result
    }

    // Parses the stored text as a JSON object and converts each value to vClass with
    // GsonUtils.mGson. Keys come back as strings, whatever type K had when the map was saved.
    fun <V> getHashMapData(context: Context, key: String, vClass: Class<V>): HashMap<String, V>
    {
        var map: HashMap<String, V> = HashMap<String, V>()
        try
        {
            val dataString: String? = getPreference(context).getString(key, "")
            // A missing key, text that is not a JSON object, or a value that cannot become vClass
            // all end in the catch below.
            var jsonObject: JsonElement? = JsonParser().parse(dataString)
            val entrySet: Set<MutableMap.MutableEntry<String, JsonElement>>? =
                jsonObject?.asJsonObject?.entrySet()
            if (entrySet != null)
            {
                for (entry in entrySet)
                {
                    map[entry.key] = GsonUtils.mGson.fromJson(entry.value, vClass)
                }
            }
        }
        catch (e: Exception)
        {
            // Clearing discards entries already converted, so one bad value yields an empty map
            // rather than a partial one. getListMapInfo, by contrast, keeps the maps read before a
            // failure.
            map.clear()
        }

        return map
    }

    fun setShouldRequestUnboxingRemind(context: Context, flag: Boolean)
    {
        getPreference(context).edit().putBoolean(Constant.SHOULD_REQUEST_UNBOXING_REMIND, flag).apply()
    }

    fun getShouldRequestUnboxingRemind(context: Context): Boolean
    {
        // Returns true until setShouldRequestUnboxingRemind(…, false) runs.
        return getPreference(context).getBoolean(Constant.SHOULD_REQUEST_UNBOXING_REMIND, true)
    }

    fun setPrivacyRuleIsShowed(context: Context, flag: String)
    {
        // Appends rather than replaces. With nothing stored, flag "a" saves " a", and a second
        // call with "b" saves " a b". The text only grows, and a repeated flag is appended again.
        getPreference(context).edit().putString(Constant.PRIVACY_RULE_SHOWED, getPrivacyRuleIsShowed(context) + " " + flag).apply()
    }

    fun getPrivacyRuleIsShowed(context: Context): String
    {
        // Returns the space-separated record built by setPrivacyRuleIsShowed, starting with a
        // space, or "" if nothing was recorded.
        return getPreference(context).getString(Constant.PRIVACY_RULE_SHOWED, "") ?: ""
    }
    fun setNotification(context: Context, number: Int){
        getPreference(context).edit().putInt(Constant.SHOULD_SHOW_NOTIFICATION,number).apply()
    }
    fun getNotification(context: Context): Int{
        // Returns -1 until setNotification stores a number.
        return getPreference(context).getInt(Constant.SHOULD_SHOW_NOTIFICATION,-1)
    }

    // getAvatarNoticeShow reads it back.
    fun setAvatarNoticeShow(context: Context, isSet: Boolean){
        getPreference(context).edit().putBoolean(Constant.AVATAR_SET_NOTICE , isSet).apply()
    }

    fun getAvatarNoticeShow(context: Context): Boolean{
        // Defaults to false until setAvatarNoticeShow stores true.
        return getPreference(context).getBoolean(Constant.AVATAR_SET_NOTICE , false)
    }
}
