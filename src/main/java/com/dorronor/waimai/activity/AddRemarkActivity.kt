/*
 * Collects a free-text remark and returns it to the caller as the "remark" extra with RESULT_OK.
 * Callers may pass quick tags through buildIntent. When tags are present they are shown in a
 * TagFlowLayout, and tapping one appends its text to the remark field. A dialog can add more tags
 * to the same list the adapter reads from. A counter under the field shows how many of 50
 * characters remain.
 */
package com.dorronor.waimai.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.dorronor.common.utils.ToastUtil
import com.dorronor.waimai.R
import com.dorronor.waimai.fragment.AddQuickTextDialog
import com.zhy.view.flowlayout.FlowLayout
import com.zhy.view.flowlayout.TagAdapter
import com.zhy.view.flowlayout.TagFlowLayout
import com.zhy.view.flowlayout.TagView

class AddRemarkActivity : AppCompatActivity() {
    companion object {
        /**
         * A null tags list leaves out the "tag" extra, so onCreate reads it back as null and skips
         * all tag wiring.
         */
        fun buildIntent(context: Context, tags: ArrayList<String>?): Intent {
            val intent = Intent(context, AddRemarkActivity::class.java)
            tags?.let {
                intent.putExtra("tag", it)
            }
            return intent
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_remark)
        findViewById<ImageView>(R.id.back_iv).setOnClickListener { finish() }
        findViewById<TextView>(R.id.title_tv).setText(R.string.添加备注)
        findViewById<TextView>(R.id.tv_right_title).setText(R.string.完成)
        findViewById<TextView>(R.id.tv_right_title).setOnClickListener {
            // An empty field only shows a toast, and the screen stays open; leaving without a
            // result happens through the back button.
            if (findViewById<EditText>(R.id.etRemark).text.isEmpty()) {
                ToastUtil.show(R.string.请输入备注)
            } else {
                val intent = Intent()
                intent.putExtra("remark", findViewById<EditText>(R.id.etRemark).text.toString())
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        }
        findViewById<TextView>(R.id.tv_right_title).visibility = View.VISIBLE
        val tags = intent.getSerializableExtra("tag") as? ArrayList<String>
        // Everything in this block, including the quick-text button listener, is only set up when
        // the caller passed tags.
        tags?.let {
            val adapter = object : TagAdapter<Any>(tags) {
                override fun getView(parent: FlowLayout, position: Int, tag: Any): View {
                    val view = layoutInflater.inflate(R.layout.item_search_tag_layout, parent, false) as TextView
                    view.setBackgroundResource(R.drawable.bg_remark_tag_shape)
                    view.text = tag as? String
                    return view
                }
            }
            findViewById<TagFlowLayout>(R.id.tfl_remark).adapter = adapter
            findViewById<View>(R.id.tv_add_quick).setOnClickListener {
                AddQuickTextDialog.newInstance().apply {
                    // The text is added to the same list the adapter was built with, then the
                    // adapter is notified so the new tag renders. Empty text is ignored, and
                    // duplicate text becomes another tag.
                    onAddQuickTextListener = { text -> if (text.isNotEmpty()) tags.add(text).also { adapter.notifyDataChanged() } }
                }.show(supportFragmentManager, "quick_text")
            }
            findViewById<TagFlowLayout>(R.id.tfl_remark).setOnTagClickListener { view, position, parent ->
                if (view is TagView) {
                    val textView = view.getChildAt(0) as TextView
                    // A space and then the tag's text are appended, so "no ice" plus tag "hot"
                    // becomes "no ice hot". On an empty field the result starts with a space. The
                    // cursor is then moved to the end.
                    findViewById<EditText>(R.id.etRemark).setText("${findViewById<EditText>(R.id.etRemark).text} ${textView.text}")
                    findViewById<EditText>(R.id.etRemark).setSelection(findViewById<EditText>(R.id.etRemark).text.length)
                }
                // Returning true marks the tag click as handled.
                true
            }
        }

        // This is set once before the watcher is attached, so the count is correct on first
        // display. For example, an empty field shows 50 and 12 typed characters show 38.
        findViewById<TextView>(R.id.tvLength).text = getString(R.string.input_length_format, 50 - findViewById<EditText>(R.id.etRemark).text.length)
        findViewById<EditText>(R.id.etRemark).addTextChangedListener(object :TextWatcher{
            override fun afterTextChanged(s: Editable?) {
                findViewById<TextView>(R.id.tvLength).text = getString(R.string.input_length_format, 50 - (s?.length?:0))
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
    }
}
