/*
 * Checks the url extra, builds its layout in code, then loads the page and reports progress
 * through a status line. onCreate calls buildViews, which sets both lateinit views before anything
 * reads them. The WebView client writes statusView when a page finishes or a certificate fails,
 * and onDestroy releases the WebView.
 */
package cn.syvinia.app.ui

import android.net.http.SslError
import android.os.Bundle
import android.os.Message
import android.view.View
import android.view.ViewGroup
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity

/**
 * A web page inside the app (extras url, title, finish_on_back). Only URLs that ToolWebViewPolicy
 * accepts load, and main-frame navigation stays on such URLs. Back closes the screen when
 * finish_on_back is set, else it walks the page history first.
 */
class ToolWebViewActivity : AppCompatActivity() {
    private lateinit var statusView: TextView
    private lateinit var webView: WebView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing extra becomes an empty string, which the policy rejects, so it takes the
        // invalid-address path.
        val url = intent.getStringExtra("url").orEmpty()
        if (!ToolWebViewPolicy.isAllowedUrl(url)) {
            Toast.makeText(this, "网页地址无效，无法打开。", Toast.LENGTH_SHORT).show()
            // Returning here skips buildViews, so webView stays uninitialized; that is why
            // onDestroy checks isInitialized.
            finish()
            return
        }
        val finishOnBack = intent.getBooleanExtra("finish_on_back", false)
        // A blank or missing title falls back to the url, which also becomes the WebView's content
        // description.
        buildViews(intent.getStringExtra("title").orEmpty().ifBlank { url })
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                // finishOnBack is read once at creation; with it false, back walks the page
                // history and only finishes when none is left.
                if (!finishOnBack && webView.canGoBack()) webView.goBack() else finish()
            }
        })
        // The live region on statusView makes this message, and the later loaded or certificate
        // messages, read out without moving focus.
        statusView.text = "正在加载网页。"
        webView.loadUrl(url)
    }

    private fun buildViews(title: String) {
        val root = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
        val titleView = TextView(this).apply {
            text = title
            textSize = 22f
            isFocusable = true
            isAccessibilityHeading = true
        }
        statusView = TextView(this).apply {
            isFocusable = true
            accessibilityLiveRegion = View.ACCESSIBILITY_LIVE_REGION_POLITE
        }
        val backButton = Button(this).apply {
            text = "返回"
            setOnClickListener { onBackPressedDispatcher.onBackPressed() }
        }
        webView = WebView(this).apply {
            contentDescription = title
            settings.javaScriptEnabled = true
            settings.domStorageEnabled = true
            // File and content URLs are refused, and an https page may not pull in http resources.
            settings.allowFileAccess = false
            settings.allowContentAccess = false
            settings.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
            settings.safeBrowsingEnabled = true
            webChromeClient = object : WebChromeClient() {
                // Returning false refuses every request to open a new window or popup.
                override fun onCreateWindow(view: WebView?, isDialog: Boolean, isUserGesture: Boolean, resultMsg: Message?): Boolean = false
            }
            webViewClient = object : WebViewClient() {
                // Returning true cancels the navigation, so a main-frame link to a URL the policy
                // rejects does nothing, while allowed URLs load in place.
                override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean =
                    request.isForMainFrame && !ToolWebViewPolicy.isAllowedUrl(request.url.toString())

                override fun onPageFinished(view: WebView?, url: String?) {
                    statusView.text = "网页已加载。"
                }

                override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler, error: SslError?) {
                    // cancel() stops the load instead of proceeding past the certificate error.
                    handler.cancel()
                    statusView.text = "网页证书无效，已停止加载。"
                }
            }
        }
        root.addView(titleView)
        root.addView(statusView)
        root.addView(backButton)
        // Height 0 with weight 1 gives the WebView all the space left under the title, status and
        // button.
        root.addView(webView, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))
        setContentView(root)
    }

    override fun onDestroy() {
        // The check covers the case where onCreate finished early on a rejected URL.
        if (::webView.isInitialized) webView.destroy()
        super.onDestroy()
    }
}
