/*
 * Half braille keyboard whose dot keys show either dots 1 to 3 or dots 4 to 6 and their
 * combinations. After inflation it registers the keys of four columns and puts the ab, comma and
 * period keys in their default state. switchBraillePoint flips between the two dot sets depending
 * on the last composing character, and initPoint returns to the first set. The other methods
 * rebind key codes, labels and spoken descriptions for candidate and re-input states.
 */
package net.evnotec.inputmethod.keyboard

import android.content.Context
import android.util.AttributeSet
import android.view.inputmethod.EditorInfo
import android.widget.LinearLayout
import com.example.test.databinding.KeyboardHalfBrailleBinding
import com.evnotec.inputmethod.R
import net.evnotec.inputmethod.GlobalVariables
import net.evnotec.inputmethod.processor.InputProcessor
import net.evnotec.inputmethod.utils.LogUtils

class HalfBrailleKeyboardLayout @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet?,
  defStyleAttr: Int = 0
) : KeyAreaLayout(context, attrs, defStyleAttr) {

  override fun onViewCreated() {
    val column1View = findViewById<LinearLayout>(R.id.column_1)
    val column2View = findViewById<LinearLayout>(R.id.column_2)
    val column3View = findViewById<LinearLayout>(R.id.column_3)
    val column4View = findViewById<LinearLayout>(R.id.column_4)
    calcRowKeys(column1View)
    calcRowKeys(column2View)
    calcRowKeys(column3View)
    calcRowKeys(column4View)
    // Starts out neither in re-input nor in candidate mode.
    updateAbKeyState(false)
    updateCommaAndPeriodKey(false)
  }

  /**
   * Bound to this view lazily, on first use.
   */
  private val binding: KeyboardHalfBrailleBinding by lazy {
    KeyboardHalfBrailleBinding.bind(this)
  }

  /**
   * Swaps the ab key's code and description between two roles; in re-input mode the label comes
   * from the key's own description instead of fixed text.
   */
  fun updateAbKeyState(reInput: Boolean) {
    val abKey = binding.reInput.key
    if (reInput) {
      abKey.code = 3005
      binding.reInput.contentDescription = "重输"
      binding.reInput.text = abKey.description
    } else {
      abKey.code = 4026
      binding.reInput.contentDescription = "ab键盘"
      binding.reInput.text = "ab"
    }
  }

  fun updateCommaAndPeriodKey(isCandidateMode: Boolean) {
    val context = context
    // In candidate mode, when this setting allows it, comma and period take codes 1006 and 1007
    // with left and right descriptions; otherwise they keep 4002 and 4009.
    val selCandByCommaAndPeriod = GlobalVariables.supportSelCandByCommaAndPeriod(context)
    val commaKey = binding.py9Comma.key
    if (isCandidateMode) {
      if (selCandByCommaAndPeriod) {
        commaKey.code = 1006
        binding.py9Comma.contentDescription = "左移"
      } else {
        commaKey.code = 4002
        binding.py9Comma.contentDescription = context.getString(R.string.keyboard_symbol)
      }
    } else {
      // Labels are reset only outside candidate mode; in candidate mode the existing text stays.
      binding.py9Comma.text = "符"
      commaKey.code = 4002
      binding.py9Comma.contentDescription = context.getString(R.string.keyboard_symbol)
    }
    val periodKey = binding.py9Period.key
    if (isCandidateMode) {
      if (selCandByCommaAndPeriod) {
        periodKey.code = 1007
        binding.py9Period.contentDescription = "右移"
      } else {
        periodKey.code = 4009
        binding.py9Period.contentDescription = context.getString(R.string.keyboard_english)
      }
    } else {
      binding.py9Period.text = "英"
      periodKey.code = 4009
      binding.py9Period.contentDescription = context.getString(R.string.keyboard_english)
    }
  }

  fun initPoint() {
    binding.keyOne.key.text = "1"
    binding.keyOne.text = "1"
    binding.keyOne.contentDescription = "一点"
    binding.keyTwo.key.text = "2"
    binding.keyTwo.text = "2"
    binding.keyTwo.contentDescription = "二点"
    binding.keyThree.key.text = "3"
    binding.keyThree.text = "3"
    binding.keyThree.contentDescription = "三点"
    binding.keyOneTwo.key.text = "12"
    binding.keyOneTwo.text = "12"
    binding.keyOneTwo.contentDescription = "一二点"
    binding.keyOneThree.key.text = "13"
    binding.keyOneThree.text = "13"
    binding.keyOneThree.contentDescription = "一三点"
    binding.keyTwoThree.key.text = "23"
    binding.keyTwoThree.text = "23"
    binding.keyTwoThree.contentDescription = "二三点"
    binding.keyOneTwoThree.key.text = "123"
    binding.keyOneTwoThree.text = "123"
    binding.keyOneTwoThree.contentDescription = "一二三点"
  }

  /**
   * Without force, an empty composing string resets to dots 1 to 3. Otherwise the set flips unless
   * the last character is an apostrophe or already belongs to the other set, e.g. "12" on the 1 to
   * 3 set flips to 4 to 6, while "15" stays. With force the set always flips.
   */
  fun switchBraillePoint(composing: String?, force: Boolean) {
    LogUtils.v("tttt", "switch composing ${composing},force ${force}")
    if (!force && (composing.isNullOrEmpty())) {
      initPoint()
      return
    }
    if (!(force || composing.isNullOrEmpty())) {
      val e = composing!!.last()
      if (e == '\'') {
        return
      }
      if (binding.keyOne.key.text == "1" && "456".contains(e)) {
        return
      }
      if (binding.keyOne.key.text == "4" && "123".contains(e)) {
        return
      }
    }

    // keyOne's Key text tells which set is shown: "1" means dots 1 to 3.
    if (binding.keyOne.key.text == "1") {
      binding.keyOne.key.text = "4"
      binding.keyOne.text = "4"
      binding.keyOne.contentDescription = "四点"
      binding.keyTwo.key.text = "5"
      binding.keyTwo.text = "5"
      binding.keyTwo.contentDescription = "五点"
      binding.keyThree.key.text = "6"
      binding.keyThree.text = "6"
      binding.keyThree.contentDescription = "六点"
      binding.keyOneTwo.key.text = "45"
      binding.keyOneTwo.text = "45"
      binding.keyOneTwo.contentDescription = "四五点"
      binding.keyOneThree.key.text = "46"
      binding.keyOneThree.text = "46"
      binding.keyOneThree.contentDescription = "四六点"
      binding.keyTwoThree.key.text = "56"
      binding.keyTwoThree.text = "56"
      binding.keyTwoThree.contentDescription = "五六点"
      binding.keyOneTwoThree.key.text = "456"
      binding.keyOneTwoThree.text = "456"
      binding.keyOneTwoThree.contentDescription = "四五六点"
    } else {
      initPoint()
    }
  }

  override fun updateImeOptionsDescription(
        info: EditorInfo?,
        inputProcessor: InputProcessor
    ) {
        super.updateImeOptionsDescription(info, inputProcessor)
        // Clears the accessibility delegate of the imeOptions key after the parent's update.
        binding.imeOptions.accessibilityDelegate = null
    }
}
