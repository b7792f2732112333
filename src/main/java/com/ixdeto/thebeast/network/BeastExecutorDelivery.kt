package com.ixdeto.thebeast.network

import android.os.Handler
import com.android.volley.ExecutorDelivery

/**
 * Response delivery of the tracker's Volley queue: responses and errors are posted to the given
 * handler (the main looper's), so the tracker's listeners run on that thread.
 */
class BeastExecutorDelivery(handler: Handler) : ExecutorDelivery(handler)
