package com.dravelin.agoa.ui.activities

import android.content.Context
import android.content.Intent
import android.widget.ImageView
import com.pdfview.PDFView
import com.dravelin.agoa.R
import com.dravelin.agoa.core.TrmActivity
import com.dravelin.agoa.core.TrmApplication
import com.dravelin.agoa.utils.TrmFileUtils
import java.io.File

class PdfActivity : TrmActivity() {

    companion object {

        const val PARAM_PDF = "param-pdf"
        const val PARAM_NAME = "param-name"

        /**
         * The PDF is written to a file of that name in the app's external files folder and the
         * Intent carries its path, so a large PDF stays out of the Intent.
         */
        fun getInstance(context: Context, content: ByteArray, name: String): Intent {
            return Intent(context, PdfActivity::class.java).apply {
                putExtra(PARAM_PDF, TrmFileUtils.convertByteArrayToFile(context, content, name)?.path)
                putExtra(PARAM_NAME, name)
            }
        }

    }

    private var file: File? = null
    private var content: ByteArray? = null
    private lateinit var name: String
    private val pdfView: PDFView by lazy { findViewById<PDFView>(R.id.pdfView) }
    private val share: ImageView by lazy { findViewById<ImageView>(R.id.share) }

    override fun initParams(): Boolean {
        file = intent.getStringExtra(PARAM_PDF)?.let { File(it) }
        content = file?.readBytes()
        // A missing name becomes an empty string, which is then passed to sharing.
        name = intent.getStringExtra(PARAM_NAME) ?: ""
        return super.initParams()
    }

    override fun inject() {
        TrmApplication.component.inject(this)
    }

    override fun afterCreate() {
        // Nothing is displayed and share stays unwired if no file arrived.
        content?.let { pdfContent ->
            file?.let {
                pdfView.fromFile(it).show()
                // Sharing is given the original bytes and name, not the converted file.
                share.setOnClickListener { TrmFileUtils.sharePdfFileToApps(this@PdfActivity, pdfContent, name) }
            }
        }
    }

    override fun getFragmentWrapper(): Int = 0

    override fun getLayout(): Int = R.layout.activity_pdf

}
