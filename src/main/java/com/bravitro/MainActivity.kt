/*
 * Shows a screen whose button changes the layout into a second arrangement. On click, the
 * constraints from a second layout file are applied to the root inside an automatic transition, so
 * the views animate from their current places to the new ones over three seconds.
 */
package com.bravitro

import android.os.Bundle
import android.transition.AutoTransition
import android.transition.TransitionManager

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintSet

import kotlinx.android.synthetic.main.activity_main.*

class MainActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        btnBegin.setOnClickListener {
            addAnimationOperations()
        }
    }

    private fun addAnimationOperations() {
        val constraintSet = ConstraintSet()
        constraintSet.clone(this, R.layout.activity_main)

        val constraintSetOne = ConstraintSet()
        constraintSetOne.clone(this,R.layout.activity_main_trans)

        val autoTransition = AutoTransition()
        autoTransition.setDuration(3000)

        // Must come before applyTo so the transition records the starting state and animates the
        // change.
        TransitionManager.beginDelayedTransition(root, autoTransition)
        constraintSet.setVisibility(R.id.btnBegin,ConstraintSet.INVISIBLE)
        constraintSetOne.applyTo(root)
    }
}
