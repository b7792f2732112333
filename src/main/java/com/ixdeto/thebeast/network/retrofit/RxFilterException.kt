/*
 * Checks the code string of each API response as it passes through an Observable. Non-success
 * codes become typed exceptions, which subscribers receive as onError. The two transformers apply
 * the same rules: one to BaseEntity and one to BaseArrayEntity.
 */
package com.ixdeto.thebeast.network.retrofit

import com.ixdeto.thebeast.model.bean.BaseArrayEntity
import com.ixdeto.thebeast.model.bean.BaseEntity
import com.ixdeto.thebeast.network.retrofit.Exception.BeastAuthException
import com.ixdeto.thebeast.network.retrofit.Exception.BeastCommentDeletedException
import com.ixdeto.thebeast.network.retrofit.Exception.BeastDiscoverDeletedException
import com.ixdeto.thebeast.network.retrofit.Exception.BeastMessageException

import io.reactivex.ObservableTransformer

object RxFilterException {
    fun <T> filterNormalException(): ObservableTransformer<BaseEntity<T>, BaseEntity<T>> {
        return ObservableTransformer { upstream ->
            upstream.map { data ->
                if (data.code!!.equals("401", true)) throw BeastAuthException("not login")
                if (data.code!!.equals("4100", true)) throw BeastDiscoverDeletedException(data.message)
                if (data.code!!.equals("4101", true)) throw BeastCommentDeletedException(data.message)
                // This check runs last so that 401, 4100 and 4101 keep their own exception types.
                // For example, "204" passes through unchanged, while "500" throws
                // BeastMessageException.
                if (!data.code!!.startsWith("2")) throw (BeastMessageException(data.message))
                data
            }
        }
    }

    /**
     * Applies the same rules as filterNormalException, for list responses. A null code fails the
     * !! and ends the stream with a NullPointerException.
     */
    fun <T> filterNormalExceptionWithArray(): ObservableTransformer<BaseArrayEntity<T>, BaseArrayEntity<T>> {
        return ObservableTransformer { upstream ->
            upstream.map { data ->
                if (data.code!!.equals("401", true)) throw BeastAuthException("not login")
                if (data.code!!.equals("4100", true)) throw BeastDiscoverDeletedException(data.message)
                if (data.code!!.equals("4101", true)) throw BeastCommentDeletedException(data.message)
                if (!data.code!!.startsWith("2")) throw (BeastMessageException(data.message))
                data
            }
        }
    }
}
