/*
 * Fetches events for an EventRequest through Retrofit and passes the whole EventsResponse to
 * EventsListView when it holds at least one event.
 */
package com.bravitro.models

import android.content.Context

import com.bravitro.RestApi
import com.bravitro.dataclasses.EventRequest
import com.bravitro.dataclasses.EventsResponse
import com.bravitro.presenters.EventPresenter
import com.bravitro.views.EventsListView

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class EventsListPresenterImpl( var context: Context,var eventsListView :EventsListView) : EventPresenter {
    override fun getEvents(eventrequest: EventRequest) {

        RestApi.getRetrofit(context).getEvents(eventrequest).enqueue(object : Callback<EventsResponse> {
            override fun onFailure(call: Call<EventsResponse>, t: Throwable) {
                eventsListView.onEventsfailed()
            }
            override fun onResponse(
                call: Call<EventsResponse>,
                response: Response<EventsResponse>
            ) {
                if (response.body() != null) {
                    // An empty eventsList goes to onEventsfailed, the same callback as a null body
                    // or a network failure, so the view cannot tell no events from an error.
                    if(response.body()!!.eventsList.size > 0 )
                    {
                        eventsListView.onEventsSuccess(response.body()!!)
            }else{
                eventsListView.onEventsfailed()
            }
        }
        else{
            eventsListView.onEventsfailed()
        }

    }

    })}}
