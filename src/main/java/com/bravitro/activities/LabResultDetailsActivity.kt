/*
 * Shows lab result details as a one-column scrolling list. onCreate reads a bundled JSON asset
 * through loadJSONFromAsset, parses it with Gson into LabResultDetails objects, and hands that
 * fixed list to the grid adapter. The toolbar avatar takes its shared-element transition name from
 * the launching intent. Because the activity registers itself as the refresh callback of the
 * endless scroll listener attached to the RecyclerView, scrolling reports page requests back to
 * onRefresh.
 */
package com.bravitro.activities

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.bumptech.glide.request.RequestOptions
import com.bravitro.R
import com.bravitro.adapters.LabResultDetailsGridAdapter
import com.bravitro.dataclasses.LabResultDetails
import com.bravitro.listeners.EndlessScrollListener
import com.bravitro.utils.getSelectedMember
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import de.hdodenhof.circleimageview.CircleImageView
import java.io.IOException
import java.io.InputStream

class LabResultDetailsActivity : AppCompatActivity(), EndlessScrollListener.RefreshList {

    private var labResultsDetailsList: List<LabResultDetails> = ArrayList()
    /**
     * Passing `this` works because the activity implements EndlessScrollListener.RefreshList, so
     * the listener calls back into onRefresh.
     */
    private val endlessScrollListener: EndlessScrollListener = EndlessScrollListener(this)
    private lateinit var labResultDetailsGridAdapter: LabResultDetailsGridAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_lab_result_details)
        val toolbar: Toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true);
        supportActionBar?.setDefaultDisplayHomeAsUpEnabled(true);
        supportActionBar?.title = "Bolld Test"
        val jsonData = loadJSONFromAsset()
        // The anonymous TypeToken subclass keeps the generic List<LabResultDetails> type, so Gson
        // builds LabResultDetails elements rather than untyped maps.
        labResultsDetailsList = Gson().fromJson(jsonData,object :TypeToken<List<LabResultDetails>>(){}.type)
        val requestOptions = RequestOptions()
        requestOptions.centerCrop()
        requestOptions.placeholder(R.drawable.ic_user_filled)
        getSelectedMember(this)
        val ivMemberProfilePic = findViewById<CircleImageView>(R.id.ivMemberProfilePicToolbar)
        // The name must match the one the caller used for the shared element, so the avatar
        // animates between the two screens.
        ivMemberProfilePic.transitionName = intent.getStringExtra("tra")
        labResultDetailsGridAdapter = LabResultDetailsGridAdapter(labResultsDetailsList, this)
        val rvLabResults = findViewById<RecyclerView>(R.id.rvLabResults)
        // With a span count of 1 and VERTICAL orientation, the staggered grid lays items out as a
        // single vertical column.
        rvLabResults.layoutManager = StaggeredGridLayoutManager(1,
            StaggeredGridLayoutManager.VERTICAL
        )
        rvLabResults.adapter = labResultDetailsGridAdapter
        rvLabResults.addOnScrollListener(endlessScrollListener)
    }

    override fun onRefresh(pageNumber: Int) {
    }

    /**
     * Reads lab_result_details.json from the app's assets as text and removes its line breaks
     * before returning it. On an IOException it prints the stack trace and returns an empty string
     * instead of throwing.
     */
    fun loadJSONFromAsset(): String {
        var json: String
        try {
            val inputStream: InputStream = assets.open("lab_result_details.json")
            // `use` closes the stream after readText, including when reading fails.
            json = inputStream.bufferedReader().use { it.readText() }
            json = json.replace("\n", "", true)
            json = json.replace("\r\n", "", true)
        } catch (e: IOException) {
            e.printStackTrace()
            return ""
        }
        return json
    }

}
