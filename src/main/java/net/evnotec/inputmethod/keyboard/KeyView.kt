/*
 * Builds one key from XML attributes by picking an inner view: a text-and-icon layout when both
 * key_text and key_icon are set, a text-only layout when only text is set, or an ImageView when
 * only an icon is set. The init block copies the code, description, text and background tint into
 * the Key object, and onSizeChanged later fills its keyBounds. Enabled, pressed and selected
 * states are applied to the inner view, not the frame. The colors captured in init are what those
 * state methods restore.
 */
package net.evnotec.inputmethod.keyboard

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.example.test.R.styleable
import com.evnotec.inputmethod.R

import net.evnotec.inputmethod.processor.KeyProcessor

/**
 * EvnotecKeyboard构成的基本元素。
 * 内部按键视图为TextView、ImageView或图文组合布局。
 */
class KeyView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet?, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), IKeyView {
    var keyProcessor: KeyProcessor? = null

    /**
     * View在屏幕中的矩形位置。
     */
    val boundsInScreen = RectF()

    /**
     * 按键内除去内边距的悬停区域。
     */
    private val hoverBounds = RectF()

    /**
     * 按键对应的编码。
     */
    var code: Int = -1
        /**
         * Assigned only from key_code in init, so it stays -1 when attrs is null or the attribute
         * is absent.
         */
        private set
    val key: Key = Key()
    var text: CharSequence? = null
        /**
         * The JVM name keeps this setter from clashing with the setText(CharSequence?) function
         * below; it only updates a TextView inner view, never the text-and-icon layout.
         */
        @JvmName("setKeyText") set(value) {
            field = value
            (innerKeyView as? TextView)?.text = value
        }
    private var normalKeyColor: ColorStateList? = null //普通状态下的KeyView的图标颜色
    private var keyPressedColor: ColorStateList? = null //按下状态下的KeyView的背景颜色
    private var keySelectedColor: ColorStateList? = null //选中状态下KeyView的颜色
    private var normalBackgroundColor: ColorStateList? = null //普通状态下KeyView的按键颜色
    /**
     * Stays null when attrs is null or neither text nor icon is given; then isEnabled returns
     * false and the pressed, selected and setter methods change no child view.
     */
    private var innerKeyView: View? = null

