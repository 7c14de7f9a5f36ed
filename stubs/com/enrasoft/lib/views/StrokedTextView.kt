// Stand-in for the maker's outlined text view (com.enrasoft.lib.views): plain text, no outline.
package com.enrasoft.lib.views

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

class StrokedTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatTextView(context, attrs)
