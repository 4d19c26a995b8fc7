/*
 * Hosts two swipeable tabs, local word banks first and online second, and fills the activity's
 * WordBankViewModel. onCreate builds the pager and tab titles, initializes the model, then calls
 * loadWordBanks. That method reads the names of downloaded files on the IO dispatcher, then takes
 * the first result of getCellDict for the online list.
 */
package net.evnotec.inputmethod.ui.dict

import android.os.Bundle
import androidx.activity.viewModels
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.example.test.databinding.ActivityCellDictBinding
import com.evnotec.inputmethod.R
import com.google.android.material.tabs.TabLayoutMediator
import dagger.hilt.android.AndroidEntryPoint
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 细胞词库：本地词库与在线词库两页
 */
@AndroidEntryPoint
class CellDictActivity : Hilt_CellDictActivity() {
    lateinit var binding: ActivityCellDictBinding
    /**
     * Scoped to this activity and built with the factory that Hilt_CellDictActivity supplies.
     */
    val model: WordBankViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityCellDictBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.back.setOnClickListener { finish() }
        binding.viewPager.adapter = object : FragmentStateAdapter(this) {
            // Fixed at two pages: position 0 is the local list and any other position the online
            // one.
            override fun getItemCount() = 2

            override fun createFragment(position: Int): Fragment =
                if (position == 0) LocalWordBankFragment() else OnlineWordBankFragment()
        }
        TabLayoutMediator(binding.tabs, binding.viewPager) { tab, position ->
            tab.setText(if (position == 0) R.string.local_word_bank else R.string.online_word_bank)
        }.attach()
        model.init()
        loadWordBanks()
    }

    private fun loadWordBanks() {
        lifecycleScope.launch {
            // 已下载的词库：cells 目录下的 <name>.data
            val names = withContext(Dispatchers.IO) {
                // When the directory is missing or unreadable, listFiles returns null, which
                // yields an empty list. For example, files a.data and b.txt give [a].
                File(getExternalFilesDir(null), "cells/").listFiles()
                    ?.filter { it.isFile && it.name.endsWith(".data") }
                    ?.map { it.name.removeSuffix(".data") }
                    .orEmpty()
            }
            model.downloadWordBanks.value = names
            // Only the first emission is used; a null or unsuccessful result leaves the online
            // list unchanged.
            val result = model.getCellDict().firstOrNull()
            if (result != null && result.isSuccessful) {
                model.onlineWordBanks.value = result.data.orEmpty()
            }
        }
    }
}