    init {
        // A KeyView created without attrs gets no inner view and leaves key at its defaults.
        attrs?.let {
            val layoutParams = LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            layoutParams.gravity = Gravity.CENTER
            val typedArray = context.obtainStyledAttributes(attrs, styleable.KeyView)
            val keyText = typedArray.getString(styleable.KeyView_key_text)
            val keyIcon = typedArray.getDrawable(styleable.KeyView_key_icon)
            var keyView: View? = null
            // Example: key_text set with no key_icon skips this branch and takes the text-only
            // one; an icon alone reaches the third branch.
            if (!keyText.isNullOrEmpty() && null != keyIcon) {
                // 同时显示文本和图标
                keyView = View.inflate(context, R.layout.layout_text_and_image_key, null)
                val textView = keyView.findViewById<TextView>(R.id.text)
                textView.text = keyText
                //默认情况下无障碍描述为text的值
                text = keyText
                // A description already set from XML before init is kept, so an explicit
                // description wins over the key text.
                if (contentDescription.isNullOrEmpty()) {
                    contentDescription = keyText
                }
                val imageView = keyView.findViewById<ImageView>(R.id.icon)
                // 设置图标着色颜色
                typedArray.getColorStateList(styleable.KeyView_key_icon_tint)?.let { colorStateList ->
                    imageView.imageTintList = colorStateList
                }
                // Read after the optional tint so that re-enabling and deselecting restore the XML
                // tint, or the layout's own tint when the attribute is absent.
                normalKeyColor = imageView.imageTintList
                imageView.setImageDrawable(keyIcon)
            } else if (!keyText.isNullOrEmpty()) {
                // 只显示文本
                keyView = View.inflate(context, R.layout.layout_text_key, null)
                if (keyView is TextView) {
                    keyView.text = keyText
                }
                //默认情况下无障碍描述为text的值
                text = keyText
                if (contentDescription.isNullOrEmpty()) {
                    contentDescription = keyText
                }
            } else if (null != keyIcon) {
                // 只显示图标
                val imageView = View.inflate(context, R.layout.layout_key_image, null) as ImageView
                keyView = imageView
                // 设置图标着色颜色
                typedArray.getColorStateList(styleable.KeyView_key_icon_tint)?.let { colorStateList ->
                    imageView.imageTintList = colorStateList
                }
                normalKeyColor = imageView.imageTintList
                imageView.setImageDrawable(keyIcon)
            }
            // The frame's background tint is moved onto the inner view, because pressed and
            // selected colors are later applied to the inner view's tint.
            keyView?.backgroundTintList = backgroundTintList
            // The inner view announces the description when one exists, otherwise the key text.
            val announceText = if (contentDescription.isNullOrEmpty()) {
                keyText
            } else {
                contentDescription
            }
            keyView?.contentDescription = announceText
            addView(keyView, layoutParams)
            keyPressedColor = typedArray.getColorStateList(styleable.KeyView_key_pressed_color)
            keySelectedColor = typedArray.getColorStateList(styleable.KeyView_key_selected_color)
            // Recorded so that releasing or deselecting a key can return the inner view to its
            // original tint.
            normalBackgroundColor = backgroundTintList
            code = typedArray.getInt(styleable.KeyView_key_code, -1)
            innerKeyView = keyView
            // Must run after innerKeyView is assigned, because setEnabled only acts on the inner
            // view; earlier it would do nothing and leave the disabled colors unapplied.
            isEnabled = typedArray.getBoolean(styleable.KeyView_key_enabled, true)
            typedArray.recycle()

            // KeyView关联Key
            key.code = code
            key.description = contentDescription
            key.text = keyText
            key.backgroundColor = backgroundTintList
            key.keyView = this
        }
    }

    override fun setContentDescription(contentDescription: CharSequence?) {
        super.setContentDescription(contentDescription)
        // 父类构造期间调用时key尚未初始化
        key?.description = contentDescription
    }

    /**
     * Reports the inner view's state, so a key without an inner view always reads as disabled even
     * though the frame itself is never disabled here.
     */
    override fun isEnabled() = innerKeyView?.isEnabled ?: false

    /**
     * Text colors come from the theme attribute key_text_color, resolved on each call, while every
     * disabled part uses the fixed color_key_disable resource.
     */
    override fun setEnabled(isEnabled: Boolean) {
        innerKeyView?.let { view ->
            view.isEnabled = isEnabled
            if (view is TextView) {
                if (isEnabled) {
                    val typedValue = TypedValue()
                    context.theme.resolveAttribute(R.attr.key_text_color, typedValue, true)
                    view.setTextColor(typedValue.data)
                } else {
                    view.setTextColor(context.getColor(R.color.color_key_disable))
                }
            } else if (view is ImageView) {
                if (isEnabled) {
                    view.imageTintList = normalKeyColor
                } else {
                    view.imageTintList =
                        ColorStateList.valueOf(context.getColor(R.color.color_key_disable))
                }
            } else if (view is LinearLayout) {
                if (isEnabled) {
                    val typedValue = TypedValue()
                    context.theme.resolveAttribute(R.attr.key_text_color, typedValue, true)
                    view.findViewById<ImageView>(R.id.icon)?.imageTintList = normalKeyColor
                    view.findViewById<TextView>(R.id.text)?.setTextColor(typedValue.data)
                } else {
                    view.findViewById<TextView>(R.id.text)
                        ?.setTextColor(context.getColor(R.color.color_key_disable))
                    view.findViewById<ImageView>(R.id.icon)?.imageTintList =
                        ColorStateList.valueOf(context.getColor(R.color.color_key_disable))
                }
            }
        }

    }

