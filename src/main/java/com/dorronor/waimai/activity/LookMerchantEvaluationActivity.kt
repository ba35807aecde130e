package com.dorronor.waimai.activity

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.dorronor.waimai.R

/**
 * The user's evaluation of an order ("comment_id"), for an order delivered the way "peitype" says.
 */
class LookMerchantEvaluationActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_look_evaluation)
        findViewById<View>(R.id.back_iv).setOnClickListener { finish() }
        findViewById<TextView>(R.id.title_tv).setText(R.string.查看评价)
        findViewById<TextView>(R.id.tv_comment).text =
            getString(R.string.评价编号s, intent.getStringExtra("comment_id"), intent.getStringExtra("peitype"))
    }
}
