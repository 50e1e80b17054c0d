/*
 * An open AppCompatTextView subclass that adds no behaviour; @JvmOverloads generates its Java and
 * XML constructors.
 */
package cococ.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

open class CTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatTextView(context, attrs)
