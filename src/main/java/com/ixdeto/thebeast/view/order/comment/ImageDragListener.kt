package com.ixdeto.thebeast.view.order.comment

import com.ixdeto.thebeast.view.discover.listener.ImageTouchCallback

/**
 * Drag listener of the comment's image row. Reordering already happens in the shared list, so
 * neither event needs more work here.
 */
class ImageDragListener : ImageTouchCallback.DragListener
