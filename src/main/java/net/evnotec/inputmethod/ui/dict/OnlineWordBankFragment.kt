/*
 * Lists online word banks from the hosting CellDictActivity's model and lets the user download
 * one, showing each row as not downloaded, downloading or done. The model's onlineWordBanks builds
 * the adapter, and its downloadWordBanks supplies the names treated as local. A download runs an
 * IO coroutine that bumps the bank's download count and streams the response into a file under the
 * app's external "cells" directory. On completion, the handler posts the name back to the model
 * and adds it to the selected-dictionary preference, up to 20 names. Rows read their state through
 * the fragment when bound, so downloadTasks and downloadWordBanks must change before
 * notifyDataSetChanged.
 */
package net.evnotec.inputmethod.ui.dict

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evnotec.inputmethod.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.firstOrNull
import net.evnotec.inputmethod.ui.utils.showShortToast
import net.evnotec.inputmethod.ui.widget.loading.SingleCircleBuilder
import net.evnotec.inputmethod.ui.widget.loading.EvnotecLoadingDrawable
import net.evnotec.inputmethod.utils.SharedPreferencesUtils
import net.evnotec.inputmethod.vo.WordBank
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.concurrent.CancellationException

class OnlineWordBankFragment : Fragment() {
    companion object {
        /**
         * The values returned by getWordBankState; bind uses them to pick the icon and to decide
         * whether it is clickable.
         */
        const val DOWNLOAD_NONE = 0
        const val DOWNLOADING = 1
        const val DOWNLOAD_DONE = 2
    }

