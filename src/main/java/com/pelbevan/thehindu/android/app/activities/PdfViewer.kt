package com.pelbevan.thehindu.android.app.activities

import android.os.Bundle
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import com.pelbevan.thehindu.android.R

class PdfViewer : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Content draws under the system bars.
        enableEdgeToEdge()
        setContentView(R.layout.activity_pdf_viewer)
    }
}
