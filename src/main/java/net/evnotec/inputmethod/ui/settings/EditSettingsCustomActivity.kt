/*
 * Shows the edit selector options as a checkbox list the user can tick and reorder by dragging,
 * then saves both choices when the screen pauses. The adapter builds its list from the selector
 * enum, orders it by the saved order map, and fills the ticked set from preferences. A long click
 * hands the row to ItemTouchHelper. onMove reorders the adapter's list in place, and onMoved
 * speaks or announces where the row landed. onPause writes the ticked set and the current order,
 * then sends a local broadcast.
 */
package net.evnotec.inputmethod.ui.settings

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.example.test.databinding.ActivityCustomEditSettingsBinding
import com.evnotec.inputmethod.R
import java.util.LinkedHashSet
import net.evnotec.inputmethod.EvnotecIme
import net.evnotec.inputmethod.gesture.EditSelectorController
import net.evnotec.inputmethod.output.SpeechController
import net.evnotec.inputmethod.ui.DisplayHomeAsUpActivity
import net.evnotec.inputmethod.utils.SharedPreferencesUtils

/**
 * 自定义编辑选择器选项
 */
class EditSettingsCustomActivity : DisplayHomeAsUpActivity() {

    /** 布局 */
    private val binding by lazy { ActivityCustomEditSettingsBinding.inflate(layoutInflater) }

    /**
     * Starts true. Each long click and each return to idle sets it false, so after that
     * ItemTouchHelper's own long-press detection stays off and drags begin only through startDrag
     * in the adapter's long-click callback.
     */
    private var longPressDragEnabled = true

    /** 拖动排序的回调 */
    private val itemTouchCallback: ItemTouchHelper.Callback = object : ItemTouchHelper.Callback() {
        // Only up and down drags are allowed. The swipe flags are 0, so swiping never triggers.
        override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) =
            makeMovementFlags(ItemTouchHelper.UP or ItemTouchHelper.DOWN, 0)

        /**
         * 拖动行顺序
         * 根据坐标交换list中的顺序
         * 通知适配器移动
         *
         * @param recyclerView recyclerView控件实例
         * @param viewHolder 拖动的列表
         * @param target 需要插入的位置列表
         * @return 是否处理
         */
        override fun onMove(
            recyclerView: RecyclerView,
            viewHolder: RecyclerView.ViewHolder,
            target: RecyclerView.ViewHolder
        ): Boolean {
            val fromPosition = viewHolder.adapterPosition
            val toPosition = target.adapterPosition
            // onMove fires for each step of a drag. Moving the entry keeps settings in the same
            // order as the screen, and onPause saves that order.
            adapter.settings.add(toPosition, adapter.settings.removeAt(fromPosition))
            // Returning true tells ItemTouchHelper the move was applied, which is what makes it
            // call onMoved next.
            adapter.notifyItemMoved(fromPosition, toPosition)
            return true
        }

        /**
         * 宣布移动内容
         *
         * @param recyclerView recyclerView
         * @param viewHolder fromPosition的视图
         * @param fromPos 原始位置
         * @param target toPosition的视图
         * @param toPos 需要拖动到列表的位置
         * @param x x坐标
         * @param y y坐标
         */
        override fun onMoved(
            recyclerView: RecyclerView,
            viewHolder: RecyclerView.ViewHolder,
            fromPos: Int,
            target: RecyclerView.ViewHolder,
            toPos: Int,
            x: Int,
            y: Int
        ) {
            super.onMoved(recyclerView, viewHolder, fromPos, target, toPos, x, y)
            // The list is already reordered by onMove, so the neighbours of toPos are the rows now
            // next to the dragged one. Example: with 5 rows, dragging from 1 to 3 matches neither
            // 0 nor 4, and since 1 < 3 it announces "below" the row at index 2.
            val text = when {
                toPos == 0 -> getString(R.string.move_to_begin)
                toPos == adapter.itemCount - 1 -> getString(R.string.move_to_end)
                fromPos < toPos -> getString(
                    R.string.template_move_below,
                    adapter.settings[toPos - 1].name
                )
                else -> getString(R.string.template_move_above, adapter.settings[toPos + 1].name)
            }
            // A local copy lets the nullable var be smart-cast. With no speech controller, the
            // view's accessibility announcement is used instead.
            val controller = speechController
            if (controller != null) {
                controller.speak(text)
            } else {
                viewHolder.itemView.announceForAccessibility(text)
            }
        }

