/*
 * Refund request screen: four reason icons act as a single-choice group, and a vertical list hosts
 * the adapter for adding photos. Every icon shares one click handler, which compares each icon
 * with the tapped view.
 */
package com.dorronor.mall.activity

import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager

import com.dorronor.mall.adapter.AddPhotoAdapter
import com.dorronor.waimai.R

import kotlinx.android.synthetic.main.activity_apply_refund.*

//申请退款页面
class ApplyRefundActivity : AppCompatActivity(), View.OnClickListener {
    private lateinit var addPhotoAdapter: AddPhotoAdapter

    // Tapping ivReason2 selects it and clears ivReason1, ivReason3 and ivReason4, so at most one
    // reason is marked.
    override fun onClick(v: View) {
        ivReason1.isSelected = ivReason1 == v
        ivReason2.isSelected = ivReason2 == v
        ivReason3.isSelected = ivReason3 == v
        ivReason4.isSelected = ivReason4 == v
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_apply_refund)
        initView()
    }

    private fun initView() {
        ivReason1.setOnClickListener(this)
        ivReason2.setOnClickListener(this)
        ivReason3.setOnClickListener(this)
        ivReason4.setOnClickListener(this)

        rvPhotos.layoutManager = LinearLayoutManager(this)
        // The adapter gets this activity as its constructor argument.
        addPhotoAdapter = AddPhotoAdapter(this)
        rvPhotos.adapter = addPhotoAdapter
    }
}
