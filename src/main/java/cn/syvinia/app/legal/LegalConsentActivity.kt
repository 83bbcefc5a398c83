/*
 * Shows a consent screen that loads the user agreement and privacy policy, lets the user read them
 * in a dialog, and saves their acceptance. loadDocuments fetches remotely on the IO dispatcher and
 * falls back to a cached copy, then enables reading and the checkbox. acceptConsent stores a
 * consent record built from the loaded documents and app version. The loading and submitting
 * flags, with currentDocuments, block overlapping work and decide through updateAcceptButton
 * whether confirmation is allowed. The activity reports RESULT_OK only after a successful save.
 */
package cn.syvinia.app.legal

import android.os.Bundle
import android.view.View
import android.view.accessibility.AccessibilityNodeInfo
import android.widget.Button
import android.widget.CheckBox
import android.widget.ScrollView
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import cn.syvinia.app.model.LegalDocuments
import cn.syvinia.app.repository.AppResult
import com.syvinia.browser.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class LegalConsentActivity : AppCompatActivity() {
    private lateinit var repository: LegalConsentRepository
    private lateinit var titleView: TextView
    private lateinit var statusView: TextView
    private lateinit var readButton: Button
    private lateinit var consentCheckBox: CheckBox
    private lateinit var acceptButton: Button
    private lateinit var retryButton: Button

    private var currentDocuments: LegalDocuments? = null
    private var loading = false
    private var submitting = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Cancellation is the default result, so leaving by any path other than a successful save
        // reports RESULT_CANCELED to the caller.
        setResult(RESULT_CANCELED)
        setContentView(R.layout.activity_legal_consent)
        repository = LegalConsentRepository(this)
        bindViews()
        bindActions()
        // Back never closes the screen directly; it asks for confirmation first, and is ignored
        // while a save is running.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                showExitConfirmation()
            }
        })
        // Posting defers the focus request until after layout, so focus and screen readers start
        // at the title.
        titleView.post { titleView.requestFocus() }
        loadDocuments()
    }

    private fun bindViews() {
        titleView = findViewById(R.id.legalConsentTitle)
        statusView = findViewById(R.id.legalConsentStatus)
        readButton = findViewById(R.id.legalConsentReadButton)
        consentCheckBox = findViewById(R.id.legalConsentCheckBox)
        acceptButton = findViewById(R.id.legalConsentAcceptButton)
        retryButton = findViewById(R.id.legalConsentRetryButton)
    }

    private fun bindActions() {
        // 勾选状态变化时重新判断确认按钮是否可用。
        consentCheckBox.setOnCheckedChangeListener { _, _ -> updateAcceptButton() }
        readButton.setOnClickListener { showDocuments() }
        acceptButton.setOnClickListener { acceptConsent() }
        retryButton.setOnClickListener { loadDocuments() }
    }

    private fun loadDocuments() {
        // Blocks a second load while one is running, and any reload during a save that still
        // relies on currentDocuments.
        if (loading || submitting) return
        loading = true
        // Clearing the documents and unchecking the box means a reload always requires a fresh
        // check. The check change also runs updateAcceptButton through its listener.
        currentDocuments = null
        consentCheckBox.isChecked = false
        readButton.isEnabled = false
        consentCheckBox.isEnabled = false
        acceptButton.isEnabled = false
        retryButton.isEnabled = false
        retryButton.visibility = View.GONE
        statusView.text = getString(R.string.legal_consent_loading)

        lifecycleScope.launch {
            val remoteResult = withContext(Dispatchers.IO) { repository.fetchDocuments() }
            // 远程加载失败时退回到缓存的协议；没有缓存时显示重试按钮。
            val documents = when (remoteResult) {
                is AppResult.Success -> remoteResult.value
                is AppResult.Error -> repository.loadCachedDocuments()
            }
            // loading must be cleared before updateAcceptButton is called, or the button would
            // stay disabled. Retry is enabled on both paths but shown only on failure.
            loading = false
            retryButton.isEnabled = true
            // documents is null when neither the remote fetch nor the cache supplied documents.
            if (documents == null) {
                retryButton.visibility = View.VISIBLE
                statusView.text = "用户使用协议和隐私政策暂时无法加载，请检查网络后按重新加载协议。"
                updateAcceptButton()
                return@launch
            }
            currentDocuments = documents
            readButton.isEnabled = true
            consentCheckBox.isEnabled = true
            statusView.text = getString(R.string.legal_consent_loaded)
            statusView.text = "协议已加载。请阅读正文，确认后勾选同意。"
            updateAcceptButton()
        }
    }

    private fun showDocuments() {
        // Does nothing until documents have loaded, since the read button is disabled until then.
        val documents = currentDocuments ?: return
        val content = TextView(this).apply {
            text = buildDocumentText(documents)
            textSize = 17f
            isFocusable = true
            setTextIsSelectable(true)
            setPadding(16.dp(), 4.dp(), 16.dp(), 4.dp())
        }
        val scrollView = ScrollView(this).apply { addView(content) }
        val dialog = AlertDialog.Builder(this)
            .setTitle(getString(R.string.legal_consent_read_title))
            .setView(scrollView)
            .setPositiveButton(getString(R.string.legal_consent_read_close), null)
            .create()
        // After the dialog shows, focus and accessibility focus move to the body text, so a screen
        // reader starts on the document rather than the dialog title or button.
        dialog.setOnShowListener {
            content.post {
                content.requestFocus()
                content.performAccessibilityAction(AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS, null)
            }
        }
        dialog.show()
    }

    /**
     * Joins both documents into one text. Each document gets a heading line and a version and
     * effective-date line, with blank lines separating the parts.
     */
    private fun buildDocumentText(documents: LegalDocuments): String {
        return buildString {
            append("《用户使用协议》\n")
            append("版本：${documents.userAgreement.version}，生效日期：${documents.userAgreement.effectiveAt}\n\n")
            append(documents.userAgreement.body)
            append("\n\n《隐私政策》\n")
            append("版本：${documents.privacyPolicy.version}，生效日期：${documents.privacyPolicy.effectiveAt}\n\n")
            append(documents.privacyPolicy.body)
        }
    }

    private fun updateAcceptButton() {
        // 协议已加载、复选框已勾选且不在加载或保存中时，才允许确认。
        acceptButton.isEnabled =
            consentCheckBox.isChecked && currentDocuments != null && !loading && !submitting
    }

    private fun acceptConsent() {
        val documents = currentDocuments ?: return
        // The submitting check stops double taps from saving twice.
        if (!consentCheckBox.isChecked || submitting) return
        submitting = true
        consentCheckBox.isEnabled = false
        readButton.isEnabled = false
        retryButton.isEnabled = false
        // submitting is already true here, so this disables the accept button.
        updateAcceptButton()
        statusView.text = "正在保存协议同意状态，请稍候。"

        lifecycleScope.launch {
            // The record uses the documents captured when the button was tapped, not any later
            // reload.
            val record = repository.newRecord(documents, currentAppVersion())
            when (val result = repository.recordConsent(record)) {
                is AppResult.Success -> {
                    statusView.text = "协议同意状态已保存，正在进入视障通。"
                    setResult(RESULT_OK)
                    finish()
                }
                is AppResult.Error -> {
                    // On failure the controls are restored and the checkbox keeps its check, so
                    // updateAcceptButton re-enables accept for an immediate retry.
                    submitting = false
                    consentCheckBox.isEnabled = true
                    readButton.isEnabled = true
                    retryButton.isEnabled = true
                    statusView.text = result.message
                    updateAcceptButton()
                }
            }
        }
    }

    private fun showExitConfirmation() {
        if (submitting) return
        AlertDialog.Builder(this)
            .setTitle("退出视障通")
            .setMessage("未同意用户使用协议和隐私政策时不能进入主界面。确定退出吗？")
            .setPositiveButton("退出") { _, _ ->
                setResult(RESULT_CANCELED)
                finish()
            }
            .setNegativeButton("继续阅读", null)
            .show()
    }

    /**
     * Falls back to "2.0" when the package lookup throws or the version name is null or blank.
     */
    private fun currentAppVersion(): String {
        val versionName = try {
            packageManager.getPackageInfo(packageName, 0).versionName.orEmpty()
        } catch (_: Throwable) {
            "2.0"
        }
        return versionName.ifBlank { "2.0" }
    }

    /**
     * Converts dp to pixels and truncates the result. For example, 16 at density 2.75 gives 44.
     */
    private fun Int.dp(): Int = (this * resources.displayMetrics.density).toInt()
}
