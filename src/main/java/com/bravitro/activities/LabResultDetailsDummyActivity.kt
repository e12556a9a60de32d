/*
 * Asks a presenter for the detail lines of one lab result and shows them in a one-column list,
 * with the presenter answering through the LabDetailsView callbacks. The list given to the adapter
 * is the same one the success callback refills, so rows appear only after notifyDataSetChanged.
 * The print button builds the report from that list and from the header parsed in onCreate, and
 * hideLoadingPdf hides the busy animation it shows.
 */
package com.bravitro.activities

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.airbnb.lottie.LottieAnimationView
import com.bravitro.R
import com.bravitro.adapters.LabResultDetailsGridAdapter
import com.bravitro.dataclasses.LabDetailsRequest
import com.bravitro.dataclasses.LabResult
import com.bravitro.dataclasses.LabResultDetails
import com.bravitro.models.LabDetailsPresenterImpl
import com.bravitro.utils.CO_SUB_CODE
import com.bravitro.utils.HOSPITAL_CO_CODE
import com.bravitro.utils.doDummyPrint
import com.bravitro.views.LabDetailsView
import com.google.android.material.button.MaterialButton
import com.google.gson.Gson

/**
 * Shows the detail lines of one lab result, loaded from the server for the "patId" and "leNo"
 * extras, and prints them as a report built from the "labHead" extra.
 */
class LabResultDetailsDummyActivity : AppCompatActivity(), LabDetailsView {

    /**
     * The adapter holds this very list, so refill it in place with clear and addAll; assigning a
     * new list would leave the adapter showing the old rows.
     */
    private val labResultsDetailsList: MutableList<LabResultDetails> = ArrayList()
    private lateinit var labHeader: LabResult

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_lab_result_details_dummy)
        val toolbar: Toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = intent.getStringExtra("title")
        // Gson returns null for a null string, so a missing extra yields an empty LabResult and
        // the lateinit field is still set before printing reads it.
        labHeader = Gson().fromJson(intent.getStringExtra("labHead"), LabResult::class.java) ?: LabResult()

        val rvLabResults = findViewById<RecyclerView>(R.id.rvLabResults)
        // One span in a vertical staggered grid lays the rows out as a plain list.
        rvLabResults.layoutManager = StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL)
        rvLabResults.adapter = LabResultDetailsGridAdapter(labResultsDetailsList, this)

        findViewById<MaterialButton>(R.id.btnPrint).setOnClickListener {
            findViewById<LottieAnimationView>(R.id.lavLoadingPdf).visibility = View.VISIBLE
            // Prints whatever the list holds at the moment of the click, together with the header
            // parsed in onCreate.
            doDummyPrint(this, labResultsDetailsList, labHeader)
        }

        // The company codes are fixed constants; a missing patId or leNo extra is sent as an empty
        // string rather than null.
        val request = LabDetailsRequest()
        request.coCode = HOSPITAL_CO_CODE
        request.coSubCode = CO_SUB_CODE
        request.patId = intent.getStringExtra("patId") ?: ""
        request.leNo = intent.getStringExtra("leNo") ?: ""
        // The activity is passed twice, once as the context and once as the view the presenter
        // calls back.
        LabDetailsPresenterImpl(this, this).getlabDetails(request)
    }

    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }

    override fun onLabDetailsLoadedSuccess(labDetails: List<LabResultDetails>) {
        findViewById<LottieAnimationView>(R.id.lavLoading).visibility = View.GONE
        labResultsDetailsList.clear()
        labResultsDetailsList.addAll(labDetails)
        // This is the RecyclerView whose adapter was set in onCreate, so the adapter is present
        // here.
        findViewById<RecyclerView>(R.id.rvLabResults).adapter!!.notifyDataSetChanged()
        // Printing is enabled only on a successful load; the failure callback leaves the button as
        // it was.
        findViewById<MaterialButton>(R.id.btnPrint).isEnabled = true
    }

    /**
     * Only the spinner and the error text change; the list keeps whatever rows it already had.
     */
    override fun onLabDetailsloadingfailed() {
        findViewById<LottieAnimationView>(R.id.lavLoading).visibility = View.GONE
        findViewById<TextView>(R.id.tvError).visibility = View.VISIBLE
    }

    fun hideLoadingPdf() {
        findViewById<LottieAnimationView>(R.id.lavLoadingPdf).visibility = View.INVISIBLE
    }
}