    override fun onHoverEvent(event: MotionEvent?): Boolean {
        return super.onHoverEvent(event)
    }

    override fun onHoverChanged(hovered: Boolean) {
    }

    /**
     * Ignored while disabled or selected so a press cannot overwrite the selected tint; for
     * example, pressing a selected icon key keeps keySelectedColor as its background.
     */
    override fun onKeyPressed(isPressed: Boolean) {
        if (innerKeyView?.isEnabled == true && !isSelected()) {
            val backgroundTint =
                if (isPressed) keyPressedColor else normalBackgroundColor
            innerKeyView?.backgroundTintList = backgroundTint
        }
    }

    /**
     * The selected flag is set even when there is no inner view; a LinearLayout inner view gets
     * the flag but no color change.
     */
    override fun onKeySelected(isSelected: Boolean) {
        if (!isEnabled) return
        this.isSelected = isSelected
        if (innerKeyView == null) return
        // Local copy so the when branches can smart-cast the inner view.
        val innerKeyView = innerKeyView!!
        when (innerKeyView) {
            is TextView -> {
                if (isSelected) {
                    // With no key_selected_color the text keeps its current color when selected.
                    keySelectedColor?.let { innerKeyView.setTextColor(it) }
                } else {
                    val typedValue = TypedValue()
                    context.theme.resolveAttribute(R.attr.key_text_color, typedValue, true)
                    innerKeyView.setTextColor(typedValue.data)
                }
            }
            is ImageView -> {
                if (isSelected) {
                    // A selected icon is drawn white on the selected background tint.
                    innerKeyView.imageTintList = ColorStateList.valueOf(Color.WHITE)
                    innerKeyView.backgroundTintList = keySelectedColor
                } else {
                    innerKeyView.imageTintList = normalKeyColor
                    innerKeyView.backgroundTintList = normalBackgroundColor
                }
            }
            else -> {}
        }
    }

    /**
     * Changes the visible text only for a TextView inner view.
     */
    fun setText(text: CharSequence?) {
        this.text = text
        when (val keyView = innerKeyView) {
            is TextView -> {
                keyView.text = text
            }
        }
    }

    /**
     * Has no effect unless the inner view is a single ImageView.
     */
    fun setImageResource(resId: Int) {
        when (val keyView = innerKeyView) {
            is ImageView -> {
                keyView.setImageResource(resId)
            }
        }
    }

    /**
     * Finds the children by id, so it suits the text-and-icon layout; it does not update the text
     * property.
     */
    fun setTextAndImage(text: CharSequence?, resId: Int) {
        innerKeyView?.let { view ->
            view.findViewById<TextView>(R.id.text)?.text = text
            view.findViewById<ImageView>(R.id.icon)?.setImageResource(resId)
        }
    }

    /**
     * Bounds are recomputed only when the size changes. Example: window location (100, 400), w =
     * 120, h = 90 gives boundsInScreen (100, 400, 220, 490), and hoverBounds is the local rect
     * inset by the padding.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // View在窗口中的偏移
        val offsets = IntArray(2)
        getLocationInWindow(offsets)
        boundsInScreen.apply {
            left = offsets[0].toFloat()
            top = offsets[1].toFloat()
            right = (offsets[0] + w).toFloat()
            bottom = (offsets[1] + h).toFloat()
        }
        hoverBounds.apply {
            left = paddingLeft.toFloat()
            right = (w - paddingRight).toFloat()
            top = paddingTop.toFloat()
            bottom = (h - paddingBottom).toFloat()
        }
        //按键bounds，由boundsInScreen向外取整得到
        key.keyBounds.apply {
            set(
                Rect().apply {
                    // The corners are already whole pixels, so rounding out copies the same values
                    // into keyBounds.
                    boundsInScreen.roundOut(this)
                }
            )
        }
    }
}
