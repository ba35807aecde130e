/*
 * Shows the comment screen, whose back icon closes the activity, and marks which of four filter
 * tabs is chosen only by opacity: onClick dims all four to half opacity and then restores the
 * tapped view to full.
 */
package com.dorronor.mall.activity

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.dorronor.waimai.R

class CommentActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_comment)


        val commentBack:ImageView = findViewById(R.id.comment_back)

        commentBack.setOnClickListener { finish() }


    }

    fun onClick(v: View?) {

        // Resetting every tab before brightening the tapped one leaves exactly one tab at full
        // opacity; a null view leaves all four dimmed.
        val commentGood:TextView = findViewById(R.id.comment_good)
        commentGood.alpha = 0.5f

        val commentCommon:TextView = findViewById(R.id.comment_common)
        commentCommon.alpha = 0.5f
        val commentBad:TextView = findViewById(R.id.comment_bad)
        commentBad.alpha = 0.5f
        val commentPicture:TextView = findViewById(R.id.comment_picture)
        commentPicture.alpha = 0.5f

        v?.alpha = 1f
        when (v?.id) {
             com.yimiaoss.waimai.R.id.comment_good ->{

             }
            com.yimiaoss.waimai.R.id.comment_common ->{

            }
            com.yimiaoss.waimai.R.id.comment_bad ->{

            }
            com.yimiaoss.waimai.R.id.comment_picture ->{

            }
        }

    }

}