        /**
         * 拖动结束回到空闲状态时, 禁用长按激活再次拖动
         *
         * @param holder holder，选择更改为空
         * @param actionState 拖动和掉落而设置的动作
         */
        override fun onSelectedChanged(holder: RecyclerView.ViewHolder?, actionState: Int) {
            super.onSelectedChanged(holder, actionState)
            if (actionState == ItemTouchHelper.ACTION_STATE_IDLE) {
                // Drop has finished; later drags must come from a new long click.
                longPressDragEnabled = false
            }
        }

        /**
         * 允许拖动选择
         *
         * @return 是否允许长按激活拖动
         */
        override fun isLongPressDragEnabled() = longPressDragEnabled

        // Left empty because the swipe flags are 0.
        override fun onSwiped(
            viewHolder: RecyclerView.ViewHolder,
            direction: Int
        ) {}

    }

    /** 语音播放控制器 */
    private var speechController: SpeechController? = null

    /** 列表拖动功能控制器 */
    private var itemTouchHelper: ItemTouchHelper? = null

    /** 编辑设置列表的适配器，长按开始拖动 */
    private val adapter by lazy {
        // itemTouchHelper is read when the click happens, not when the lambda is made, so it is
        // already set even though the adapter is created before it in onCreate.
        EditSettingAdapter(this) {
            longPressDragEnabled = false
            itemTouchHelper?.startDrag(it)
        }
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        // First access to the lazy adapter runs its init, which reads preferences.
        binding.list.adapter = adapter // 设置编辑设置列表的适配器
        binding.list.itemAnimator = DefaultItemAnimator()
        itemTouchHelper = ItemTouchHelper(itemTouchCallback)
        itemTouchHelper?.attachToRecyclerView(binding.list)
        // Stays null when no EvnotecIme instance exists, and onMoved then falls back to
        // accessibility announcements.
        speechController = EvnotecIme.instance?.speechController
    }

    /**
     * 暂停时调用
     * 保存已选选项和选项顺序，并通知刷新编辑设置
     */
    override fun onPause() {
        super.onPause()
        // Saves on every pause, so any reordering or ticking done so far is kept even if the
        // activity is never resumed.
        val pref = SharedPreferencesUtils.getSharedPreferences(this).edit()
        pref.putStringSet(
            getString(R.string.pref_selected_edit_selectors_key),
            adapter.selectedSettings
        )
        // A string set keeps no order, so each entry carries its index. For example, [a, b] is
        // stored as {"a,0", "b,1"}, and parseOrder turns it back into a map in the adapter.
        // apply() writes both puts together without blocking.
        pref.putStringSet(
            getString(R.string.pref_edit_selector_order_key),
            adapter.settings
                .mapIndexed { i, v ->
                    "${v.value},$i"
                }
                .toHashSet()
        ).apply()
        // Sent after the edits are applied in memory, so receivers reading preferences see the new
        // values.
        LocalBroadcastManager.getInstance(this).sendBroadcast(
            Intent(
                "net.evnotec.inputmethod.action_REFRESH_EDIT_SETTINGS"
            )
        )
    }

    /** 编辑设置项 */
    data class OrderedEditSetting(
        /** 编辑设置的值 */
        val value: String,
        /** 编辑设置的名字 */
        val name: String,
        /** 编辑设置的顺序 */
        val order: Int
    )

    /** 编辑设置适配器 */
    class EditSettingAdapter(
        context: Context,
        private val onLongClickedListener: (RecyclerView.ViewHolder) -> Unit
    ) : RecyclerView.Adapter<EditSettingViewHolder>() {

        /**
         * Display order of the rows. onMove mutates it, and onPause saves it.
         */
        val settings = ArrayList<OrderedEditSetting>()
        /**
         * Values of ticked options. It holds values, not positions, so reordering does not affect
         * it.
         */
        val selectedSettings = LinkedHashSet<String>()

        init {
            val pref = SharedPreferencesUtils.getSharedPreferences(context)
            val defaultOrders = context.resources
                .getStringArray(R.array.pref_edit_settings_order_default).toHashSet()
            // If the order key is absent, the default array is parsed instead.
            val order = parseOrder(
                pref.getStringSet(
                    context.getString(R.string.pref_edit_selector_order_key),
                    defaultOrders
                ) ?: defaultOrders
            )
            // Entries with a negative defaultOrder are left out of the list. A saved order
            // overrides defaultOrder. For example, a saved "x,0" puts option x first even if its
            // default is 5.
            EditSelectorController.SelectorSetting.values().forEach { s ->
                if (s.defaultOrder >= 0) {
                    val value = context.getString(s.prefValueResId)
                    val name = context.getString(s.descResId)
                    val o = order[value] ?: s.defaultOrder
                    settings.add(OrderedEditSetting(value, name, o))
                }
            }
            if (settings.size > 1) {//用選項順位重新排列選項
                // sortBy is stable, so options with equal order keep enum order.
                settings.sortBy {
                    it.order
                }
            }
            val defaultSelectedItems = context.resources
                .getStringArray(R.array.pref_selected_edit_selectors_default).toHashSet()
            // Copies the saved or default values into this adapter's own set, which the checkbox
            // toggles then change.
            selectedSettings.addAll(
                pref.getStringSet(
                    context.getString(R.string.pref_selected_edit_selectors_key),
                    defaultSelectedItems
                ) ?: defaultSelectedItems
            )
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EditSettingViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_edit_settings, parent, false)
            // Flips membership rather than using isChecked, so the set always mirrors each tap.
            return EditSettingViewHolder(view, { position, isChecked ->
                val value = settings[position].value
                if (selectedSettings.contains(value)) {//如果選擇設置，包含選項值，則
                    selectedSettings.remove(value)    //設置中拿掉選項值
                } else {
                    selectedSettings.add(value)//否則，添加選項值
                }
            }, onLongClickedListener)
        }

        override fun onBindViewHolder(holder: EditSettingViewHolder, position: Int) {//連接視圖 Provides data to the view 
            val setting = settings[position]
            // The ticked state comes from the set, so recycled views show the right state.
            holder.bind(setting.name, selectedSettings.contains(setting.value))//checkbox
        }

        override fun getItemCount() = settings.size

    }

    /** 编辑设置项的视图 */
    class EditSettingViewHolder(
        itemView: View,
        private val onCheckedChangedListener: (Int, Boolean) -> Unit,
        private val onLongClickedListener: (RecyclerView.ViewHolder) -> Unit
    ) : RecyclerView.ViewHolder(itemView) {

        /**
         * 綁定數據
         *
         * @param item 选择器的名称
         * @param checked 是否被选择
         */
        fun bind(item: String, checked: Boolean) {
            (itemView as CheckBox).run {
                // 复用视图时先移除旧监听，避免设置选中状态时误触发切换
                setOnCheckedChangeListener(null)
                isChecked = checked
                text = item
                // adapterPosition is read when the box changes, not when it is bound, so it stays
                // correct after rows have been moved.
                setOnCheckedChangeListener { _, isChecked ->
                    onCheckedChangedListener(adapterPosition, isChecked)
                }
                setOnLongClickListener {
                    onLongClickedListener(this@EditSettingViewHolder)

                    // Returning true consumes the long click so no other long-click handling runs.
                    true
                }
            }
        }

    }

}

/** 根据设置字符串创建排序map，每项格式为“选项值,顺序” */
fun parseOrder(orders: Set<String>) = orders.associate {
    // Each entry is split at commas: the first part is the key and the second must parse as an
    // Int. For example, "a,3" gives "a" to 3. An entry with no comma or a non-numeric order
    // throws, and a repeated key keeps the last one seen.
    it.split(",").run { this[0] to this[1].toInt() }
}
