/*
 * Acts as the native home screen, where each button starts another screen and passes it the search
 * text, a home category matched by source type, or nothing. It keeps no state of its own beyond
 * the views.
 */
package com.syvinia.browser.nativecontent.ui

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.EditText

import androidx.appcompat.app.AppCompatActivity

import com.syvinia.browser.MainActivity
import com.syvinia.browser.R
import com.syvinia.browser.nativecontent.data.StaticContentSources
import com.syvinia.browser.nativecontent.model.SourceType

class NativeHomeActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_native_home)
        val search = findViewById<EditText>(R.id.et_search)

        findViewById<Button>(R.id.btn_search).setOnClickListener {
            // The field text is passed exactly as typed, including an empty string or surrounding
            // spaces.
            ContentListActivity.openSearch(this, search.text.toString())
        }
        findViewById<Button>(R.id.btn_news).setOnClickListener { openType(SourceType.NEWS) }
        findViewById<Button>(R.id.btn_dream).setOnClickListener { openType(SourceType.DREAM) }
        findViewById<Button>(R.id.btn_favorites).setOnClickListener {
            NativeFavoritesActivity.openFavorites(this)
        }
        findViewById<Button>(R.id.btn_history).setOnClickListener {
            NativeFavoritesActivity.openHistory(this)
        }
        findViewById<Button>(R.id.btn_open_web).setOnClickListener {
            startActivity(Intent(this, MainActivity::class.java))
        }
    }

    private fun openType(type: SourceType) {
        // first throws NoSuchElementException if homeCategories has no entry of this type, and
        // picks the earliest entry when several match.
        val category = StaticContentSources.homeCategories().first { it.type == type }
        ContentListActivity.openCategory(this, category)
    }
}