    /**
     * In-flight downloads, added right after launch and removed in the completion handler; a URL
     * in this list makes its row show DOWNLOADING.
     */
    private val downloadTasks = mutableListOf<DownloadTask>()
    private val downloadWordBanks = mutableListOf<String>()
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val recyclerView = RecyclerView(requireContext())
        recyclerView.layoutManager = LinearLayoutManager(requireContext())
        val divider = DividerItemDecoration(requireContext(), DividerItemDecoration.VERTICAL)
        recyclerView.addItemDecoration(divider)
        return recyclerView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The cast holds because onCreateView returns a bare RecyclerView.
        val recyclerView = view as RecyclerView
        val model = (requireActivity() as CellDictActivity).model
        model.downloadWordBanks.observe(viewLifecycleOwner) {
            downloadWordBanks.clear()
            downloadWordBanks.addAll(it)
            recyclerView.adapter?.notifyDataSetChanged()
        }
        // Each new list builds a fresh adapter, while a change to downloaded names only rebinds
        // the existing rows.
        model.onlineWordBanks.observe(viewLifecycleOwner) {
            init(recyclerView, it)
        }
    }

    fun init(recyclerView: RecyclerView, wordBanks: List<WordBank>) {
        // The lambdas capture this fragment, so rows read the current downloadTasks and
        // downloadWordBanks at bind time rather than a snapshot.
        recyclerView.adapter = OnlineWordBankAdapter(
            wordBanks,
            { getWordBankState(it) }) { download(it, recyclerView) }
    }

    fun download(wordBank: WordBank, recyclerView: RecyclerView) {
        // A bank without a URL creates no task, and its row stays clickable.
        val url = wordBank.url ?: return
        val task = DownloadTask()
        task.url = wordBank.url
        val dir = File(requireContext().getExternalFilesDir(null), "cells/")
        if (!dir.exists()) {
            dir.mkdirs()
        }
        // For example, the name "abc" gives cells/abc.data.
        val file = File(dir, wordBank.name + ".data")
        // Rejects names that resolve outside the cells directory, such as ones containing "../";
        // requiring the trailing separator also rejects the directory itself.
        if (!file.canonicalPath.startsWith(dir.canonicalPath + File.separator)) {
            return
        }
        // An HTTP error response or a failed read clears this. The completion handler needs it to be true and
        // the job to finish without a throwable before it records the word bank.
        var success = true
        task.job = lifecycleScope.launch(Dispatchers.IO) {
            val model = (requireActivity() as CellDictActivity).model
            model.addDownCount(wordBank.id).firstOrNull()
            // An empty flow gives a null response, which writes nothing yet leaves success true,
            // so the handler still records the bank.
            val response = model.downloadWordBank(url).firstOrNull()
            if (response?.isSuccessful == true) {
                try {
                    response.body()?.byteStream()?.use { inputStream ->
                        file.createNewFile()
                        FileOutputStream(file).use { outputStream ->
                            val data = ByteArray(1024 * 8)
                            while (true) {
                                val len = inputStream.read(data)
                                if (len > 0) {
                                    outputStream.write(data, 0, len)
                                } else {
                                    break
                                }
                            }
                        }
                    }
                } catch (e: IOException) {
                    success = false
                    // Deleting the partial file keeps a truncated bank from being left on disk.
                    file.delete()
                }
            } else if (response != null) {
                success = false
                // The toast must run on the main thread because this code is still inside the IO
                // coroutine.
                requireActivity().runOnUiThread {
                    val errorMsg = response.errorBody()?.bytes() ?: ByteArray(0)
                    showShortToast(String(errorMsg))
                }
            }
        }
        // Registered before the refresh so the tapped row rebinds as DOWNLOADING at once.
        downloadTasks.add(task)
        recyclerView.adapter?.notifyDataSetChanged()
        // The handler can run on any thread, hence the hop to the UI thread; if the activity is
        // already gone, nothing runs and the task stays listed.
        task.job?.invokeOnCompletion { throwable ->
            activity?.runOnUiThread {
                downloadTasks.remove(task)
                // A cancelled job arrives with a throwable and is skipped; isAdded makes the
                // requireActivity and requireContext calls below valid.
                if (throwable == null && success && isAdded) {
                    val name = wordBank.name
                    if (name != null) {
                        // Builds a new list instead of mutating the observed one; the observer
                        // then refreshes downloadWordBanks, and the row shows DONE.
                        val list = mutableListOf<String>()
                        list.addAll(downloadWordBanks)
                        list.add(name)
                        (requireActivity() as CellDictActivity).model.downloadWordBanks.postValue(
                            list
                        )
                        //自动加载到输入法
                        val sp = SharedPreferencesUtils.getSharedPreferences(requireContext())
                        val sets = sp.getStringSet(
                            getString(R.string.pref_selected_cell_dict_key),
                            null
                        ) ?: emptySet()
                        // With 20 names already selected, a new name is refused, but
                        // re-downloading a name that is already selected still reports success.
                        if (sets.size < 20 || sets.contains(
                                name
                            )
                        ) {
                            if (!sets.contains(name)) {
                                // The stored set is copied into a new HashSet before adding, and
                                // the preference is written only when the name is new.
                                val hashSet = hashSetOf<String>()
                                hashSet.addAll(sets)
                                hashSet.add(name)
                                sp.edit()
                                    .putStringSet(getString(R.string.pref_selected_cell_dict_key), hashSet)
                                    .apply()
                            }
                            showShortToast(R.string.cell_dict_load_success)
                        } else {
                            showShortToast(R.string.toast_max_loaded_cell_dict)
                        }
                    }
                }
            }
        }
    }

    fun getWordBankState(wordBank: WordBank): Int {
        //本地已存在该词库
        if (downloadWordBanks.contains(wordBank.name)) {
            return DOWNLOAD_DONE
        }
        //正在下载
        for (downTask in downloadTasks) {
            // Rows are matched to tasks by URL, not name; TextUtils.equals treats two nulls as
            // equal.
            if (TextUtils.equals(downTask.url, wordBank.url)) {
                return DOWNLOADING
            }
        }
        //未下载
        return DOWNLOAD_NONE
    }

    override fun onDestroy() {
        super.onDestroy()
        //取消下载
        for (task in downloadTasks) {
            // A job cancelled mid-run completes with a throwable, so its handler records nothing.
            task.job?.cancel(CancellationException("destroy view"))
        }
    }

    class DownloadTask {
        var job: Job? = null
        var url: String? = null
    }

    class OnlineWordBankAdapter(
        private val wordBanks: List<WordBank>,
        private val getWordBankState: (WordBank) -> Int,
        private val downloadListener: (WordBank) -> Unit
    ) : RecyclerView.Adapter<OnlineWordBankViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OnlineWordBankViewHolder {
            val root = LayoutInflater.from(parent.context).inflate(
                R.layout.item_online_word_bank,
                parent,
                false
            )
            return OnlineWordBankViewHolder(root, downloadListener)
        }

        override fun onBindViewHolder(holder: OnlineWordBankViewHolder, position: Int) {
            // The state is recomputed on each bind, so rows pick up changes only through
            // notifyDataSetChanged.
            holder.bind(wordBanks[position], getWordBankState(wordBanks[position]))
        }

        override fun getItemCount(): Int {
            return wordBanks.size
        }
    }

    class OnlineWordBankViewHolder(
        root: View,
        private val downloadListener: (WordBank) -> Unit
    ) : RecyclerView.ViewHolder(root) {
        fun bind(wordBank: WordBank, state: Int) {
            //名称
            itemView.findViewById<TextView>(R.id.word_bank_name).text = wordBank.name
            //词条示例
            itemView.findViewById<TextView>(R.id.word_examples).text =
                "词条示例:${wordBank.remarks}"
            //词条数
            itemView.findViewById<TextView>(R.id.word_bank_count).text =
                "词条数:${wordBank.wordCount}"
            //下载次数
            itemView.findViewById<TextView>(R.id.down_count).text =
                "下载数:${wordBank.downCount}"

            val downloadIcon = itemView.findViewById<ImageView>(R.id.download)
            when (state) {
                OnlineWordBankFragment.DOWNLOAD_NONE -> {
                    downloadIcon.setImageResource(R.drawable.ic_baseline_cloud_download_24)
                    downloadIcon.contentDescription = itemView.context.getString(R.string.download)
                }
                OnlineWordBankFragment.DOWNLOADING -> {
                    val builder = SingleCircleBuilder()
                    builder.setColor(itemView.context.getColor(R.color.color_divider))
                    builder.setDefaultSize(40f)
                    val loading = EvnotecLoadingDrawable(builder)
                    loading.initParams(itemView.context)
                    downloadIcon.setImageDrawable(loading)
                    loading.start()
                    downloadIcon.contentDescription =
                        itemView.context.getString(R.string.downloading)
                }
                OnlineWordBankFragment.DOWNLOAD_DONE -> {
                    // Holders are reused, so the loading animation from an earlier DOWNLOADING
                    // bind is stopped before the icon is replaced.
                    val drawable = downloadIcon.drawable
                    if (drawable is EvnotecLoadingDrawable) {
                        drawable.stop()
                    }
                    downloadIcon.setImageResource(R.drawable.ic_baseline_download_done_24)
                    downloadIcon.contentDescription = itemView.context.getString(R.string.download_done)
                }
            }
            downloadIcon.setOnClickListener {
                downloadListener(wordBank)
            }
            // The listener is always attached, but only DOWNLOAD_NONE rows are enabled to start a
            // download.
            downloadIcon.isEnabled = state == OnlineWordBankFragment.DOWNLOAD_NONE
        }
    }
}
