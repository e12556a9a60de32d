/*
 * Hosts the events screen. On creation it installs the layout's toolbar as the action bar, puts a
 * new event list fragment into the container view, and sets the collapsing toolbar's title.
 */
package com.bravitro.activities

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.bravitro.R
import com.bravitro.ui.Events.EventListFragment
import com.bravitro.utils.replaceFragmentSafely
import com.google.android.material.appbar.CollapsingToolbarLayout

class EventsActivity : AppCompatActivity() {

    private lateinit var eventListFragment: EventListFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_events)
        val toolbar: Toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        eventListFragment = EventListFragment.newInstance()
        // The fragment is created anew on every onCreate, including after recreation, and is shown
        // under the given tag in R.id.container.
        replaceFragmentSafely(eventListFragment, "tag_lab_results", true, R.id.container)
        var ctHome = findViewById<CollapsingToolbarLayout>(R.id.ctHome)
        ctHome.title = "Events"
    }
}
