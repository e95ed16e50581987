package com.moloco.sdk.internal.publisher

import android.widget.EditText

object g0_2 {

  /** Clears the field's text, which its text watchers see as a change. */
  @JvmStatic
  fun t(field: EditText) {
    field.text.clear()
  }
}
