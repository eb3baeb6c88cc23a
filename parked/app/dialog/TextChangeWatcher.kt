/*
 * Reacts to edits of a text field for a target picked by kind, and only kind 1 in onTextChanged
 * does any work. For kind 1 the target is cast to d1_2, the text of p is copied into c0, and
 * whether that text is empty drives the call to w and the visibility of the u and w views before
 * s() and v() run. The text then goes to K.f only when K exists and it differs from the copy in
 * b0_2, which is updated afterwards.
 */
package app.dialog

import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View

import androidx.appcompat.widget.d1_2


/**
 * Kind 1 expects a d1_2; the app's own watchers are InputTextWatcher, HexCodeWatcher and
 * ShareTitleWatcher. A mismatched target throws ClassCastException.
 */
class TextChangeWatcher(@JvmField val target: Any, @JvmField val kind: Int) : TextWatcher {
    override fun beforeTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {
        when (kind) {
            0 -> {}
            1 -> {}
            2 -> {}
            else -> {}
        }
    }

    override fun onTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {
        when (kind) {
            1 -> {
                val editField = target as d1_2
                editField.c0 = editField.p.text
                val empty = TextUtils.isEmpty(editField.c0)
                editField.w(!empty)
                // Starts as GONE and becomes VISIBLE only when a0 is true, Q_3 is false and the
                // text is empty; that same case also hides u.
                var visibility = View.GONE
                if (editField.a0 && !editField.Q_3 && empty) {
                    editField.u.visibility = View.GONE
                    visibility = View.VISIBLE
                }
                editField.w.visibility = visibility
                editField.s()
                editField.v()
                if (editField.K != null && !TextUtils.equals(charSequence, editField.b0_2)) {
                    editField.K.f(charSequence.toString())
                }
                editField.b0_2 = charSequence.toString()
            }
        }
    }

    private fun handleChanged(i: Int, i1: Int, i2: Int, charSequence: CharSequence) {}
    override fun afterTextChanged(editable: Editable?) {
        when (kind) {
            0 -> {}
            1 -> {}
            2 -> {}
            else -> {}
        }
    }

    private fun handleEditedText(editable: Editable) {}
    private fun handleAfterText(editable: Editable) {}
    private fun handleBeforeText(
        i: Int,
        i1: Int,
        i2: Int,
        charSequence: CharSequence
    ) {
    }
}
