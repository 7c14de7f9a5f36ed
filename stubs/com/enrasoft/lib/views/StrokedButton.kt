// Stand-in for the maker's outlined button (com.enrasoft.lib.views): a plain button, no outline.
package com.enrasoft.lib.views

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatButton

open class StrokedButton(context: Context, attrs: AttributeSet?, defStyleAttr: Int) :
    AppCompatButton(context, attrs, defStyleAttr)
