/*
 * Consumes every long press by returning true and doing nothing else.
 */
package cn.taldetia.mpaas.ui

import android.view.View

object NoopLongClickListener : View.OnLongClickListener {
    override fun onLongClick(v: View?): Boolean {
        return true
    }
}
