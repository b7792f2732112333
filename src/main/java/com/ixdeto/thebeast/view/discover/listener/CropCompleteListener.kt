package com.ixdeto.thebeast.view.discover.listener

/**
 * Result of one CropUtils.cropImage run, delivered on the main thread.
 */
abstract class CropCompleteListener {
    abstract fun onCropComplete()
    abstract fun onError()
}
